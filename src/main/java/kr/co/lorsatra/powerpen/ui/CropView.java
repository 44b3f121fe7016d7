/*
 * Shows a movable crop frame made of a mover layout and eight edge and corner handle images. Each
 * handle is tagged with an int constant, so a shared touch handler can tell which one was grabbed
 * by reading getTag. Construction inflates the crop_view layout and wires the handles. When the
 * layout contains a PowerpenDraw, it is set up with the last saved pen colors and thickness, put
 * in crop-view mode and given a page. The stroke and map getters delegate to that draw view, so
 * they need it present and not yet destroyed.
 */
package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lorsatra.inkcanvas.DrawableCollection;
import kr.co.lorsatra.inkcanvas.PowerpenDrawDTO;
import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.v99.R;

// 잘라내기(cropview)

public class CropView extends LinearLayout
{
	private static final String TAG = "CropView";
	public static final int MIN_WIDTH = 20;
	public static final int MIN_HEIGHT = 20;
	// instance member variable ---------------------------------------------------------------------------------
	private Context mContext;
	@SuppressWarnings("unused")
	private View mView;

	// Powerpen Application
	public PowerPen mPowerPen;

	// 자식 뷰
	public LinearLayout mLayout_move;
	public ImageView mImgview_left;
	public ImageView mImgview_right;
	public ImageView mImgview_top;
	public ImageView mImgview_bottom;
	/**
	 * Edge handles use tags 0 to 3 and corner handles use 4 to 7, so a tag of 4 or more identifies
	 * a corner drag.
	 */
	public final static int LEFT = 0;
	public final static int RIGHT = 1;
	public final static int TOP = 2;
	public final static int BOTTOM = 3;
	public ImageView mImgview_lt;
	public ImageView mImgview_rt;
	public ImageView mImgview_lb;
	public ImageView mImgview_rb;
	public final static int LT = 4;
	public final static int RT = 5;
	public final static int LB = 6;
	public final static int RB = 7;
	
	//Draw
	private PowerpenDraw mDraw;
	
	
	
	

	// constructor ----------------------------------------------------------------------------------------------
	public CropView(Context context) {
		super(context);
		init(context);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// implement methods ----------------------------------------------------------------------------------------

	public void initValues() {

	}

	public void init(Context context) {
		mContext = context;

		initValues();

		// Powerpen Application
		mPowerPen = (PowerPen) mContext.getApplicationContext();

		// build view
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.crop_view, this);

		// 자식 뷰
		mLayout_move = (LinearLayout) mView.findViewById(R.id.cropview_move);
		
		mImgview_left = (ImageView)mView.findViewById(R.id.cropview_left);
		mImgview_left.setTag(LEFT);
		
		mImgview_right = (ImageView)mView.findViewById(R.id.cropview_right);
		mImgview_right.setTag(RIGHT);
		
		mImgview_top = (ImageView)mView.findViewById(R.id.cropview_top);
		mImgview_top.setTag(TOP);
		
		mImgview_bottom = (ImageView)mView.findViewById(R.id.cropview_bottom);
		mImgview_bottom.setTag(BOTTOM);
		
		mImgview_lt = (ImageView)mView.findViewById(R.id.cropview_lt);
		mImgview_lt.setTag(LT);
		
		mImgview_rt = (ImageView)mView.findViewById(R.id.cropview_rt);
		mImgview_rt.setTag(RT);
		
		mImgview_lb = (ImageView)mView.findViewById(R.id.cropview_lb);
		mImgview_lb.setTag(LB);
		
		mImgview_rb = (ImageView)mView.findViewById(R.id.cropview_rb);
		mImgview_rb.setTag(RB);
		
		// Null when the layout has no cropview_draw view; setup is then skipped, and the
		// delegating getters below would throw NullPointerException.
		mDraw = (PowerpenDraw)findViewById(R.id.cropview_draw);
		if(mDraw != null)
		{
			int nNormalPenColor = getResources().getColor(R.color.darkblue);
			int nHighlightPenColor = getResources().getColor(R.color.darkblue);
			int nPenThickness = 3;
			
			// Colors and the thickness index come from the private PrefName store, falling back to
			// dark blue and the default index when nothing has been saved.
			SharedPreferences Prefs = mContext.getSharedPreferences("PrefName", Context.MODE_PRIVATE);

			nNormalPenColor = Prefs.getInt("LATEST_NPEN_COLOR", nNormalPenColor);
			// The saved value is an index into the application's thickness table, not a width. For
			// example, a stored index of 2 yields nPen_line_thicks[2]; an index outside the table
			// throws ArrayIndexOutOfBoundsException.
			nPenThickness = mPowerPen.nPen_line_thicks[Prefs.getInt("LATEST_PEN_THICK_IDX3", PowerPen.LATEST_PEN_THICK_IDX3_DEF)];
			
			// Unless the highlight color is kept separately, the highlight pen reuses the saved
			// normal color. For example, with keeping off and a saved normal color N, both pens
			// draw in N.
			if(mPowerPen.bKeep_highlight_color)
				nHighlightPenColor = Prefs.getInt("LATEST_HPEN_COLOR", nHighlightPenColor);
			else
				nHighlightPenColor = Prefs.getInt("LATEST_NPEN_COLOR", nNormalPenColor);
			
			// A free-line pen in crop-view mode. A page is then added before any
			// stroke info arrives.
			mDraw.setInit(PowerPen.PEN_REGULAR, PowerPen.LINE_FREE, nNormalPenColor, nHighlightPenColor, nPenThickness, getResources().getColor(R.color.transparent));
			mDraw.setMode(PowerPen.MODE_CROP_VIEW);
			mDraw.addPage();
		}
		
		
		
	}

	public void destroy() {
		
		// Releasing and nulling the draw view makes repeated destroy calls harmless, but the
		// delegating getters become unusable afterwards.
		if(mDraw != null)
		{
			mDraw.destroy();
			mDraw = null;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Hiding uses GONE, so the frame also gives up its layout space; isShow treats INVISIBLE as
	 * hidden as well.
	 */
	public void setShow(boolean bShow) {
		if (bShow)
			setVisibility(VISIBLE);
		else
			setVisibility(GONE);
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public LinearLayout getMover() {
		return mLayout_move;
	}
	
	public ImageView getMoveLeft(){
		return mImgview_left;
	}
	
	public ImageView getMoveRight(){
		return mImgview_right;
	}
	
	public ImageView getMoveTop(){
		return mImgview_top;
	}
	
	public ImageView getMoveBottom(){
		return mImgview_bottom;
	}
	
	public ImageView getMoveLT(){
		return mImgview_lt;
	}
	
	public ImageView getMoveRT(){
		return mImgview_rt;
	}
	
	public ImageView getMoveLB(){
		return mImgview_lb;
	}
	
	public ImageView getMoveRB(){
		return mImgview_rb;
	}
	
	public PowerpenDraw getDraw()
	{
		return mDraw;
	}
	
	/**
	 * The draw view's map is passed through as a raw HashMap, so callers must cast its keys and
	 * values.
	 */
	public HashMap getPathRegionMap() {
		return mDraw.getPathRegionMap();
	}

	public DrawableCollection getPoints() {
		return mDraw.getPoints();
	}

	public HashMap getPathPointsMap() {
		return mDraw.getPathPoinsMap();
	}

	public void addStrokeInfo(PowerpenDrawDTO.Draw vDraw, ArrayList<PointF> vArrPoints, RectF vPathRegion)
	{
		mDraw.addStrokeInfo(vDraw , vArrPoints, vPathRegion);
	}
	
	public PowerpenDrawDTO getDrawDTO(){
		return mDraw.getDrawDTO();
	}

	public int getMarginTop() {
		// Margins are read as FrameLayout.LayoutParams, so this view must sit in a FrameLayout;
		// otherwise the cast throws ClassCastException.
		FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) this.getLayoutParams();
		return lps.topMargin;
	}
	

	public int getMarginLeft() {
		FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) this.getLayoutParams();
		return lps.leftMargin;
	}
}
