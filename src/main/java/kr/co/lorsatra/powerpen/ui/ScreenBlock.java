/*
 * A LinearLayout that inflates the screen_block layout into itself and hands out its move area,
 * four edge handles and exit button through getters. It attaches no listeners to these views, so
 * callers supply their behaviour. Each edge handle carries its side constant as its tag, so one
 * shared handler can tell the sides apart with getTag.
 */
package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.lorsatra.powerpen.v99.R;

public class ScreenBlock extends LinearLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "ScreenBlock";
	private Context mContext;

	public PowerPen mPowerPen;
	private View mView;
	
	public RelativeLayout mLayout_move;
	
	public ImageView mImgview_left;
	public ImageView mImgview_right;
	public ImageView mImgview_top;
	public ImageView mImgview_bottom;
	public ImageView mImgview_exit;
	
	public final static int MIN_WIDTH = 160;
	public final static int MIN_HEIGHT = 160;
	
	public void initValues() {
		
	}
	
	/**
	 * Stored as the edge handles' tags in init; getTag returns them boxed as Integer.
	 */
	public final static int LEFT = 0;
	public final static int RIGHT = 1;
	public final static int TOP = 2;
	public final static int BOTTOM = 3;
	
	/**
	 * Both constructors run init, so a block built in code and one inflated from XML are set up
	 * alike.
	 */
	public ScreenBlock(Context context) {
		super(context);
		init(context);
	}

	public ScreenBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private OnClickListener onClick_button = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
		}
	};
	

	public void init(Context context) {
		mContext = context;
		initValues();
		
		// Throws ClassCastException unless the app's Application class is PowerPen.
		mPowerPen = (PowerPen) mContext.getApplicationContext();
		
		// With this as root the layout is attached to this view, so inflate returns this block
		// itself and the lookups below search its new children.
		mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.screen_block, this);		
		
		mLayout_move = (RelativeLayout) mView.findViewById(R.id.screenblock_move);	
		
		mImgview_left = (ImageView) mView.findViewById(R.id.screenblock_left);
		mImgview_left.setTag(LEFT);
		mImgview_right = (ImageView) mView.findViewById(R.id.screenblock_right);
		mImgview_right.setTag(RIGHT);
		mImgview_top = (ImageView) mView.findViewById(R.id.screenblock_top);
		mImgview_top.setTag(TOP);
		mImgview_bottom = (ImageView) mView.findViewById(R.id.screenblock_bottom);
		mImgview_bottom.setTag(BOTTOM);
		mImgview_exit = (ImageView) mView.findViewById(R.id.screenblock_exit);

	}
	
	public void destroy() {

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	public RelativeLayout getMover() {
		return mLayout_move;
	}
	
	public ImageView getMoveLeft() {
		return mImgview_left;
	}
	
	public ImageView getMoveRight() {
		return mImgview_right;
	}
	
	public ImageView getMoveTop() {
		return mImgview_top;
	}
	
	public ImageView getMoveBottom() {
		return mImgview_bottom;
	}
	
	public ImageView getExit() {
		return mImgview_exit;
	}
		
}
