/*
 * Builds a dockable whiteboard panel by inflating the screen_board layout into this view, with
 * seven coloured tabs that each map to a page of the same index in a PowerpenDraw canvas, plus a
 * tool column for pen thickness, pen colour, stroke erase, full erase and a background image. Tab
 * clicks go through selectTab, which saves the outgoing page, moves the canvas to the new page,
 * and restyles the tool column, colour swatch, thickness spot and page background. setLocation
 * rearranges the move block, tabs, tools and canvas for left or right docking. The move, exit and
 * tab views are exposed by getters; the move and exit buttons get no click listener here.
 */
package kr.co.lorsatra.powerpen.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.lorsatra.inkcanvas.ColorPickerDialog;
import kr.co.lorsatra.inkcanvas.OnSelectedColorListener;
import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

public class ScreenBoard extends LinearLayout {

	private static final String TAG = "ScreenBoard";

	/**
	 * The index in this array is the tab index. It also indexes the canvas page, the two
	 * background arrays, PowerPen.SCREENBOARD_TOOLS_BG and mPowerPen.sScreen_board_bgs, so all of
	 * these must stay in the same order.
	 */
	private static final int[] RESID_TABS = { R.id.screenBoard_tab_1, R.id.screenBoard_tab_2, R.id.screenBoard_tab_3, R.id.screenBoard_tab_4,
			R.id.screenBoard_tab_5, R.id.screenBoard_tab_6, R.id.screenBoard_tab_7 };

	/**
	 * The left-docked tab backgrounds are in the same colour order as RESID_TABS. setLocation
	 * loops over this array's own length while indexing mImgviewTabs, so it must not hold more
	 * entries than RESID_TABS.
	 */
	private static final int[] RESID_TAB_BG_LEFT = { R.drawable.screenboard_tab_red_l, R.drawable.screenboard_tab_orange_l,
			R.drawable.screenboard_tab_yellow_l, R.drawable.screenboard_tab_green_l, R.drawable.screenboard_tab_blue_l,
			R.drawable.screenboard_tab_cobaltblue_l, R.drawable.screenboard_tab_purple_l };

	private static final int[] RESID_TAB_BG_RIGHT = { R.drawable.screenboard_tab_red, R.drawable.screenboard_tab_orange,
			R.drawable.screenboard_tab_yellow, R.drawable.screenboard_tab_green, R.drawable.screenboard_tab_blue, R.drawable.screenboard_tab_cobaltblue,
			R.drawable.screenboard_tab_purple };

	/**
	 * This flag is true only while init runs. It is set just before init's setup and cleared as
	 * init's last step, so it stays true if init throws part way.
	 */
	public static boolean isScreenBoardInit = false;
	
	/**
	 * These are the values mLocation takes, and the tags set on the move-left and move-right
	 * buttons.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private Context mContext;
	private View mView;

	public PowerPen mPowerPen;

	/**
	 * Index of the shown tab and canvas page, from 0 to 6.
	 */
	private int mPosition;
	/**
	 * Current stroke width. The plus and minus buttons keep it within 1 to 99, and it is reset to
	 * the default on every tab selection.
	 */
	private int mPenThick;
	private int mLocation;
	private boolean mIsLeft;
	/**
	 * Only stored and returned here; it defaults to a third of the screen width.
	 */
	private int mPullWidth;

	private LinearLayout mLayoutTabs;
	private LinearLayout mLayoutTools;
	private ImageView[] mImgviewTabs;
	private ImageView mImgview_thick_minus;
	private ImageView mImgview_thick_spot;
	private ImageView mImgview_thick_plus;
	private ImageView mImgview_pen;
	private ImageView mImgview_pen_color;
	private View mView_pen_color;
	private ImageView mImgview_all_erase;
	private ImageView mImgview_stroke_erase;
	private ImageView mImgview_setBg;

	private ImageView mImgview_move_left;
	private ImageView mImgview_move_right;
	private ImageView mImgview_exit;

	private RelativeLayout mLayoutMove;
	public PowerpenDraw mDraw;

	public ScreenBoard(Context context) {
		super(context);
		init(context);
	}

	public ScreenBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Resets to tab 0 docked on the right. mIsLeft is kept apart from mLocation, and setLocation
	 * does not update it.
	 */
	public void initValues() {
		mPosition = 0;
		mPenThick = PowerPen.SCREENBOARD_PEN_THICK;
		mLocation = RIGHT;
		mIsLeft = false;
		mPullWidth = getPullWidthDef();
	}

	public void init(Context context) {

		mContext = context;

		// mContext is assigned first because getPullWidthDef, called from initValues, reads it.
		initValues();
		
		isScreenBoardInit = true;

		// The cast requires the application object to be a PowerPen, or it throws
		// ClassCastException.
		mPowerPen = (PowerPen) mContext.getApplicationContext();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because this view is passed as the root, the layout's children are attached here and
		// mView is this view, so later lookups search this panel.
		mView = inflater.inflate(R.layout.screen_board, this);

		mLayoutMove = (RelativeLayout) mView.findViewById(R.id.screenBoard_layout_move);

		mLayoutTabs = (LinearLayout) mView.findViewById(R.id.screenBoard_layout_tabs);
		mImgviewTabs = new ImageView[RESID_TABS.length];
		for (int i = 0; i < RESID_TABS.length; i++) {
			mImgviewTabs[i] = (ImageView) mView.findViewById(RESID_TABS[i]);
			mImgviewTabs[i].setOnClickListener(onClick_tabs);
			mImgviewTabs[i].setTag(i);
		}

		mLayoutTools = (LinearLayout) mView.findViewById(R.id.screenBoard_layout_tools);
		setToolsBackground(getResources().getColor(PowerPen.SCREENBOARD_TOOLS_BG[mPosition]));

		mImgview_thick_minus = (ImageView) mView.findViewById(R.id.screenBoard_button_thick_minus);
		mImgview_thick_minus.setOnClickListener(onClick_button);
		mImgview_thick_spot = (ImageView) mView.findViewById(R.id.screenBoard_button_thick_spot);
		mImgview_thick_plus = (ImageView) mView.findViewById(R.id.screenBoard_button_thick_plus);
		mImgview_thick_plus.setOnClickListener(onClick_button);

		mImgview_pen = (ImageView) mView.findViewById(R.id.screenBoard_pen);
		mImgview_pen.setOnClickListener(onClick_button);
		mImgview_pen_color = (ImageView) mView.findViewById(R.id.screenBoard_pen_color);
		mImgview_pen_color.setOnClickListener(onClick_button);
		mView_pen_color = mView.findViewById(R.id.screenBoard_pen_color_view);
		mView_pen_color.setBackgroundColor(getResources().getColor(R.color.darkblue));
		mImgview_stroke_erase = (ImageView) mView.findViewById(R.id.screenBoard_stroke_erase);
		mImgview_stroke_erase.setOnClickListener(onClick_button);

		mImgview_all_erase = (ImageView) mView.findViewById(R.id.screenBoard_all_erase);
		mImgview_all_erase.setOnClickListener(onClick_button);

		mImgview_setBg = (ImageView) mView.findViewById(R.id.screenBoard_setbg);
		mImgview_setBg.setOnClickListener(onClick_button);

		mImgview_move_left = (ImageView) mView.findViewById(R.id.screenBoard_move_left);
		mImgview_move_left.setTag(LEFT);
		mImgview_move_right = (ImageView) mView.findViewById(R.id.screenBoard_move_right);
		mImgview_move_right.setTag(RIGHT);
		mImgview_exit = (ImageView) mView.findViewById(R.id.screenBoard_exit);

		// The canvas setup below runs only if the layout has the draw view, but selectTab,
		// setLocation and setDrawBackground use mDraw without a check.
		mDraw = (PowerpenDraw) findViewById(R.id.screenBoard_draw);
		if (mDraw != null) {
			mDraw.setInit(PowerPen.PEN_REGULAR, PowerPen.LINE_FREE, getResources().getColor(R.color.darkblue), getResources().getColor(R.color.darkblue),
					mPenThick, getResources().getColor(R.color.white));
			mDraw.setMode(PowerPen.MODE_SCREENBOARD);
			mDraw.setPenType(PowerPen.PEN_REGULAR);
			// one drawing page per tab
			for (int i = 0; i < RESID_TABS.length; i++) {
				mDraw.addPage();
				// A null path means the tab has no chosen background, so its page keeps the
				// settings from setInit.
				String bgPath = mPowerPen.sScreen_board_bgs[i];
				if (bgPath != null) {
					Bitmap bmp = Utils.getBitmap(mPowerPen.sScreen_board_bgs[i], Utils.getScreenSize(mContext)[0], Utils.getScreenSize(mContext)[1]);
					mDraw.setPageParam(i, bgPath, getResources().getColor(R.color.white), getResources().getColor(R.color.darkblue),
								getResources().getColor(R.color.darkblue));
					Utils.gcBitmap(bmp);
				}
			}
		}

		// mPosition is already 0 here, so selectTab skips replacePage and only shows page 0 and
		// applies its colours, thickness and background.
		selectTab(mPosition);

		// The starting tool state is pen selected and right docking highlighted, matching
		// initValues' RIGHT location.
		mImgview_pen.setSelected(true);
		mImgview_stroke_erase.setSelected(false);
		mImgview_move_left.setSelected(false);
		mImgview_move_right.setSelected(true);
		
		isScreenBoardInit = false;
	}

	/**
	 * After this call mDraw is null. The click handlers check for that and skip canvas calls.
	 */
	public void destroy() {
		if (mDraw != null) {
			mDraw.destroy();
			mDraw = null;
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	public boolean isLeft() {
		return mIsLeft;
	}

	public void setLeft(boolean value) {
		this.mIsLeft = value;
	}

	public int getLocation() {
		return mLocation;
	}

	/**
	 * Rebuilds the layout params for the current side. For example, with a screen width of 1080, a
	 * tab width of 60, an icon width of 80 and a margin of 10, a LEFT canvas is 1080 - 150 = 930
	 * wide with the move block to its right. Any value other than LEFT or RIGHT leaves param_draw
	 * null, so the canvas keeps its old params while the other three get rule-less params.
	 */
	public void setLocation(int i) {
		this.mLocation = i;

		int pos[] = Utils.getScreenSize(mContext);
		int drawbg_margin = (int) mContext.getResources().getDimension(R.dimen.ScreenBoard_draw_bg_margin);
		int tab_width = (int) mContext.getResources().getDimension(R.dimen.ScreenBoard_Tab_width);
		int icon_width = (int) mContext.getResources().getDimension(R.dimen.ScreenBoard_icon_width);

		// The move block is exactly as wide as one tab strip plus one tool column.
		RelativeLayout.LayoutParams param_move = new RelativeLayout.LayoutParams(tab_width + icon_width, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams param_draw = null;
		RelativeLayout.LayoutParams param_tabs = new RelativeLayout.LayoutParams(tab_width, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams param_tools = new RelativeLayout.LayoutParams(icon_width, RelativeLayout.LayoutParams.MATCH_PARENT);

		switch (mLocation) {
		case LEFT:
			// The left canvas needs an explicit width so the move block placed RIGHT_OF it still
			// fits on screen. Only one margin is subtracted because the right margin is 0.
			param_draw = new RelativeLayout.LayoutParams(pos[0] - (tab_width + icon_width + drawbg_margin), RelativeLayout.LayoutParams.MATCH_PARENT);
			param_draw.addRule(RelativeLayout.ALIGN_LEFT);
			param_draw.setMargins(drawbg_margin, drawbg_margin, 0, drawbg_margin);

			param_move.addRule(RelativeLayout.RIGHT_OF, R.id.screenBoard_draw);

			param_tools.addRule(RelativeLayout.ALIGN_LEFT);

			// On the left side the order from the edge is tools then tabs; the RIGHT case reverses
			// it so the tabs always face the screen edge away from the canvas.
			param_tabs.addRule(RelativeLayout.RIGHT_OF, R.id.screenBoard_layout_tools);
			for (int k = 0; k < RESID_TAB_BG_LEFT.length; k++) {
				mImgviewTabs[k].setBackgroundResource(RESID_TAB_BG_LEFT[k]);
			}

			mImgview_move_left.setSelected(true);
			mImgview_move_right.setSelected(false);
			break;
		case RIGHT:
			param_move.addRule(RelativeLayout.ALIGN_LEFT);
			param_tabs.addRule(RelativeLayout.ALIGN_LEFT);

			param_tools.addRule(RelativeLayout.RIGHT_OF, R.id.screenBoard_layout_tabs);

			// The right canvas fills whatever is left to the right of the move block, with no
			// right-hand margin from the block.
			param_draw = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			param_draw.addRule(RelativeLayout.RIGHT_OF, R.id.screenBoard_layout_move);
			param_draw.setMargins(0, drawbg_margin, drawbg_margin, drawbg_margin);
			for (int k = 0; k < RESID_TAB_BG_RIGHT.length; k++) {
				mImgviewTabs[k].setBackgroundResource(RESID_TAB_BG_RIGHT[k]);
			}

			mImgview_move_left.setSelected(false);
			mImgview_move_right.setSelected(true);
			break;
		}

		mLayoutMove.setLayoutParams(param_move);

		mLayoutTabs.setLayoutParams(param_tabs);
		mLayoutTabs.setGravity(Gravity.CENTER_VERTICAL);

		mLayoutTools.setLayoutParams(param_tools);

		if (param_draw != null) {
			mDraw.setLayoutParams(param_draw);
		}
	}

	public RelativeLayout getMover() {
		return mLayoutMove;
	}

	public int getTabsCount() {
		return RESID_TABS.length;
	}

	public ImageView[] getTabs() {
		return mImgviewTabs;
	}

	public ImageView getMoveLeft() {
		return mImgview_move_left;
	}

	public ImageView getMoveRight() {
		return mImgview_move_right;
	}

	public ImageView getExit() {
		return mImgview_exit;
	}

	/**
	 * Returns screen width / 3, for example 1080 / 3 = 360. If the screen size lookup throws, it
	 * logs the error and falls back to 600.
	 */
	public int getPullWidthDef() {
		int width = 600;
		try {
			width = Utils.getScreenSize(mContext)[0] / 3;
		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}

		return width;
	}
	
	public int getPullWidth() {
		return mPullWidth;
	}

	public void setPullWidth(int mPullWidth) {
		this.mPullWidth = mPullWidth;
	}

	private OnClickListener onClick_tabs = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// init tagged each tab with its boxed index, so the cast gives back the tab number.
			selectTab((Integer) view.getTag());
		}
	};

	/**
	 * Order matters here: replacePage must get the old mPosition before it is overwritten, and
	 * movePage runs only after. Clicking the current tab skips the save but still reapplies the
	 * styling and resets the thickness.
	 */
	private void selectTab(int position) {

		if (mPosition != position) {
			mDraw.replacePage(mPosition);
		}
		mPosition = position;

		unselectAllTabs();
		mImgviewTabs[mPosition].setSelected(true);

		setToolsBackground(getResources().getColor(PowerPen.SCREENBOARD_TOOLS_BG[mPosition]));

		// The thickness and its spot preview return to the default on every tab change, including
		// a click on the current tab.
		mPenThick = PowerPen.SCREENBOARD_PEN_THICK;
		calSpot(mPenThick);

		if (mDraw != null) {
			mDraw.movePage(mPosition);
			// The swatch shows the pen colour stored for the newly shown page.
			mView_pen_color.setBackgroundColor(mDraw.getPenColor(mPosition));
		}

		setDrawBackground(mPosition);
	}

	private void unselectAllTabs() {
		for (int i = 0; i < RESID_TABS.length; i++) {
			mImgviewTabs[i].setSelected(false);
		}
	}

	private void setToolsBackground(int color) {
		mLayoutTools.setBackgroundColor(color);
	}

	private OnClickListener onClick_button = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.screenBoard_button_thick_minus:
				// The thickness is clamped at 1; the plus branch below clamps it at 99, and each
				// step is 1.
				if (mPenThick <= 1) {
					mPenThick = 1;
				} else {
					mPenThick--;
				}
				calSpot(mPenThick);
				if (mDraw != null) {
					mDraw.setStrokeWidth(mPenThick);
				}
				break;
			case R.id.screenBoard_button_thick_plus:
				if (mPenThick >= 99) {
					mPenThick = 99;
				} else {
					mPenThick++;
				}

				calSpot(mPenThick);

				if (mDraw != null) {
					mDraw.setStrokeWidth(mPenThick);
				}
				break;
			case R.id.screenBoard_pen:
				if (mDraw != null)
					mDraw.setDrawType(PowerPen.LINE_FREE);
				mImgview_pen.setSelected(true);
				mImgview_stroke_erase.setSelected(false);
				break;
			case R.id.screenBoard_pen_color:
				// The listener is set before show. A pick updates the swatch and the canvas pen
				// colour, then closes the dialog.
				ColorPickerDialog.getInstance(mContext).setOnSelectedColorListener(new OnSelectedColorListener() {
					@Override
					public void onSelectdColor(int color) {
						mView_pen_color.setBackgroundColor(color);
						if (mDraw != null)
							mDraw.setPenColor(color);
						ColorPickerDialog.getInstance(mContext).dismiss();
					}
				});
				ColorPickerDialog.getInstance(mContext).show();
				break;
			case R.id.screenBoard_stroke_erase:
				if (mDraw != null)
					mDraw.setDrawType(PowerPen.ERASER_STROKE);
				mImgview_pen.setSelected(false);
				mImgview_stroke_erase.setSelected(true);
				break;
			case R.id.screenBoard_all_erase:
				// clear the page, then go back to the pen
				if (mDraw != null) {
					mDraw.setDrawType(PowerPen.ERASER_WHOLE_AREA);
					mDraw.setDrawType(PowerPen.LINE_FREE);
				}
				// After a full erase, the pen button is highlighted again to match the LINE_FREE
				// mode set above.
				mImgview_pen.setSelected(true);
				mImgview_stroke_erase.setSelected(false);
				break;
			case R.id.screenBoard_setbg:
				// request code is offset by the current tab index
				Utils.actionIntentImage((Activity)mContext, PowerPen.SIDE_SCREEN_BOARD_SET_BG + mPosition);
				break;

			}
		}
	};

	/**
	 * The path may be null for a tab with no background. OutOfMemoryError is caught and printed so
	 * a large image does not crash the panel.
	 */
	public void setDrawBackground(int idx) {
		String path = mPowerPen.sScreen_board_bgs[idx];

		try {
			mDraw.setBgBitmapTest(path);
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The spot radius is thick / 2, kept between 2 and 35, and the view is twice the radius. For
	 * example, thick 1 gives radius 2 and a 4 by 4 spot, thick 9 gives radius 4 and an 8 by 8
	 * spot, and thick 99 gives 49, which is capped to 35 for a 70 by 70 spot.
	 */
	private void calSpot(int thick) {
		int spot = 2;

		if (thick > 2) {
			spot = thick / 2;
		}

		if (spot < 2) {
			spot = 2;
		}

		// the spot diameter is capped at 70
		if ((spot * 2) > 70) {
			spot = 35;
		}

		// The spot is centred in its FrameLayout parent, so it grows evenly around the middle.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(spot * 2, spot * 2);
		layoutParams.gravity = Gravity.CENTER;
		mImgview_thick_spot.setLayoutParams(layoutParams);
	}
}
