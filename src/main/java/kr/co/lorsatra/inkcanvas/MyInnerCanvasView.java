/*
 * Holds one page at a time: the stroke list, two maps keyed by each stroke's Path (its bounding
 * region and its sampled points), the undo command stack and the background, all also published in
 * mPageMap so a page can be handed out and reloaded whole. Touches go through touchDown, touchMove
 * and touchUp, which by draw type build a freehand path or figure, erase whole strokes or cut
 * them, collect polygon vertices, or lasso strokes into the crop view. Every change to the strokes
 * is queued as an UndoRedoCS item tagged with the current edit count. A pending selection lives
 * outside the page until line_up_apply_selection brings it back, and mode changes, undo, redo, new
 * strokes and page hand-out all call it first. invalidate is overridden to redraw the layer views
 * too, while touch updates that only change the stroke in progress use super.invalidate.
 */
package kr.co.lorsatra.inkcanvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lorsatra.inkcanvas.UndoRedoCS.InkCanvasEditingMode;
import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

/**
 * The ink canvas. PowerpenDraw stacks three of them: background layer, stroke layer and, on top,
 * the presenter, which keeps the page data, takes the touches and draws the stroke in progress.
 * The two layers below draw the presenter's background and strokes.
 */
public class MyInnerCanvasView extends View
{
	private static final String TAG = "MyInnerCanvasView";

	/** 가속펜모드: ink commands with the same operation count merge into one undo step. */
	public static boolean isStylusRegular = false;
	/** Set before a fresh page: the next background colour is set without an undo entry. */
	public boolean isInitColor = false;

	// page map keys (read by PowerpenDraw.savePngAll)
	private static final String KEY_STROKES = "DrawableCollection";
	private static final String KEY_REGIONS = "PathRegionMap";
	private static final String KEY_POINTS = "PathPointsMap";
	private static final String KEY_BG_IMAGE = "BackgroundImage";
	private static final String KEY_BG_URI = "BackgroundImageURI";
	private static final String KEY_BG_COLOR = "BackgroundColor";
	private static final String KEY_STACK = "CommandStack";

	/**
	 * Hit width in px of the stroke eraser, and the diameter of its on-screen circle.
	 */
	private static final float STROKE_ERASER_WIDTH = 20f;
	/**
	 * A polygon tap that moves further than this counts as a drag.
	 */
	private static final float TOUCH_SLOP = 10f;
	/**
	 * A finger gesture whose bounding box is smaller than this on both sides is ignored.
	 */
	private static final float GESTURE_MIN = 60f;
	/**
	 * Two polygon taps closer in time than this close the polygon.
	 */
	private static final long DOUBLE_TAP_MS = 400;

	// layers
	private MyInnerCanvasView mPresenter;		// set on the two layers
	/**
	 * True on the layer that draws the presenter's background, false on the stroke layer.
	 */
	private boolean mIsBgLayer;
	/**
	 * Set on the presenter only; when a layer is null the presenter draws that part itself.
	 */
	private MyInnerCanvasView mCanvasLayer;
	private MyInnerCanvasView mBgLayer;

	// page data
	private PowerpenDrawDTO mDrawDTO = new PowerpenDrawDTO();
	/**
	 * Used only as the outer instance for creating UndoRedoCS's inner classes.
	 */
	private UndoRedoCS mUndoRedo = new UndoRedoCS();
	private DrawableCollection mStrokes;
	/**
	 * Keyed by the Path object of each stroke; addStroke puts an entry in both maps for every
	 * stroke it adds.
	 */
	private HashMap<Path, RectF> mPathRegionMap;
	private HashMap<Path, ArrayList<PointF>> mPathPointsMap;
	private UndoRedoCS.CommandStack mCmdStack;
	/**
	 * Holds the same stroke, map and stack objects, so edits to them show there at once;
	 * putBackground puts the background values again after each change.
	 */
	private HashMap<String, Object> mPageMap;
	private int mBgColor = Color.TRANSPARENT;
	private Bitmap mBgBitmap;
	private String mBgUri;
	/**
	 * PNG bytes of a bitmap that has no file path, made only when the page is handed out.
	 */
	private byte[] mBgBytes;

	// pen and mode
	private Paint mPaint;
	private Paint mHelperPaint;
	/**
	 * Kept apart because Paint.setColor also replaces the alpha.
	 */
	private int mAlpha = 255;
	private int mDrawType = PowerPen.LINE_FREE;
	private int mEraserSize = 30;
	/**
	 * Raised on every touch down and by deletaAll, so all items queued during one drag carry the
	 * same count.
	 */
	private int mEditingOperationCount;
	private boolean mOneTimeEraser;

	// touch in progress
	private boolean mTouching;
	/**
	 * True for a finger touch while the app is set to draw with the stylus; its points go to
	 * recognize instead of drawing.
	 */
	private boolean mGesture;
	private boolean mStylus;
	private float mDownX, mDownY, mLastX, mLastY;
	private Path mCurPath;
	/**
	 * Every raw point of the current touch: the freehand stroke's points, the lasso and the
	 * gesture input.
	 */
	private ArrayList<PointF> mCurPoints = new ArrayList<PointF>();
	/**
	 * Polygon vertices collected over several taps; they survive between touches until the polygon
	 * closes or the mode changes.
	 */
	private ArrayList<PointF> mPolygon = new ArrayList<PointF>();
	private long mLastTapTime;

	// selection handed to the crop view, and resize
	private DrawableCollection mSelected;
	private float mResizeW, mResizeH;
	/**
	 * Scale used only while drawing during a mode 2 resize preview; the strokes themselves stay
	 * unchanged.
	 */
	private Matrix mPreview;

	private CropViewListener mCropViewListener;
	private GestureNotifyListener mGestureNotify;
	private DrawTypeChangedListener mDrawTypeChangedListener;

	public MyInnerCanvasView(Context context)
	{
		super(context);
		init();
	}

	public MyInnerCanvasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(5);
		// The helper paint copies the pen's settings, then draws dashed grey lines for the lasso
		// and the eraser circle.
		mHelperPaint = new Paint(mPaint);
		mHelperPaint.setColor(Color.GRAY);
		mHelperPaint.setStrokeWidth(2);
		mHelperPaint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));

		PowerPen app = getPowerPen();
		if(app != null && app.nEraser_size > 0)
			mEraserSize = app.nEraser_size;

		// Gives the fields an empty page, so no page field is ever null.
		newPage(false);
	}

	private PowerPen getPowerPen()
	{
		Context app = getContext().getApplicationContext();
		// null when the application object isn't a PowerPen, and callers then skip the app
		// settings.
		return (app instanceof PowerPen) ? (PowerPen)app : null;
	}

	////////////////////////////////////////////////////////////////////////////
	// LAYERS, DRAWING
	////////////////////////////////////////////////////////////////////////////
	public void setCanvasLayer(MyInnerCanvasView canvasView, MyInnerCanvasView canvasBGView)
	{
		// Each layer gets a back reference to this presenter and draws from its data; the
		// background layer is flagged so that it draws only the background.
		mCanvasLayer = canvasView;
		mBgLayer = canvasBGView;
		if(canvasView != null)
			canvasView.mPresenter = this;
		if(canvasBGView != null) {
			canvasBGView.mPresenter = this;
			canvasBGView.mIsBgLayer = true;
		}
		invalidate();
	}

	/** Also redraws the two layers below the presenter. */
	@Override
	public void invalidate()
	{
		super.invalidate();
		if(mCanvasLayer != null)
			mCanvasLayer.invalidate();
		if(mBgLayer != null)
			mBgLayer.invalidate();
	}

	public void refresh()
	{
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// A layer draws one part of the presenter's page and nothing else.
		if(mPresenter != null) {
			if(mIsBgLayer)
				mPresenter.drawBackground(canvas, getWidth(), getHeight());
			else
				mPresenter.drawStrokes(canvas);
			return;
		}
		// The presenter draws the background and strokes itself only when the matching layer is
		// missing, so nothing is drawn twice.
		if(mBgLayer == null)
			drawBackground(canvas, getWidth(), getHeight());
		if(mCanvasLayer == null)
			drawStrokes(canvas);

		// stroke in progress, figure preview, lasso, eraser
		if(mCurPath != null)
			canvas.drawPath(mCurPath, mDrawType == PowerPen.SELECTION ? mHelperPaint : mPaint);
		// While touching, the open polygon gets a rubber-band line to the finger.
		if(mPolygon.size() > 0) {
			Path p = polyline(mPolygon);
			if(mTouching)
				p.lineTo(mLastX, mLastY);
			canvas.drawPath(p, mPaint);
		}
		// Eraser cursor radius: 10 px for the stroke eraser, otherwise half of mEraserSize, e.g.
		// 15 for 30.
		if(mTouching && !mGesture && isEraser())
			canvas.drawCircle(mLastX, mLastY, (mDrawType == PowerPen.ERASER_STROKE ? STROKE_ERASER_WIDTH : mEraserSize) / 2f, mHelperPaint);
	}

	private void drawBackground(Canvas canvas, int w, int h)
	{
		// A fully transparent colour is skipped, so an empty page leaves the view clear.
		if(Color.alpha(mBgColor) != 0)
			canvas.drawColor(mBgColor);
		// The bitmap is stretched to the whole view, whatever its own size.
		if(mBgBitmap != null && !mBgBitmap.isRecycled())
			canvas.drawBitmap(mBgBitmap, null, new Rect(0, 0, w, h), null);
	}

	private void drawStrokes(Canvas canvas)
	{
		// save and restore keep the preview scale from reaching later drawing on this canvas.
		canvas.save();
		if(mPreview != null)
			canvas.concat(mPreview);
		for(int i = 0; i < mStrokes.size(); i++) {
			PowerpenDrawDTO.Draw d = mStrokes.get(i);
			canvas.drawPath(d.path, d.paint);
		}
		canvas.restore();
	}

	////////////////////////////////////////////////////////////////////////////
	// PEN AND MODES
	////////////////////////////////////////////////////////////////////////////
	/** Colour of new strokes; the alpha set by setStrokeAlpha stays. */
	public void setColor(int argb)
	{
		mPaint.setColor(argb);
		// Example: after setStrokeAlpha(128), setColor with opaque red still draws red at alpha
		// 128.
		mPaint.setAlpha(mAlpha);
	}

	public void setThickness(int px)
	{
		mPaint.setStrokeWidth(px);
	}

	public void setStrokeAlpha(int a)
	{
		mAlpha = a;
		mPaint.setAlpha(a);
	}

	/** 0 normal pen, 1 highlighter (a translucent pen). */
	public int getPenType()
	{
		// Any alpha below 255 counts as the highlighter.
		return mAlpha < 255 ? 1 : 0;
	}

	/** Partial eraser diameter in px. */
	public void setEraserSize(int size)
	{
		// Zero and negative sizes are ignored.
		if(size > 0)
			mEraserSize = size;
	}

	public void inkMode() { setMode(PowerPen.LINE_FREE); }
	public void lineTypeHorizontal() { setMode(PowerPen.LINE_HORIZONTAL); }
	public void lineTypeVertical() { setMode(PowerPen.LINE_VERTICAL); }
	public void lineTypeStrait() { setMode(PowerPen.LINE_STRAIT); }
	public void lineTypeWave() { setMode(PowerPen.LINE_WAVE); }
	public void lineTypeSquare() { setMode(PowerPen.FIGURE_RECTANGLE); }
	public void lineTypeCircle() { setMode(PowerPen.FIGURE_CIRCLE); }
	public void lineTryangle_equilatera() { setMode(PowerPen.FIGURE_TRIANGLE_EQUILATERA); }
	public void lineTriangle_rightangle() { setMode(PowerPen.FIGURE_TRIANGLE_RIGHTANGLE); }
	public void linePolygon() { setMode(PowerPen.FIGURE_POLYGON); }
	public void lineDiagramRevision() { setMode(PowerPen.FIGURE_DIAGRAM_REVISION); }
	public void strokeEraserMode() { setMode(PowerPen.ERASER_STROKE); }
	public void eraserSelectionMode() { setMode(PowerPen.ERASER_CERTAIN_AREA); }
	public void selectionMode() { setMode(PowerPen.SELECTION); }

	/** Any mode change first brings a pending selection back; setting the same mode again changes nothing. */
	private void setMode(int drawType)
	{
		line_up_apply_selection();
		// The selection check above runs even when the mode stays the same.
		if(drawType == mDrawType)
			return;
		mDrawType = drawType;
		// A mode change ends a one-shot erase and drops unfinished polygon vertices.
		mOneTimeEraser = false;
		mPolygon.clear();
		// Only this view is redrawn, since the layers' content didn't change.
		super.invalidate();
	}

	/** One-shot stroke eraser: back to ink after one erasing drag. */
	public void eraseOneTime()
	{
		setMode(PowerPen.ERASER_STROKE);
		// Set after setMode, which clears it.
		mOneTimeEraser = true;
		if(mDrawTypeChangedListener != null)
			mDrawTypeChangedListener.drawtypeChanged(PowerPen.ERASER_STROKE);
	}

	private boolean isEraser()
	{
		// Every eraser type, ERASER_STROKE included, must lie in this numeric range.
		return mDrawType >= PowerPen.ERASER_START && mDrawType <= PowerPen.ERASER_CERTAIN_AREA;
	}

	private InkCanvasEditingMode getEditingMode()
	{
		// ERASER_STROKE is tested before the range check so it maps to EraseByStroke, not
		// EraseByPoint.
		if(mDrawType == PowerPen.ERASER_STROKE)
			return InkCanvasEditingMode.EraseByStroke;
		if(isEraser())
			return InkCanvasEditingMode.EraseByPoint;
		if(mDrawType == PowerPen.SELECTION)
			return InkCanvasEditingMode.Select;
		return InkCanvasEditingMode.Ink;
	}

	public void setGestureNotify(GestureNotifyListener l)
	{
		mGestureNotify = l;
	}

	public void seDrawTypeChangedListener(DrawTypeChangedListener l)
	{
		mDrawTypeChangedListener = l;
	}

	public void setCropViewListener(CropViewListener l)
	{
		mCropViewListener = l;
	}

	////////////////////////////////////////////////////////////////////////////
	// UNDO / REDO
	////////////////////////////////////////////////////////////////////////////
	public UndoRedoCS.CommandStack get_cmdStack()
	{
		return mCmdStack;
	}

	public void undo()
	{
		// A pending selection is first put back as its own step, so this undo takes back that move
		// and restores the original strokes.
		line_up_apply_selection();
		mCmdStack.undo();
		invalidate();
	}

	public void redo()
	{
		line_up_apply_selection();
		mCmdStack.redo();
		invalidate();
	}

	private void enqueue(InkCanvasEditingMode mode, DrawableCollection added, DrawableCollection removed)
	{
		mCmdStack.enqueue(mUndoRedo.new StrokesAddedOrRemovedCI(mCmdStack, mode, added, removed, mEditingOperationCount));
	}

	/** Removes every stroke as one undo step; records nothing on an empty page. */
	public void deletaAll()
	{
		if(mStrokes.isEmpty())
			return;
		// The strokes are copied out before clearing, because mStrokes itself is kept and emptied.
		DrawableCollection removed = new DrawableCollection();
		removed.addAll(mStrokes);
		mStrokes.clear();
		// A count of its own keeps this step apart from the previous drag's items.
		mEditingOperationCount++;
		UndoRedoCS.StrokesAddedOrRemovedCI item = mUndoRedo.new StrokesAddedOrRemovedCI(mCmdStack,
				InkCanvasEditingMode.EraseByStroke, new DrawableCollection(), removed, mEditingOperationCount);
		// _eraseAll is set on this item only.
		item._eraseAll = true;
		mCmdStack.enqueue(item);
		invalidate();
	}

	////////////////////////////////////////////////////////////////////////////
	// BACKGROUND
	////////////////////////////////////////////////////////////////////////////
	/** Paints the background layer, not this view; undoable unless isInitColor is set. */
	@Override
	public void setBackgroundColor(int color)
	{
		int old = mBgColor;
		// The flag is read and cleared at once, so it affects only this call.
		boolean init = isInitColor;
		isInitColor = false;
		if(init) {
			mBgBitmap = null;
			mBgUri = null;
			mBgBytes = null;
		}
		mBgColor = color;
		putBackground();
		// There is no undo item when the colour is unchanged or during a fresh-page set; the item
		// holds both the new and the old colour.
		if(!init && old != color) {
			mCmdStack.enqueue(mUndoRedo.new BackgroundColorAddedOrRemovedCI(mCmdStack, getEditingMode(),
					mDrawDTO.new DrawBackgroundColor(color), mDrawDTO.new DrawBackgroundColor(old), mEditingOperationCount));
		}
		invalidate();
	}

	public void setBackgroundBitmap(Bitmap bitmap)
	{
		if(bitmap == null)
			return;
		mBgBitmap = bitmap;
		// With neither path nor bytes, the bitmap is turned into PNG bytes when the page is handed
		// out. No undo item is queued.
		mBgUri = null;
		mBgBytes = null;
		putBackground();
		invalidate();
	}

	/** Background image from a file path (file:// allowed); a path that doesn't decode is ignored. */
	public void setBackgroundBitmapTest(String path)
	{
		if(path == null)
			return;
		String file = path.replace("file://", "");
		Bitmap bitmap = decodeFile(file);
		if(bitmap == null)
			return;
		mBgBitmap = bitmap;
		mBgUri = file;
		mBgBytes = null;
		putBackground();
		invalidate();
	}

	private Bitmap decodeFile(String file)
	{
		try {
			return Utils.fileToBitmap(getContext(), file);
		} catch(OutOfMemoryError e) {
			Logger.e(TAG, "OutOfMemoryError " + file);
		} catch(Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
		return null;
	}

	private void putBackground()
	{
		// Called after every background change, since these values are not shared objects like the
		// strokes.
		mPageMap.put(KEY_BG_COLOR, mBgColor);
		mPageMap.put(KEY_BG_IMAGE, mBgBytes);
		mPageMap.put(KEY_BG_URI, mBgUri);
	}

	////////////////////////////////////////////////////////////////////////////
	// PAGE CONTENTS
	////////////////////////////////////////////////////////////////////////////
	/** Empty strokes, maps and undo stack, in a new page map. */
	private void newPage(boolean keepBackground)
	{
		// The stack-count listener is read from the old stack and set on the new one, so whoever
		// watches the undo counts keeps getting updates.
		UndoRedoCS.OnStackCountChangedListener listener = (mCmdStack == null) ? null : mCmdStack.getOnStackCountChangedListener();
		mStrokes = new DrawableCollection();
		mPathRegionMap = new HashMap<Path, RectF>();
		mPathPointsMap = new HashMap<Path, ArrayList<PointF>>();
		// The new stack is built on this page's stroke list, the same list the page map holds.
		mCmdStack = mUndoRedo.new CommandStack(mStrokes);
		// keepBackground leaves the fields as they are, and bindPage then puts them into the new
		// map.
		if(!keepBackground) {
			mBgColor = Color.TRANSPARENT;
			mBgBitmap = null;
			mBgUri = null;
			mBgBytes = null;
		}
		mPageMap = new HashMap<String, Object>();
		bindPage();
		if(listener != null)
			mCmdStack.setOnStackCountChangedListener(listener);
	}

	private void bindPage()
	{
		mStrokes.bindedMainCanvasView = this;
		// Points the DTO at this page's strokes.
		mDrawDTO.setDraws(mStrokes);
		mPageMap.put(KEY_STROKES, mStrokes);
		mPageMap.put(KEY_REGIONS, mPathRegionMap);
		mPageMap.put(KEY_POINTS, mPathPointsMap);
		mPageMap.put(KEY_STACK, mCmdStack);
		putBackground();
	}

	/** Hands out the page map and starts an empty page; the canvas never touches that map again. */
	public HashMap getPageContentsObjectAndFieldContentsClear()
	{
		// Puts a pending selection back so it is saved with the page.
		line_up_apply_selection();
		// Only a bitmap with neither a path nor bytes is compressed; PNG ignores the quality
		// value, so the image is lossless.
		if(mBgBitmap != null && mBgUri == null && mBgBytes == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			mBgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			mBgBytes = out.toByteArray();
			putBackground();
		}
		// The old map is returned as is; newPage makes new objects, so later edits never reach it.
		HashMap map = mPageMap;
		newPage(false);
		invalidate();
		return map;
	}

	/** Loads a page map; null is an empty page. Records no undo. */
	@SuppressWarnings("unchecked")
	public void setPageContentsObject(HashMap map)
	{
		// The page already shown is only redrawn.
		if(map == mPageMap) {
			invalidate();
			return;
		}
		if(map == null) {
			// A null page keeps the current background unless isInitColor is set, and this method
			// does not clear that flag.
			newPage(!isInitColor);
			invalidate();
			return;
		}
		mPageMap = map;
		mStrokes = (DrawableCollection)map.get(KEY_STROKES);
		// Each missing entry is replaced by an empty one.
		if(mStrokes == null)
			mStrokes = new DrawableCollection();
		mPathRegionMap = (HashMap<Path, RectF>)map.get(KEY_REGIONS);
		if(mPathRegionMap == null)
			mPathRegionMap = new HashMap<Path, RectF>();
		mPathPointsMap = (HashMap<Path, ArrayList<PointF>>)map.get(KEY_POINTS);
		if(mPathPointsMap == null)
			mPathPointsMap = new HashMap<Path, ArrayList<PointF>>();
		mCmdStack = (UndoRedoCS.CommandStack)map.get(KEY_STACK);
		// A stack bound to another stroke list is replaced, so the stack works on the list that is
		// shown.
		if(mCmdStack == null || mCmdStack.getStrokes() != mStrokes)
			mCmdStack = mUndoRedo.new CommandStack(mStrokes);

		Integer color = (Integer)map.get(KEY_BG_COLOR);
		mBgColor = (color == null) ? Color.TRANSPARENT : color;
		String uri = (String)map.get(KEY_BG_URI);
		byte[] bytes = (byte[])map.get(KEY_BG_IMAGE);
		// A file path wins over bytes and clears them. The image is decoded again only when the
		// path or byte array differs from the current one, or when nothing is loaded; byte arrays
		// are compared by reference.
		if(uri != null) {
			if(!uri.equals(mBgUri) || mBgBitmap == null)
				mBgBitmap = decodeFile(uri);
			bytes = null;
		} else if(bytes != null) {
			if(bytes != mBgBytes || mBgBitmap == null)
				mBgBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} else {
			// With neither path nor bytes there is no image.
			mBgBitmap = null;
		}
		mBgUri = uri;
		mBgBytes = bytes;
		// bindPage writes the defaults back, so the loaded map gains any missing keys.
		bindPage();
		invalidate();
	}

	public PowerpenDrawDTO getDrawDTO()
	{
		return mDrawDTO;
	}

	public DrawableCollection getPoints()
	{
		return mStrokes;
	}

	public HashMap getPathRegionMap()
	{
		return mPathRegionMap;
	}

	public HashMap getPathPointsMap()
	{
		return mPathPointsMap;
	}

	/** Adds a finished stroke without an undo entry (the crop canvas takes a selection this way). */
	public void addStrokeInfo(PowerpenDrawDTO.Draw d, ArrayList<PointF> pts, RectF region)
	{
		if(pts == null)
			pts = new ArrayList<PointF>();
		// Without a region the bounds of the points are used; without points the region is an
		// empty rect.
		addStroke(d, pts, region != null ? region : bounds(pts));
		invalidate();
	}

	private void addStroke(PowerpenDrawDTO.Draw d, ArrayList<PointF> pts, RectF region)
	{
		// Every stroke gets its region and its points under the same Path key, and the erasers and
		// selection rely on both.
		mStrokes.add(d);
		mPathRegionMap.put(d.path, region);
		mPathPointsMap.put(d.path, pts);
	}

	/** A stroke with the same paint on a new path. */
	private PowerpenDrawDTO.Draw newDraw(Path path, PowerpenDrawDTO.Draw like)
	{
		// The paint is copied, so later pen changes never alter the stroke.
		PowerpenDrawDTO.Draw d = mDrawDTO.new Draw(path, new Paint(like.paint));
		d.setIsStylus(like.isStylus);
		return d;
	}

	////////////////////////////////////////////////////////////////////////////
	// RESIZE: 1 remember the first size, 2 preview, 3 apply the scale
	////////////////////////////////////////////////////////////////////////////
	public void reSized(float lastW, float lastH, float firstW, float firstH, int mode, int offX, int offY)
	{
		// Only positive first sizes replace the stored ones, so later calls can pass zeros.
		if(firstW > 0 && firstH > 0) {
			mResizeW = firstW;
			mResizeH = firstH;
		}
		// Mode 1, or any size that isn't positive, just clears the preview.
		if(mode == 1 || mResizeW <= 0 || mResizeH <= 0 || lastW <= 0 || lastH <= 0) {
			mPreview = null;
			return;
		}
		// Scales are taken against the first size, about the view's origin. Example: first 200x100
		// and last 300x50 give sx 1.5 and sy 0.5, so a region (10,10,50,40) becomes (15,5,75,20).
		float sx = lastW / mResizeW;
		float sy = lastH / mResizeH;
		Matrix m = new Matrix();
		m.setScale(sx, sy);
		if(mode == 2) {
			mPreview = m;
		} else if(mode == 3) {
			mPreview = null;
			// Mode 3 scales paths, regions and points in place, with no undo item.
			for(int i = 0; i < mStrokes.size(); i++) {
				Path path = mStrokes.get(i).path;
				path.transform(m);
				RectF r = mPathRegionMap.get(path);
				if(r != null)
					r.set(r.left * sx, r.top * sy, r.right * sx, r.bottom * sy);
				ArrayList<PointF> pts = mPathPointsMap.get(path);
				for(int k = 0; pts != null && k < pts.size(); k++)
					pts.get(k).set(pts.get(k).x * sx, pts.get(k).y * sy);
			}
		}
		invalidate();
	}

	////////////////////////////////////////////////////////////////////////////
	// SELECTION (crop view)
	////////////////////////////////////////////////////////////////////////////
	private void select(ArrayList<PointF> lasso)
	{
		CropViewListener l = mCropViewListener;
		// A lasso of fewer than two points selects nothing.
		if(l == null || lasso.size() < 2)
			return;
		RectF area = bounds(lasso);
		DrawableCollection selected = new DrawableCollection();
		RectF s = null;
		float maxWidth = 0;
		for(int i = 0; i < mStrokes.size(); i++) {
			PowerpenDrawDTO.Draw d = mStrokes.get(i);
			RectF r = mPathRegionMap.get(d.path);
			// A stroke is picked when its region rectangle overlaps the lasso's bounding box, not
			// the lasso shape.
			if(r == null || r.left > area.right || r.right < area.left || r.top > area.bottom || r.bottom < area.top)
				continue;
			selected.add(d);
			if(s == null)
				s = new RectF(r);
			else
				s.union(r);
			maxWidth = Math.max(maxWidth, d.getWidth());
		}
		if(selected.isEmpty())
			return;
		// The box grows by half the widest stroke so thick lines fit, then rounds out to whole
		// pixels. Example: regions (100,50,140,90) and (130,80,200,120) with a widest stroke of 6
		// give (97,47,203,123); with a margin of 10 the crop view gets x 87, y 37 and a size of
		// 126 x 96.
		s.inset(-maxWidth / 2, -maxWidth / 2);
		s.set((float)Math.floor(s.left), (float)Math.floor(s.top), (float)Math.ceil(s.right), (float)Math.ceil(s.bottom));

		int m = l.getSizeHandleMargin();
		l.showCropView(true, s.left - m, s.top - m, s.width() + 2 * m, s.height() + 2 * m, true);
		for(int i = 0; i < selected.size(); i++) {
			PowerpenDrawDTO.Draw d = selected.get(i);
			// Copies are moved so the box's top-left becomes 0,0; the originals stay untouched in
			// mSelected.
			Path path = new Path(d.path);
			path.offset(-s.left, -s.top);
			RectF r = new RectF(mPathRegionMap.get(d.path));
			r.offset(-s.left, -s.top);
			l.strokeSelectedListener(newDraw(path, d), offsetCopy(mPathPointsMap.get(d.path), -s.left, -s.top), r);
		}
		// Taken off the page with no undo item; the step is queued only when the selection is
		// brought back.
		mStrokes.remove(selected);
		mSelected = selected;
		invalidate();
	}

	/** Brings a pending selection back from the crop view at its new place and size, as one undo step. */
	@SuppressWarnings("unchecked")
	public void line_up_apply_selection()
	{
		CropViewListener l = mCropViewListener;
		if(mSelected == null || l == null)
			return;
		DrawableCollection removed = mSelected;
		// Cleared first, so any call back into this method while it runs returns at once.
		mSelected = null;
		DrawableCollection crop = l.getPoints();
		HashMap<Path, RectF> regions = l.getPathRegionMap();
		HashMap<Path, ArrayList<PointF>> points = l.getPathPointsMap();
		// This offset turns crop-view coordinates back into canvas ones.
		int ox = l.getLeft();
		int oy = l.getTop();
		DrawableCollection added = new DrawableCollection();
		for(int i = 0; crop != null && i < crop.size(); i++) {
			PowerpenDrawDTO.Draw d = crop.get(i);
			Path path = new Path(d.path);
			path.offset(ox, oy);
			ArrayList<PointF> pts = offsetCopy(points.get(d.path), ox, oy);
			RectF r = regions.get(d.path);
			// A stroke without a stored region gets the bounds of its points.
			if(r == null) {
				r = bounds(pts);
			} else {
				r = new RectF(r);
				r.offset(ox, oy);
			}
			PowerpenDrawDTO.Draw nd = newDraw(path, d);
			addStroke(nd, pts, r);
			added.add(nd);
		}
		// One Select step: undo takes the new strokes off and puts the originals back. An empty
		// crop view leaves only the removal.
		enqueue(InkCanvasEditingMode.Select, added, removed);
		l.hideCropView();
		invalidate();
	}

	////////////////////////////////////////////////////////////////////////////
	// TOUCH
	////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Layers don't take touches; only the presenter handles them.
		if(mPresenter != null)
			return false;
		float x = event.getX();
		float y = event.getY();
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new count for each touch groups everything this drag queues.
			mEditingOperationCount++;
			mTouching = true;
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mCurPoints = new ArrayList<PointF>();
			mCurPoints.add(new PointF(x, y));
			int tool = event.getToolType(0);
			mStylus = (tool == MotionEvent.TOOL_TYPE_STYLUS);
			PowerPen app = getPowerPen();
			// Fingers become gestures only when a gesture listener is set and the app's
			// bUse_stylus setting is on; otherwise any tool draws.
			mGesture = mGestureNotify != null && tool == MotionEvent.TOOL_TYPE_FINGER && app != null && app.bUse_stylus;
			if(!mGesture)
				touchDown(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			if(!mTouching)
				break;
			// Points batched into one move event are replayed in order, so fast strokes keep their
			// shape.
			for(int h = 0; h < event.getHistorySize(); h++)
				touchMove(event.getHistoricalX(h), event.getHistoricalY(h));
			touchMove(x, y);
			break;

		case MotionEvent.ACTION_UP:
			if(!mTouching)
				break;
			// The up position is added only when it differs from the last move.
			if(x != mLastX || y != mLastY)
				touchMove(x, y);
			mTouching = false;
			if(mGesture) {
				GESTURETYPE ge = recognize(mCurPoints);
				if(ge != null)
					mGestureNotify.doIt(ge);
			} else {
				touchUp(x, y, event.getEventTime());
			}
			mCurPath = null;
			break;

		// A cancelled touch commits nothing, and polygon vertices already placed stay.
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			mCurPath = null;
			break;
		}
		// Only this view is redrawn for the stroke in progress; commits and erases redraw the
		// layers themselves.
		super.invalidate();
		// Returning true keeps the rest of the touch coming to this view.
		return true;
	}

	private void touchDown(float x, float y)
	{
		switch(mDrawType) {
		case PowerPen.LINE_FREE:
		case PowerPen.SELECTION:
			// A new stroke or lasso first puts the previous selection back.
			line_up_apply_selection();
			mCurPath = new Path();
			mCurPath.moveTo(x, y);
			break;
		case PowerPen.FIGURE_POLYGON:
			// Only the first touch of a polygon places a vertex here; later vertices are placed on
			// touch up.
			if(mPolygon.isEmpty())
				mPolygon.add(new PointF(x, y));
			break;
		case PowerPen.ERASER_STROKE:
			// Erasers act on the touch point at once, as a move of zero length.
			eraseByStroke(x, y, x, y);
			break;
		case PowerPen.ERASER_NORMAL_1:
		case PowerPen.ERASER_NORMAL_2:
		case PowerPen.ERASER_NORMAL_3:
		case PowerPen.ERASER_CERTAIN_AREA:
			eraseByPoint(x, y, x, y);
			break;
		}
	}

	private void touchMove(float x, float y)
	{
		// Points are kept in gesture mode too, for recognize.
		mCurPoints.add(new PointF(x, y));
		if(!mGesture) {
			switch(mDrawType) {
			case PowerPen.LINE_FREE:
				// Curves through midpoints with the previous point as the control point. Example:
				// previous (10,10) and now (20,30) end the curve at (15,20).
				mCurPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
				break;
			case PowerPen.SELECTION:
				mCurPath.lineTo(x, y);
				break;
			case PowerPen.FIGURE_CIRCLE:
				// Ovals and other figures are rebuilt from the drag start on every move, as a
				// preview.
				mCurPath = new Path();
				mCurPath.addOval(box(mDownX, mDownY, x, y), Path.Direction.CW);
				break;
			case PowerPen.FIGURE_POLYGON:
				// The polygon preview is drawn from mPolygon in onDraw.
				break;
			case PowerPen.ERASER_STROKE:
				eraseByStroke(mLastX, mLastY, x, y);
				break;
			case PowerPen.ERASER_NORMAL_1:
			case PowerPen.ERASER_NORMAL_2:
			case PowerPen.ERASER_NORMAL_3:
			case PowerPen.ERASER_CERTAIN_AREA:
				eraseByPoint(mLastX, mLastY, x, y);
				break;
			default:
				mCurPath = polyline(figurePoints(mDownX, mDownY, x, y));
				break;
			}
		}
		mLastX = x;
		mLastY = y;
	}

	private void touchUp(float x, float y, long time)
	{
		switch(mDrawType) {
		case PowerPen.LINE_FREE:
			mCurPath.lineTo(x, y);
			// A tap gets a second point, so the dot has a segment the erasers can hit.
			if(mCurPoints.size() == 1)
				mCurPoints.add(new PointF(x, y));
			commit(mCurPath, mCurPoints, bounds(mCurPoints));
			break;
		case PowerPen.FIGURE_CIRCLE:
			RectF oval = box(mDownX, mDownY, x, y);
			// Ovals under 1 px both ways are dropped. Their points list is empty, which the
			// erasers read as an oval.
			if(oval.width() >= 1 || oval.height() >= 1) {
				Path path = new Path();
				path.addOval(oval, Path.Direction.CW);
				commit(path, new ArrayList<PointF>(), oval);
			}
			break;
		case PowerPen.FIGURE_POLYGON:
			polygonTap(x, y, time);
			break;
		case PowerPen.ERASER_NORMAL_1:
		case PowerPen.ERASER_NORMAL_2:
		case PowerPen.ERASER_NORMAL_3:
		case PowerPen.ERASER_STROKE:
		case PowerPen.ERASER_CERTAIN_AREA:
			// A one-shot eraser goes back to freehand ink after its drag and tells the listener.
			if(mOneTimeEraser) {
				setMode(PowerPen.LINE_FREE);
				if(mDrawTypeChangedListener != null)
					mDrawTypeChangedListener.drawtypeChanged(PowerPen.LINE_FREE);
			}
			break;
		case PowerPen.SELECTION:
			select(mCurPoints);
			break;
		default:
			ArrayList<PointF> pts = figurePoints(mDownX, mDownY, x, y);
			RectF r = bounds(pts);
			// Figures smaller than 1 px both ways are dropped.
			if(r.width() >= 1 || r.height() >= 1)
				commit(polyline(pts), pts, r);
			break;
		}
	}

	/** Each tap adds a vertex; a tap on the first vertex or a double tap closes the polygon. */
	private void polygonTap(float x, float y, long time)
	{
		boolean moved = Math.hypot(x - mDownX, y - mDownY) > TOUCH_SLOP;
		PointF first = mPolygon.get(0);
		// Matches only while vertex 0 is the only one and sits at this touch's down point with no
		// drag.
		if(mPolygon.size() == 1 && !moved && first.x == mDownX && first.y == mDownY) {
			mLastTapTime = time;	// the tap that placed the first vertex
			return;
		}
		// Snap distance is the pen width, at least 20 px, e.g. 20 for a 5 px pen.
		float near = Math.max(20f, mPaint.getStrokeWidth());
		PointF last = mPolygon.get(mPolygon.size() - 1);
		// Closing needs at least three vertices: a tap within the snap distance of vertex 0
		// closes, and so does a quick second tap on the last vertex.
		boolean close = mPolygon.size() >= 3 && Math.hypot(x - first.x, y - first.y) <= near;
		boolean doubleTap = mPolygon.size() >= 3 && !moved && time - mLastTapTime < DOUBLE_TAP_MS
				&& Math.hypot(x - last.x, y - last.y) <= near;
		if(close || doubleTap) {
			ArrayList<PointF> pts = new ArrayList<PointF>(mPolygon);
			// The first vertex is added again so the outline closes.
			pts.add(new PointF(first.x, first.y));
			mPolygon.clear();
			commit(polyline(pts), pts, bounds(pts));
		} else {
			// Drags count too, and the up point becomes the next vertex.
			mPolygon.add(new PointF(x, y));
		}
		mLastTapTime = time;
	}

	/** A new stroke with the current pen, as one undo step. */
	private void commit(Path path, ArrayList<PointF> pts, RectF region)
	{
		// The pen's paint is copied so the stroke keeps the current colour and width.
		PowerpenDrawDTO.Draw d = mDrawDTO.new Draw(path, new Paint(mPaint));
		d.setIsStylus(mStylus);
		addStroke(d, pts, region);
		DrawableCollection added = new DrawableCollection();
		added.add(d);
		enqueue(InkCanvasEditingMode.Ink, added, new DrawableCollection());
		invalidate();
	}

	/** The points of figure mDrawType for a drag from (x0,y0) to (x1,y1). */
	private ArrayList<PointF> figurePoints(float x0, float y0, float x1, float y1)
	{
		ArrayList<PointF> pts = new ArrayList<PointF>();
		float dx = x1 - x0;
		float dy = y1 - y0;
		float len = (float)Math.hypot(dx, dy);
		switch(mDrawType) {
		case PowerPen.LINE_HORIZONTAL:
			addPoints(pts, x0, y0, x1, y0);
			break;
		case PowerPen.LINE_VERTICAL:
			addPoints(pts, x0, y0, x0, y1);
			break;
		case PowerPen.LINE_WAVE: // wave: a sine along the drag
			// Wave: the amplitude is twice the pen width, at least 8, with a wavelength of four
			// amplitudes, sampled about every 4 px and offset along the drag's normal. Example: a
			// 5 px pen and a 100 px drag give amplitude 10, wavelength 40 and 26 points.
			float amp = Math.max(8f, 2 * mPaint.getStrokeWidth());
			int n = Math.max(2, (int)(len / 4));
			for(int i = 0; i <= n && len > 0; i++) {
				float t = len * i / n;
				float s = (float)(amp * Math.sin(2 * Math.PI * t / (4 * amp)));
				pts.add(new PointF(x0 + dx * t / len - dy * s / len, y0 + dy * t / len + dx * s / len));
			}
			// A zero-length drag skips the loop and falls back to a two-point line.
			if(len == 0)
				addPoints(pts, x0, y0, x1, y1);
			break;
		case PowerPen.FIGURE_RECTANGLE:
			addPoints(pts, x0, y0, x1, y0, x1, y1, x0, y1, x0, y0);
			break;
		case PowerPen.FIGURE_TRIANGLE_EQUILATERA: // equilateral, the largest that fits the drag box, apex up
			// The side is limited by both the width and the height, since a triangle of side s is
			// s·√3/2 tall. Example: a 100x60 drag gives a side of about 69.3 and a height of 60.
			float side = Math.min(Math.abs(dx), Math.abs(dy) * 2 / (float)Math.sqrt(3));
			float h = side * (float)Math.sqrt(3) / 2;
			float cx = (x0 + x1) / 2;
			float top = Math.min(y0, y1);
			addPoints(pts, cx, top, cx + side / 2, top + h, cx - side / 2, top + h, cx, top);
			break;
		case PowerPen.FIGURE_TRIANGLE_RIGHTANGLE: // right angle at the drag start
			addPoints(pts, x0, y0, x1, y0, x0, y1, x0, y0);
			break;
		case PowerPen.FIGURE_DIAGRAM_REVISION: // arrow: tail, tip, wing, tip, wing
			// The head is three pen widths long, at least 20 but at most half the shaft, and the
			// wings sit 30 degrees either side of the shaft. Example: a 5 px pen and a 30 px drag
			// give a head of 15.
			float head = Math.min(Math.max(20f, 3 * mPaint.getStrokeWidth()), len / 2);
			double a = Math.atan2(dy, dx);
			addPoints(pts, x0, y0, x1, y1,
					x1 - head * (float)Math.cos(a - Math.PI / 6), y1 - head * (float)Math.sin(a - Math.PI / 6), x1, y1,
					x1 - head * (float)Math.cos(a + Math.PI / 6), y1 - head * (float)Math.sin(a + Math.PI / 6));
			break;
		default: // 14 straight line
			addPoints(pts, x0, y0, x1, y1);
			break;
		}
		return pts;
	}

	private static void addPoints(ArrayList<PointF> pts, float... xy)
	{
		// Values are read in x,y pairs, and an odd trailing value is ignored.
		for(int i = 0; i + 1 < xy.length; i += 2)
			pts.add(new PointF(xy[i], xy[i + 1]));
	}

	////////////////////////////////////////////////////////////////////////////
	// ERASERS
	////////////////////////////////////////////////////////////////////////////
	/** Removes each stroke the eraser touches along (px,py)-(x,y). */
	private void eraseByStroke(float px, float py, float x, float y)
	{
		DrawableCollection removed = new DrawableCollection();
		// Whole strokes go; each move event that hits something queues its own EraseByStroke item
		// with the drag's count.
		for(int i = 0; i < mStrokes.size(); i++) {
			PowerpenDrawDTO.Draw d = mStrokes.get(i);
			if(hitStroke(d, px, py, x, y))
				removed.add(d);
		}
		if(removed.isEmpty())
			return;
		mStrokes.remove(removed);
		enqueue(InkCanvasEditingMode.EraseByStroke, new DrawableCollection(), removed);
		invalidate();
	}

	private boolean hitStroke(PowerpenDrawDTO.Draw d, float px, float py, float x, float y)
	{
		float w = d.getWidth();
		float e = STROKE_ERASER_WIDTH;
		ArrayList<PointF> pts = mPathPointsMap.get(d.path);
		if(pts == null || pts.isEmpty()) {
			// oval: distance to its outline
			RectF r = mPathRegionMap.get(d.path);
			if(r == null)
				return false;
			// Radii have a floor of 1 to avoid dividing by zero. v is 1 on the outline, and |v-1|
			// times the smaller radius approximates the distance to it. Only the current eraser
			// point is tested. Example: a 100x60 region, a 5 px pen and the eraser 60 px right of
			// the centre give v 1.2 and a distance of 6, within 12.5, so it hits.
			float rx = Math.max(r.width() / 2, 1f);
			float ry = Math.max(r.height() / 2, 1f);
			double v = Math.hypot((x - r.centerX()) / rx, (y - r.centerY()) / ry);
			return Math.abs(v - 1) * Math.min(rx, ry) <= (w + e) / 2;
		}
		// A one-point stroke starts at k 0, so it is tested as a segment from that point to
		// itself.
		for(int k = Math.min(1, pts.size() - 1); k < pts.size(); k++) {
			PointF a = pts.get(Math.max(k - 1, 0));
			PointF b = pts.get(k);
			if(PowerpenDrawDTO.isCollision(a.x, a.y, b.x, b.y, x, y, w, e))
				return true;
			// The second test also uses the previous eraser point and runs only when the eraser
			// moved.
			if((px != x || py != y) && PowerpenDrawDTO.isCollision2(a.x, a.y, b.x, b.y, px, py, x, y, w, e))
				return true;
		}
		return false;
	}

	/** Cuts the parts of strokes under the eraser circle; the rest stay as new strokes. */
	private void eraseByPoint(float px, float py, float x, float y)
	{
		DrawableCollection removed = new DrawableCollection();
		DrawableCollection added = new DrawableCollection();
		for(int i = 0; i < mStrokes.size(); i++) {
			PowerpenDrawDTO.Draw d = mStrokes.get(i);
			// Reach is the eraser radius plus half the stroke width, e.g. 15 + 2.5 = 17.5 for a 30
			// px eraser on a 5 px stroke.
			float reach = mEraserSize / 2f + d.getWidth() / 2;
			RectF r = mPathRegionMap.get(d.path);
			// Quick reject: the region is checked against the eraser segment's box grown by the
			// reach.
			if(r == null || r.left > Math.max(px, x) + reach || r.right < Math.min(px, x) - reach
					|| r.top > Math.max(py, y) + reach || r.bottom < Math.min(py, y) - reach)
				continue;
			ArrayList<PointF> pts = mPathPointsMap.get(d.path);
			if(pts == null || pts.isEmpty())
				pts = ovalPoints(r);
			ArrayList<ArrayList<PointF>> runs = new ArrayList<ArrayList<PointF>>();
			ArrayList<PointF> run = null;
			boolean cut = false;
			// Points are densified to half the reach so the eraser can't pass between two samples;
			// points within reach split the stroke into runs.
			for(PointF p : densify(pts, Math.max(1f, reach / 2))) {
				if(distance(p, px, py, x, y) <= reach) {
					cut = true;
					run = null;
					continue;
				}
				if(run == null) {
					run = new ArrayList<PointF>();
					runs.add(run);
				}
				run.add(p);
			}
			if(!cut)
				continue;
			removed.add(d);
			for(ArrayList<PointF> piece : runs) {
				// Runs of fewer than two points are dropped, so a stroke cut everywhere just
				// disappears.
				if(piece.size() < 2)
					continue;
				// Pieces are straight-line polylines through the densified points and keep the
				// paint; they get map entries before they join the page.
				PowerpenDrawDTO.Draw nd = newDraw(polyline(piece), d);
				mPathRegionMap.put(nd.path, bounds(piece));
				mPathPointsMap.put(nd.path, piece);
				added.add(nd);
			}
		}
		if(removed.isEmpty())
			return;
		mStrokes.remove(removed);
		mStrokes.addAll(added);
		// One EraseByPoint item, with removed and added strokes together, for each move event that
		// cut something.
		enqueue(InkCanvasEditingMode.EraseByPoint, added, removed);
		invalidate();
	}

	/** Distance from p to the segment (x1,y1)-(x2,y2). */
	private static float distance(PointF p, float x1, float y1, float x2, float y2)
	{
		float dx = x2 - x1;
		float dy = y2 - y1;
		float l2 = dx * dx + dy * dy;
		// t is the clamped projection onto the segment, and a zero-length segment uses its start.
		// Example: p (5,5) against (0,0)-(10,0) gives t 0.5 and a distance of 5.
		float t = (l2 == 0) ? 0 : Math.max(0, Math.min(1, ((p.x - x1) * dx + (p.y - y1) * dy) / l2));
		return (float)Math.hypot(p.x - (x1 + t * dx), p.y - (y1 + t * dy));
	}

	/** The points with extra points on every segment longer than step. */
	private static ArrayList<PointF> densify(ArrayList<PointF> pts, float step)
	{
		ArrayList<PointF> out = new ArrayList<PointF>();
		for(int i = 0; i < pts.size(); i++) {
			PointF b = pts.get(i);
			if(i > 0) {
				PointF a = pts.get(i - 1);
				// Each segment is split into n pieces, with n-1 points inserted. Example: a step
				// of 8.75 and a 40 px segment give n 4, with points at 10, 20 and 30 px. All
				// points are new objects, so the result shares nothing with pts.
				int n = (int)(Math.hypot(b.x - a.x, b.y - a.y) / step);
				for(int k = 1; k < n; k++)
					out.add(new PointF(a.x + (b.x - a.x) * k / n, a.y + (b.y - a.y) * k / n));
			}
			out.add(new PointF(b.x, b.y));
		}
		return out;
	}

	private static ArrayList<PointF> ovalPoints(RectF r)
	{
		ArrayList<PointF> pts = new ArrayList<PointF>();
		// Indices 0 to 64 give 65 points, the last equal to the first, so the outline closes.
		for(int i = 0; i <= 64; i++) {
			double a = 2 * Math.PI * i / 64;
			pts.add(new PointF(r.centerX() + r.width() / 2 * (float)Math.cos(a), r.centerY() + r.height() / 2 * (float)Math.sin(a)));
		}
		return pts;
	}

	////////////////////////////////////////////////////////////////////////////
	// GESTURES: flicks, circles, scribbles and vertical zigzags; anything else is Undefined
	////////////////////////////////////////////////////////////////////////////
	private GESTURETYPE recognize(ArrayList<PointF> pts)
	{
		RectF b = bounds(pts);
		float size = Math.max(b.width(), b.height());
		// Returning null notifies nothing, unlike Undefined.
		if(size < GESTURE_MIN)
			return null;
		PointF s = pts.get(0);
		PointF e = pts.get(pts.size() - 1);
		float dx = e.x - s.x;
		float dy = e.y - s.y;
		float len = 0;
		double area = 0;
		for(int i = 1; i < pts.size(); i++) {
			PointF a = pts.get(i - 1);
			PointF c = pts.get(i);
			len += Math.hypot(c.x - a.x, c.y - a.y);
			// Shoelace sum of the open path; its sign gives the turning direction of a loop.
			area += a.x * c.y - c.x * a.y;
		}
		int turns = reversals(pts, false);
		int yturns = reversals(pts, true);
		float chord = (float)Math.hypot(dx, dy);
		// A near-straight path is a flick. Example: a straight 200 px drag to the left is
		// MoveNext, and a straight drag down is Thinner.
		if(chord > 0.8f * len) {
			if(Math.abs(dx) > 2 * Math.abs(dy))
				return dx < 0 ? GESTURETYPE.MoveNext : GESTURETYPE.MovePrevious;
			if(Math.abs(dy) > 2 * Math.abs(dx))
				return dy > 0 ? GESTURETYPE.Thinner : GESTURETYPE.Thicker;
			return GESTURETYPE.Undefined;
		}
		// vertical zigzag: three reversals in y in a narrow column; horizontal reversals keep a scribble a scribble
		if(yturns >= 3 && turns < 2 && b.width() < 0.5f * b.height())
			return GESTURETYPE.StrokeEraser1time;
		// A loop has its ends close, under a quarter of the size, and a path over 2.5 times the
		// size. Example: a 100 px circle has a path of about 314, and its ends lie near each
		// other.
		if(chord < 0.25f * size && len > 2.5f * size)
			return area > 0 ? GESTURETYPE.Redo : GESTURETYPE.Undo;	// y grows downwards: area > 0 is clockwise
		// Two or more horizontal reversals that don't make a loop read as a scribble.
		if(turns >= 2)
			return GESTURETYPE.EraserWhole;
		return GESTURETYPE.Undefined;
	}

	/** Reversals of direction along x (or y), ignoring jitter. */
	private static int reversals(ArrayList<PointF> pts, boolean vertical)
	{
		int turns = 0;
		int dir = 0;
		float extreme = vertical ? pts.get(0).y : pts.get(0).x;
		for(int i = 1; i < pts.size(); i++) {
			float v = vertical ? pts.get(i).y : pts.get(i).x;
			// A reversal counts only when the value goes 15 px beyond the last extreme in the
			// other direction. Example, for x: 0, 30, 10, 40 give two reversals, while 0, 30, 20
			// give none.
			if(dir >= 0 && v < extreme - 15 || dir <= 0 && v > extreme + 15) {
				int nd = v < extreme ? -1 : 1;
				if(dir != 0 && nd != dir)
					turns++;
				dir = nd;
				extreme = v;
			} else if(dir > 0 && v > extreme || dir < 0 && v < extreme) {
				extreme = v;
			}
		}
		return turns;
	}

	////////////////////////////////////////////////////////////////////////////
	// GEOMETRY
	////////////////////////////////////////////////////////////////////////////
	private static RectF box(float x0, float y0, float x1, float y1)
	{
		// The corners come out ordered whatever the drag direction.
		return new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
	}

	private static RectF bounds(ArrayList<PointF> pts)
	{
		if(pts == null || pts.isEmpty())
			return new RectF();
		// The bounds start from the first point, not an empty rect, so 0,0 isn't pulled into them.
		RectF r = new RectF(pts.get(0).x, pts.get(0).y, pts.get(0).x, pts.get(0).y);
		for(PointF p : pts)
			r.union(p.x, p.y);
		return r;
	}

	private static Path polyline(ArrayList<PointF> pts)
	{
		Path path = new Path();
		for(int i = 0; i < pts.size(); i++) {
			if(i == 0)
				path.moveTo(pts.get(i).x, pts.get(i).y);
			else
				path.lineTo(pts.get(i).x, pts.get(i).y);
		}
		return path;
	}

	private static ArrayList<PointF> offsetCopy(ArrayList<PointF> pts, float dx, float dy)
	{
		// New PointF objects, so the crop view and the canvas never share points; null gives an
		// empty list.
		ArrayList<PointF> out = new ArrayList<PointF>();
		if(pts != null)
			for(PointF p : pts)
				out.add(new PointF(p.x + dx, p.y + dy));
		return out;
	}
}
