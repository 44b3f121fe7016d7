package org.dallarel.iview.graphic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A view to a graphic model.
 * This class provides tools to control how a graphic model should be displayed : visible regions and layers of the graphic model. 
 * A view can have one (or more) controller, which is used to respond to events coming from user interface: 
 * for example, the controller can change the transformation parameters of the view, using the 'transformer' property. The most commonly used attributes such as 
 * background color for the view can be changed directly using methods provided by this class. 
 * A view can be translated and scaled. 
 * Every time the transformer or the controller changes, views communicate it to registered listeners.
 * See also: GraphicModel, Transform2D.
 *
 */

public class GraphicView extends View implements View.OnTouchListener, ShapeObjectControllerContext {
	public static final String TAG = "GraphicView";
    private GraphicModel model = null;
    private Vector controllerStack;
    private boolean[] visibleLayers;
    private Transform2D transformer;
    private int redrawMode;
    private BoundedRegion region;
    private boolean ratioFlag;
    private transient Bitmap bufferBitmap;
    private transient boolean bufferInvalid;
    private transient boolean bufferReady;
    private boolean doubleBuffering;
    private Vector transformerListeners;
    private Vector controllerListeners;
    private TransformerChangedEvent transformerEvent;
    private ControllerChangedEvent controllerEvent;
    private int defaultXORColor;
    private int defaultGhostColor;
    private GridSpace gridSpace;
    
	private Canvas canvas;				// 캔버스 
	private Bitmap bitmap;				// 비트맵
	private Paint paint;				// 페인트
	private int viewTransparency;		// 투명도
	private int backgroundColor;		// 배경색
	private int fixedWidth = 0;			// 고정된 너비
	private int fixedHeight = 0;		// 고정된 높이


	/** 배경 이미지 */
	public Bitmap backgroundImage;

    public GraphicView(Context context) {
		this(context, new GraphicModel(), null);
    }
    
    public GraphicView(Context context, AttributeSet attrs) {
		this(context, attrs, new GraphicModel(), null);
    }

    public GraphicView(Context context, GraphicModel graphicmodel) {
		this(context, graphicmodel, null);
    }
    
    public GraphicView(Context context, AttributeSet attrs, GraphicModel graphicmodel) {
		this(context, attrs, graphicmodel, null);
    }

    public GraphicView(Context context, AttributeSet attrs,
		GraphicModel graphicModel, Transform2D transform) {
		super(context, attrs);
		initialize(graphicModel, transform);
    }

    public GraphicView(Context context, GraphicModel graphicModel, Transform2D transform) {
		super(context);
		initialize(graphicModel, transform);
    }

    private void initialize(GraphicModel graphicModel, Transform2D transform) {
		model = null;
		controllerStack = new Vector(2);
		transformer = new Transform2D();
		redrawMode = 0;
		ratioFlag = false;
		model = graphicModel;
		region = new BoundedRegion();
		transformerEvent = new TransformerChangedEvent(this, null, null);
		controllerEvent = new ControllerChangedEvent(this, null, null);
		if(transform != null) {
			transformer.setValues(transform.getx11(), transform.getx12(), transform.getx21(), transform.getx22(), transform.getx0(), transform.gety0());
		}
		// Rounds the copied translation down to whole pixels and, when ratioFlag is set, makes
		// both scales equal. Every transformer change goes through this.
		verifyTransformer();
		// visibleLayers is not allocated here. It stays null until resetVisibility runs, and
		// setVisible and isVisible read its length.
		if(graphicModel != null) {
			graphicModel.addView(this);
		}
		bufferBitmap = null;
		transformerListeners = null;
		controllerListeners = null;
		bufferInvalid = false;
		doubleBuffering = false;
		bufferReady = false;
		gridSpace = null;
		
		paint = new Paint();
		// -1 turns off the alpha pass in double-buffered drawing; any other value has its low 8
		// bits used as the alpha.
		viewTransparency = -1;
		
		setOnTouchListener(this);
    }

	/**
	 * 이 메소드는 이 뷰와 관련된 그래픽 모델을 반환합니다.
	 * @return 그래픽 모델
	 */
	public final GraphicModel getGraphicModel() {
		return model;
	}
	
	/**
	 * 이 메소드는 이 뷰의 그래픽 모델을 지정합니다.
	 * @param model 그래픽 모델
	 */
	public void setGraphicModel(GraphicModel model) {
		this.model = model;
		if(model != null)
			model.addView(this);	
	}
	
	/**
	 * 뷰 투명도를 설정합니다.
	 * @param trans
	 */
	public void setViewTransparency(int trans) {
		viewTransparency = trans;
	}
	
	/**
	 * 이 메소드는 재생 모드를 지정합니다.
	 */
	public final void setRedrawMode(int mode) {
		redrawMode = mode;
	}

	public final int getRedrawMode() {
		return redrawMode;
	}
	
	/**
	 * 이 메소드는 지정된 레이어의 가시성을 설정합니다.
	 */
	public void setVisible(int j, boolean flag) {
		// Out-of-range indices are ignored rather than growing the array.
		if(j >= 0 && j < visibleLayers.length) {
			visibleLayers[j] = flag;
		}
	}
	
	public GridSpace getGridSpace() {
		return gridSpace;
	}
	
	public void setGridSpace(GridSpace gridspace) {
		gridSpace = gridspace;
	}
	
	public final boolean getDoubleBuffering() {
		return doubleBuffering;
	}
	
	public final void setDoubleBuffering(boolean flag) {
		bufferInvalid = false;
		if(!flag) {
			if(doubleBuffering) {
				// Turning buffering off drops the buffer bitmap; turning it on only sets the flag.
				bufferBitmap = null;
				doubleBuffering = false;
			}
		}
		else {
			doubleBuffering = true;
		}
	}

	/**
	 * 더블 버퍼링 중이면 버퍼 비트맵을 해제합니다.
	 */
	public void setRect(int xOrigin, int yOrigin, int width, int height) {
		if(doubleBuffering) {
			bufferBitmap = null;
		}
	}
	
	/**
	 * 이 메소드는 Paint를 지정된 레이어에 할당합니다.
	 */
	public void setLayerSymbol(int layerIndex, Paint layerPaint, boolean updateFlag) {
		if(layerIndex >= 0) {
			model.countLayer();
		}
		GraphicLayer graphiclayer = model.getLayer(layerIndex);
		if(layerPaint != null) {
			graphiclayer.setPaint(layerPaint);
		}
		if(updateFlag) {
			SimpleRectangle viewRect = new SimpleRectangle();
			if(model.isVisible(this, layerIndex)) {
				SimpleRectangle layerRect = model.getLayer(layerIndex).calculateMBR(transformer);
				Rect rect = getRect();
				viewRect.setSize(rect.right - rect.left, rect.bottom - rect.top);
				if(viewRect.intersects(layerRect)) {
					layerRect.intersection(viewRect);
					getRegion().add(layerRect);
				}
			}
			invalidate();
		}
	}

	public final void addTransformerListener(TransformerListener transformerlistener) {
		if(transformerListeners == null)
			transformerListeners = new Vector(2);
		transformerListeners.add(transformerlistener);
	}
	
	public final void removeTransformerListener(TransformerListener transformerlistener) {
		if(transformerListeners == null) {
			return;
		}
		else {
			transformerListeners.remove(transformerlistener);
			// An empty list is dropped, so transformerChanged skips the loop entirely.
			if(transformerListeners.size() == 0)
				transformerListeners = null;
		}
	}
	
	public final void addControllerListener(ControllerListener controllerlistener) {
		if(controllerListeners == null)
			controllerListeners = new Vector(2);
		controllerListeners.add(controllerlistener);
	}
	
	/**
	 * Requires n >= visibleLayers.length. The last flag moves to the new last slot (n - 1), and
	 * the new slots before it, from index length - 1 onward, are set visible.
	 */
	final void ensureVisibilityCapacity(int n) {
		boolean flags[] = new boolean[n];
		for(int i = 0; i < visibleLayers.length - 1; i++)
			flags[i] = visibleLayers[i];
		for(int j = visibleLayers.length - 1; j < flags.length - 1; j++)
			flags[j] = true;
		flags[n - 1] = visibleLayers[visibleLayers.length - 1];
		visibleLayers = flags;
	}

	final void resetVisibility(int n) {
		visibleLayers = new boolean[n];
		for(int i = 0; i < n; i++)
			visibleLayers[i] = true;
	}

	@Override
	public final int getDefaultGhostColor() {
		return defaultGhostColor;
	}
	
	@Override
	public final int getDefaultXORColor() {
		return defaultXORColor;
	}

	public final void setDefaultGhostColor(int i) {
		defaultGhostColor = i;
	}

	public final void setDefaultXORColor(int i) {
		defaultXORColor = i;
	}

	/**
	 * 이 메소드는 포인트가 보이도록 뷰를 이동합니다.
	 * @param simplepoint	포인트
	 */
	@Override
    public void makeVisible(SimplePoint simplepoint) {
    	int left = getLeft();
    	int top = getTop();
    	int right = getRight();
    	int bottom = getBottom();
    		float dx = 0.0F;
    		float dy = 0.0F;
    		if(simplepoint.x < 0.0F)
    			dx = -simplepoint.x;
    		if(simplepoint.y < 0.0F)
    			dy = -simplepoint.y;
    		// right - left is the view width. A point 5 pixels left of 0 moves the view by +5.
    		if(simplepoint.x > right - left)
    			dx = (right - left) - simplepoint.x;
    		if(simplepoint.y > bottom - top)
    			dy = (bottom - top) - simplepoint.y;
    		translate(dx, dy, true);
    }

    /**
     * 이 메소드는 직사각형이 보이도록 뷰를 이동합니다.
     * @param simplerect 직사각형
     */
	public void makeVisible(SimpleRectangle simplerect) {
		int left = getLeft();
    	int top = getTop();
    	int right = getRight();
    	int bottom = getBottom();
		float viewHeight = bottom - top;
		float viewWidth = right - left;
		float dx = 0.0F;
		float dy = 0.0F;
		// A rectangle wider than the view is not fitted. Its left edge is moved to the view
		// centre, or its middle is brought back to 0.
		if(simplerect.width > viewWidth) {
			if(simplerect.x > viewWidth / 2.0F)
				dx = viewWidth / 2.0F - simplerect.x;
			else
			if((simplerect.x + simplerect.width / 2.0F) < 0.0F)
				dx = -simplerect.x - simplerect.width / 2.0F;
		} else 
		if(simplerect.x < 0.0F)
			dx = -simplerect.x;
		else
		if((simplerect.x + simplerect.width) > viewWidth)
			dx = (viewWidth - (simplerect.x + simplerect.width)) - 1.0F;
		if(simplerect.height > viewHeight) {
			if(simplerect.y > viewHeight / 2.0F)
				dy = viewHeight / 2.0F - simplerect.y;
			else
			if((simplerect.y + simplerect.height / 2.0F) < 0.0F)
				dy = -simplerect.y - simplerect.height / 2.0F;
		} else 
		if(simplerect.y < 0.0F)
			dy = -simplerect.y;
		else
		if((simplerect.y + simplerect.height) > viewHeight)
			dy = (viewHeight - (simplerect.y + simplerect.height)) - 1.0F;
		translate(dx, dy, true);
    }

    /**
     * n is the current layer count. A visible flag is inserted at index i and later flags shift up
     * by one. Example: n = 3, i = 1 turns [a, b, c] into [a, true, b, c].
     */
    final void insertVisibility(int n, int i) {
		boolean flags[] = new boolean[n + 1];
		int j = 0;
		while(j < i) 
			flags[j] = visibleLayers[j++];
		flags[j] = true;
		for(; j < n; j++)
			flags[j + 1] = visibleLayers[j];
		visibleLayers = flags;
    }

    /**
     * 이 메소드는 그래픽 객체가 재개(reshaped)될 때 해당 화면의 비율을 유지하는지 확인합니다.
     * @return 비율 유지 여부
     */
	public final boolean getRatioFlag() {
		return ratioFlag;
	}

	/**
	 * 이 메소드를 사용하여 객체를 재개 할 때 뷰의 비율을 유지할 수 있습니다. 이 값이 true로 설정되면, setViewToSize를 사용할 때 
	 * 이미지를 조정할 스케일 팩터(scale factor)는 모든 방향에서 같을 것입니다.
	 */
	public final void keepRatio(boolean flag) {
		// Nothing happens unless the flag actually changes. Switching it on can shrink one scale,
		// and then listeners are notified.
		if(getRatioFlag() != flag) {
			Transform2D old = getTransformer();
			ratioFlag = flag;
			verifyTransformer();
			if(!getTransformer().equals(old))
				transformerChanged(getTransformer(), old);
		}
	}
	
	/**
	 * This method translates the view by the motion parameters given by dx and dy. 
	 * The 'dx' parameter represents the translation along the X axis, while 'dy' represents the translation along the Y axis. 
	 * The 'redraw' parameter indicates whether the view should also be invalidated for repainting.
	 * @param dx 수평좌표값
	 * @param dy 수직좌표값
	 * @param redraw 다시 그리기를 요청할 경우 true
	 */
	public void translate(float dx, float dy, boolean redraw) {
		// Floors the offsets, so 2.7 moves 2 pixels and -0.3 moves -1. A shift under one pixel to
		// the right does nothing.
		int shiftX = (int)Math.floor(dx);
		int shiftY = (int)Math.floor(dy);
		if(shiftX != 0 || shiftY != 0) {
			applyTransform(new Transform2D(1.0F, 0.0F, 0.0F, 1.0F, shiftX, shiftY), true);
			if(redraw && canvas != null) {
				Rect bounds = visibleRect();
				// Skips the redraw when the visible rectangle is empty.
				if(bounds.right != 0 && bounds.bottom != 0) {
					// keptWidth and keptHeight are the visible width and height less the shift. When
					// either is no longer positive, the whole view is invalidated instead.
					int keptWidth = bounds.right - bounds.left;
					int keptHeight = bounds.bottom - bounds.top;
					if(shiftX < 0)
						keptWidth += shiftX;
					else
						keptWidth -= shiftX;
					if(shiftY < 0)
						keptHeight += shiftY;
					else
						keptHeight -= shiftY;
					if(keptWidth > 0 && keptHeight > 0) {
						if(shiftX != 0) {
							if(shiftX < 0) 
								canvas.clipRect(bounds.left + keptWidth, bounds.top, bounds.right, bounds.bottom);
							else
								canvas.clipRect(bounds.left, bounds.top, bounds.left + shiftX, bounds.bottom);
							invalidate();
						}
						if(shiftY != 0) {
							// The strip's columns follow the horizontal shift, its rows the vertical one.
							int stripLeft = shiftX < 0 ? bounds.left : bounds.left + shiftX;
							if(shiftY < 0)
								canvas.clipRect(stripLeft, keptHeight + bounds.top, stripLeft + keptWidth, bounds.bottom);
							else
								canvas.clipRect(stripLeft, bounds.top, stripLeft + keptWidth, bounds.top + shiftY);
							invalidate();
						}
					}
					else {
						invalidate();
					}
				}					
			}
		}
	}
	
	/**
	 * This method returns the visible rectangle of the view. The visible rectangle is the view bounding box clipped by the visible rectangle of the parent.
	 * @return 보이는 영역
	 */
	public Rect visibleRect() {
		Rect rVisibleRect = new Rect();
		computeVisibleRect(this, rVisibleRect);
		return rVisibleRect;
	}

	/**
	 * Recurses to the outermost ancestor first, then clamps the rectangle to each view's measured
	 * size on the way back down.
	 */
	private static void computeVisibleRect(View view, Rect rVisibleRect) {
		ViewParent pParent = view.getParent();
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		Rect rBounds = new Rect(0, 0, w, h);
		if(pParent instanceof View)
			computeVisibleRect((View) pParent, rVisibleRect);
		else
			rVisibleRect.set(rBounds);
		
		rVisibleRect.left -= rBounds.left;
		rVisibleRect.top -= rBounds.top;
		int rw = rBounds.right - rBounds.left;
		int rh = rBounds.bottom - rBounds.top;
		int px0 = rVisibleRect.left;
		if(px0 < 0)
			px0 = 0;
		int px1 = rVisibleRect.right;
		if(rw + 0 < px1)
			px1 = rw + 0;
		int py0 = rVisibleRect.top;
		if(py0 < 0)
			py0 = 0;
		int py1 = rVisibleRect.bottom;
		if(rh + 0 < py1)
			py1 = rh + 0;
		rVisibleRect.left = px0;
		rVisibleRect.top = py0;
		rVisibleRect.right = px1;
		rVisibleRect.bottom = py1;
	}

	/**
	 * 이 메소드는 지정된 인덱스를 가진 레이어의 가시성 상태를 반환합니다.
	 */
	public boolean isVisible(int layerIndex) {
		if(layerIndex < 0 || layerIndex >= visibleLayers.length)
			return false;
		else
			return visibleLayers[layerIndex];
	}
	
	/**
	 * 이 메소드는 변환기의 복사본을 Transform2D 인스턴스로 반환합니다.
	 * @return Transform2D 
	 */
	@Override
	public final Transform2D getTransformer() {
		// Returns a copy, so callers cannot change the view's transformer without going through
		// applyTransform.
		return new Transform2D(transformer);
	}

	public final BoundedRegion getRegion() {
		return region;
	}

	/**
	 * 이 메소드는 주어진 경계 좌표가 뷰를 채우도록 변환기를 설정합니다.
	 */
	public void setViewToMBR(int xOrigin, int yOrigin, int width, int height) {
		Rect rect = getRect();
		// An unmeasured view has a zero right or bottom edge; skipping it avoids scales computed
		// against a zero-size view.
		if(rect.right != 0 && rect.bottom != 0) {
			// width and height act as far edges: the rectangle spans width - xOrigin by height -
			// yOrigin, and its y is placed at -height.
			SimpleRectangle simplerect = new SimpleRectangle(xOrigin, -height, (width - xOrigin), (height - yOrigin));
			getTransformer().apply(simplerect);
			Transform2D transform2d = new Transform2D();
			float x11 = (rect.right - rect.left) / simplerect.width;
			float x22 = (rect.bottom - rect.top) / simplerect.height;
			if(getRatioFlag()) {
				// With the ratio kept, the smaller scale wins. Example: a 400x200 view and a
				// 100x100 box give 4 and 2, and both become 2.
				x11 = Math.min(x11, x22);
				x22 = x11;
			}
			transform2d.setValues(x11, 0.0F, 0.0F, x22, -x11 * simplerect.x, -x22 * simplerect.y);
			applyTransform(transform2d, true);
			invalidate();
		}
	}

	/**
	 * 이 메소드는 매개변수로 주어진 경계상자(bounding box)가 뷰를 채우도록 변환기를 설정합니다.
	 */
	public void setViewToCoord(int xOrigin, int yOrigin, int width, int height) {
		Rect rect = getRect();
		if(rect.right != 0 && rect.bottom != 0) {
			SimpleRectangle simplerect = new SimpleRectangle(xOrigin, -height, (width - xOrigin), (height - yOrigin));
			getTransformer().apply(simplerect);
			Transform2D transform2d = new Transform2D();
			float x11 = (rect.right - rect.left) / simplerect.width;
			float x22 = (rect.bottom - rect.top) / simplerect.height;
			if(getRatioFlag()) {
				x11 = Math.min(x11, x22);
				x22 = x11;
			}
			transform2d.setValues(x11, 0.0F, 0.0F, x22, -x11 * simplerect.x, -x22 * simplerect.y);
			applyTransform(transform2d, true);
			invalidate();
		}
	}

	/**
	 * 이 메서드는 보이는 레이어들의 MBR이 뷰 전체를 채우도록 변환기를 반복해서 조정합니다.
	 */
	public void setViewToSize() {
		setViewToSize(null);
	}

	public void setViewToSize(InputMethodService.Insets insets) {
		Rect rect = getRect();
		if(rect.right != 0 && rect.bottom != 0) {
			Transform2D old = getTransformer();
			// The target is the view inset by one pixel. The loop refits up to 10 times because
			// the MBR is recomputed after each transform and may not land exactly.
			SimpleRectangle target = new SimpleRectangle(1.0F, 1.0F, (rect.right - rect.left) - 1, (rect.bottom - rect.top) - 1);
			
			SimpleRectangle computed = calculateMBR();
			SimpleRectangle mbr = new SimpleRectangle(computed.x, computed.y, computed.width, computed.height);
			int i = 0;
			do {
				// Stops when the MBR or the target has no area, or when the MBR already equals the
				// target.
				if((mbr.width <= 0.0F) || (mbr.height <= 0.0F) || ((target.width <= 0.0F) || (target.height <= 0.0F)) || ((mbr.x == target.x && mbr.y == target.y && mbr.width == target.width) && mbr.height == target.height)) {
					break;
				}
				float x11 = (target.width / mbr.width);
				float x22 = (target.height / mbr.height);
				boolean fitsWidth = false;
				if(ratioFlag) {
					float scale = Math.min(x11, x22);
					// The axis with the smaller scale fits exactly; the other is centred. Example:
					// target 1,1,400x200 and MBR 100x50 give 4.0 and 4.0, but with MBR 100x49.8
					// the width fits and ty gains (200 - 199.2) / 2 = 0.4.
					if(x11 <= x22)
						fitsWidth = true;
					float tx = target.x - scale * mbr.x;
					if(x11 > x22)
						tx += (target.width - mbr.width * scale) / 2.0F;
					float ty = target.y - mbr.y * scale;
					if(x11 <= x22)
						ty += (target.height - mbr.height * scale) / 2.0F;
					// Passing false suppresses per-step notifications; listeners get one
					// transformerChanged after the loop if the result differs from the start.
					applyTransform(new Transform2D(scale, 0.0F, 0.0F, scale, tx, ty), false);
				} else {
					float tx = target.x - x11 * mbr.x;
					float ty = target.y - x22 * mbr.y;
					applyTransform(new Transform2D(x11, 0.0F, 0.0F, x22, tx, ty), false);
				}
				computed = calculateMBR();
				mbr = new SimpleRectangle(computed.x, computed.y, computed.width, computed.height);
				float diffY = Math.abs(mbr.y - target.y);
				float diffHeight = Math.abs(mbr.height - target.height);
				float diffX = Math.abs(mbr.x - target.x);
				float diffWidth = Math.abs(mbr.width - target.width);
				// Under a kept ratio, only the fitted axis is tested for convergence, because the
				// other axis is deliberately smaller than the target.
				if(ratioFlag)
					if(fitsWidth) {
						diffY = 0.0F;
						diffHeight = 0.0F;
					} else {
						diffX = 0.0F;
						diffWidth = 0.0F;
					}
				i++;
				// After the tenth pass the loop ends even if some edge is still more than one
				// pixel off.
				if(i < 10) {
					if(diffX > 1.0F)
						continue;
					if(diffY > 1.0F)
						continue;
					if(diffWidth > 1.0F)
						continue;
					if(diffHeight > 1.0F)
						continue;
				}
				break;
			} while(true);
			Transform2D transform2d = getTransformer();
			if(!transform2d.equals(old))
				transformerChanged(transform2d, old);
		} else {
			return;
		}
	}
	
	public void setObjectSymbol(ShapeObject shapeObject, Paint objectPaint, boolean updateFlag) {
		shapeObject.setPaint(objectPaint);
		if(updateFlag) {
			SimpleRectangle viewRect = new SimpleRectangle();
			if(model.isVisible(shapeObject, this)) {
				SimpleRectangle simplerect = shapeObject.getMBR(transformer);
				Rect r = getRect();
				viewRect.setSize(r.right - r.left, r.bottom - r.top);
				if(viewRect.intersects(simplerect))
				{
					simplerect.intersection(viewRect); 
					getRegion().add(simplerect);
				}
			}
			invalidate();
		}
	}
	
	public SimpleRectangle calculateMBR() {
		return calculateMBR(transformer);
	}
	
	public SimpleRectangle calculateMBR(Transform2D transform2d) {
		SimpleRectangle simplerect = new SimpleRectangle();
		// The loop stops before the last layer, so that layer never contributes to the MBR. The
		// first non-empty layer seeds the rectangle and later ones are unioned in.
		for(int i = 0; i < model.layers.length - 1; i++)
			if(model.isVisible(this, i)) {
				SimpleRectangle simplerect1 = model.layers[i].calculateMBR(transform2d);
				if(simplerect.isEmpty())
					simplerect.reshape(simplerect1.x, simplerect1.y, simplerect1.width, simplerect1.height);
				else
				if(!simplerect1.isEmpty())
					simplerect.add(simplerect1);
			}
	    return simplerect;
	 }

	public final void redrawAllView() {
		Log.d(TAG, "redrawAllView() called.");
		Enumeration enumeration = region.iterator();
		while(enumeration.hasMoreElements()) {
			SimpleRectangle simplerect = (SimpleRectangle)enumeration.nextElement();
			// invalidate takes left, top, right and bottom, so width and height here are far
			// edges. The rectangle is padded outward: x = 10 and width = 5 invalidate 9 to 17.
			float x = simplerect.x - 1.0F;
			float y = simplerect.y - 1.0F;
			float width = simplerect.x + simplerect.width + 2.0F;
			float height = simplerect.y + simplerect.height + 2.0F;
			invalidate((int)Math.rint(x),(int)Math.rint(y),
						(int)Math.rint(width), (int)Math.rint(height));
		}
	}

	/**
	 * Returns the live transformer. Changes made through it skip verifyTransformer and listener
	 * notification.
	 */
	final Transform2D transformerReference() {
		return transformer;
	}
	
	public Rect getRect() {
		int x = getLeft();
		int y = getTop();
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// Once onSizeChanged has recorded a size, it replaces the measured size. Both values must
		// be positive for this to apply.
		if(fixedWidth > 0 && fixedHeight > 0) 
		{
			w = fixedWidth;
			h = fixedHeight;
		}

		return new Rect(x, y, x+w, y+h);
	}
	
	/**
	 * 이 메소드는 뷰의 렌더링에 관련된 여러 클래스가 사용하는 Canvas 객체를 얻을 수 있도록 합니다.
	 * @return Canvas 객체
	 */
	@Override
	public Canvas getCanvas() {
		return canvas;
	}
	
	public Paint getPaint() {
		return paint;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d(TAG, "onSizeChanged() called : " + w + ", " + h);
		
		// This bitmap and canvas back double-buffered drawing, and canvas is also what getCanvas
		// and translate use.
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas();
		c.setBitmap(bm);
		
		bitmap = bm;
		canvas = c;
		
		fixedWidth = w;
		fixedHeight = h;
	}
	
	private void newImage(int w, int h) {
		Log.d(TAG, "newImage() called : " + w + ", " + h);
		
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas();
		c.setBitmap(bm);

		// The previous bitmap is recycled before it is replaced, so nothing may still draw from
		// it.
		if(bitmap != null) {
		    bitmap.recycle();
		}

		bitmap = bm;
		canvas = c;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "onDraw() called.");
		if(!doubleBuffering) {
			Rect r = getRect();
			Log.d(TAG, "mysize : " + r.right + ", " + r.bottom);
			
			Rect rect = new Rect(0, 0, r.right - r.left, r.bottom - r.top);
			if (getBackgroundImage() == null) {
				// With an opaque background and no image, the offscreen bitmap is reallocated at
				// the view's right and bottom edges on every draw.
				if (Color.alpha(getBackgroundColor()) >= 255) {
					newImage(r.right, r.bottom);
				}

				paint.setColor(getBackgroundColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(rect, paint);
			}

			drawModel(canvas);
		} else {
			Rect r = getRect();
			Log.d(TAG, "mysize : " + r.right + ", " + r.bottom);
			Rect ncr = new Rect(0, 0, r.right - r.left, r.bottom - r.top);
			
			this.canvas.clipRect(ncr);
			
			if (getBackgroundImage() == null) {
				if (Color.alpha(getBackgroundColor()) >= 255) {
					newImage(r.right, r.bottom);
				}

				paint.setColor(getBackgroundColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(ncr, paint);
			}

			drawModel(this.canvas);
			
			if (viewTransparency != -1) {
				int alpha = viewTransparency;
				// Only the low 8 bits count; they become the alpha byte. DST_IN keeps each pixel
				// scaled by that alpha, so 128 roughly halves the opacity.
				alpha &= 0x000000FF;
				alpha = (alpha << 24);
				
				this.canvas.drawColor(alpha, PorterDuff.Mode.DST_IN);
			}
			
			// The offscreen bitmap is drawn over the background already painted on the system
			// canvas.
			canvas.drawBitmap(bitmap, 0, 0, null);
			
		}

		super.onDraw(canvas);
	}

	private final void drawModel(Canvas canvas) {
		Rect r = getRect();
		Log.d(TAG, "mysize : " + r.right + ", " + r.bottom);
		if(r.right - r.left > 0 && r.bottom - r.top > 0) {
			if(getBackgroundImage() != null) {
				Rect rect;
				// The background image is stretched to the current clip bounds, not to the view
				// rectangle.
				rect = canvas.getClipBounds();
				canvas.drawBitmap(this.backgroundImage, null, rect, null);
			}
			getGraphicModel().draw(canvas, this);
		}
	}
	
	/**
	 * This method can be redefined in an inheriting class in order to create a custom background when the canvas associated 
	 * to this view needs to be erased.
     * @param canvas 배경을 그릴 캔버스
	 * @param p 배경을 그릴 때 사용할 페인트
	 */
	public void paintBackground(Canvas canvas, Paint p)
	{
		p.setColor(getBackgroundColor());
		p.setStyle(Paint.Style.FILL);
		Rect r = getRect();
		canvas.drawRect(0, 0, r.right, r.bottom, p);
	}
	
	public final Bitmap getBackgroundImage() {
		return backgroundImage;
	}
	
	public final void setBackgroundImage(Bitmap image) {
		backgroundImage = image;
	}
	
	public final void setBackgroundImage(Resources r, int id) {
		// Resource ids are positive; 0 or a negative id clears the image.
		if (id > 0)
			backgroundImage = BitmapFactory.decodeResource(r, id);
		else
			backgroundImage = null;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}
	
	/**
	 * 이 메소드는 `applyTransform` 내부 메소드에 대한 내장 메소드(inline method)입니다.
	 * 이 메소드는 변환을 변환기 끝에 추가하도록 요청합니다.
	 * @param transform2d 적용될 변환
	 */
	public final void addTransformer(Transform2D transform2d) {
		applyTransform(transform2d, true);
	}
	
	/**
	 * compose appends the new transform to the current one. Listeners hear about it only when flag
	 * is true and the verified result differs from before.
	 */
	private final void applyTransform(Transform2D transform2d, boolean flag) {
		if(transform2d != null) {
			Transform2D old = getTransformer();
			transformer.compose(transform2d);
			verifyTransformer();
			if(flag && !getTransformer().equals(old))
				transformerChanged(getTransformer(), old);
		}
	}
	
	protected void transformerChanged(Transform2D newTransformer, Transform2D oldTransformer) {
		if(transformerListeners != null) {
			TransformerListener transformerlistener;
			// The for-update clause calls the listener after the body runs, so the event fields
			// are filled first. The same event object is reused for every listener and every
			// change, so a listener must copy oldTransformer and newTransformer rather than keep
			// the event.
			for(Iterator iterator = transformerListeners.iterator(); iterator.hasNext(); transformerlistener.transformerChanged(transformerEvent)) {
				transformerlistener = (TransformerListener)iterator.next();
				transformerEvent.oldTransformer = oldTransformer;
				transformerEvent.newTransformer = newTransformer;
			}

			return;
		} else {
			return;
		}
	}
	
	public final void removeControllerListener(ControllerListener controllerlistener) {
		if(controllerListeners == null) {
			return;
		} else {
			controllerListeners.remove(controllerlistener);
			if(controllerListeners.size() == 0)
				controllerListeners = null;
			return;
		}
	}
	
	public synchronized GraphicViewController removeController() {
		GraphicViewController graphicviewcontroller = getController();
		// An empty stack returns null and sends no event. Otherwise the top controller is popped
		// and released before listeners learn the new top.
		if(controllerStack.size() == 0) {
			graphicviewcontroller = null;
		} else {
			controllerStack.remove(controllerStack.size() - 1);
			graphicviewcontroller.controllerReleased();
			controllerChanged(getController(), graphicviewcontroller);
		}
		return graphicviewcontroller;
	}

	protected void controllerChanged(GraphicViewController newController, GraphicViewController oldController) {
		if(controllerListeners != null) {
			ControllerListener controllerlistener;
			// Same pattern as transformerChanged: the one controllerEvent is refilled, then handed
			// to each listener in turn.
			for(Iterator iterator = controllerListeners.iterator(); iterator.hasNext(); controllerlistener.controllerChanged(controllerEvent)) {
				controllerlistener = (ControllerListener)iterator.next();
				controllerEvent.oldController = oldController;
				controllerEvent.newController = newController;
			}

		}
	}
	
	public GraphicViewController getController() {
		return controllerStack.size() != 0 ? (GraphicViewController)controllerStack.get(controllerStack.size() - 1) : null;
	}
	
	public synchronized void setController(GraphicViewController graphicviewcontroller) {
		// A controller already attached to a view is ignored, so one controller never sits on two
		// stacks.
		if(graphicviewcontroller.getGraphicView() != null) {
			return;
		} else {
			GraphicViewController oldController = getController();
			// The controller is registered before it is pushed, so its getGraphicView is set by
			// the time listeners see it.
			graphicviewcontroller.controllerRegistered(this);
			controllerStack.add(graphicviewcontroller);
			controllerChanged(graphicviewcontroller, oldController);
			return;
		}
	}
	
	@Override
	public final void snapToGrid(SimplePoint simplepoint) {
		if(gridSpace != null)
		{
			// Converts the point to model coordinates, snaps it there, then converts back, so the
			// grid is in model units. The point is changed in place.
			transformer.inverse(simplepoint);
			gridSpace.snap(simplepoint);
			transformer.apply(simplepoint);
		}
	}
	
	public synchronized void setController(GraphicViewController graphicviewcontroller, MotionEvent motionevent) {
		if(graphicviewcontroller.getGraphicView() != null) {
			Log.d(TAG, "GraphicView.setController : controller already registered.");
			return;
		} else {
			GraphicViewController oldController = getController();
			graphicviewcontroller.controllerRegistered(this);
			controllerStack.add(graphicviewcontroller);
			controllerChanged(graphicviewcontroller, oldController);
			// Lets the event that triggered the switch be replayed right away.
			if(motionevent != null)
				onTouch(this, motionevent);
			return;
		}
	}

	public void verifyTransformer() {
		// Rounds only the translation down to whole pixels; the scale and shear terms keep their
		// values.
		transformer.setValues((int)Math.floor(transformer.getx0()), (int)Math.floor(transformer.gety0()));
		if(ratioFlag && transformer.getx11() != transformer.getx22()) {
			// Both diagonal scales become the smaller one, for example 2.5 and 3.0 become 2.5; the
			// shear terms are kept.
			float f = Math.min(transformer.getx11(), transformer.getx22());
			transformer.setValues(f, transformer.getx12(), transformer.getx21(), f);
		}
	}
	
	/**
	 * Touch 이벤트가 발생 시, GraphicViewController의 processMotionEvent() 메소드를 호출합니다.
	 * 컨트롤러가 없으면 그래픽 모델에 이벤트를 전달합니다.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d(TAG, "onTouch() called.");
		GraphicViewController controller = getController();
		if (controller != null) {
			controller.processMotionEvent(event);
		} else {
			getGraphicModel().processEvent(event, this);
		}
		
		// Always consumes the touch, so parent views never receive it.
		return true;
	}	

}
