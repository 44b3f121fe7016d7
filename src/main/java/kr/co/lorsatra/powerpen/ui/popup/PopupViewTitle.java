/*
 * A popup title bar that inflates its layout into itself and shows one of three control groups
 * depending on the mode: a collapsed bar, a move/zoom group or a draw group. Every wired button
 * goes through the single shared onClick handler. That handler either changes the mode through
 * showSubFunction, steps the pen thickness and resizes the spot through calSpot, or passes
 * erase-all and colour picks to the item listener. Both listeners receive mTag, so callers set it
 * with setTitleTag to tell several popups apart. The cancel, zoom and page buttons are only
 * exposed through getters, and their clicks are handled by the caller.
 */
package kr.co.lorsatra.powerpen.ui.popup;

import android.content.Context;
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
import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.v99.R;

public class PopupViewTitle extends RelativeLayout {
	private static final String		TAG				= "PopupViewTitle";

	/**
	 * Called from every showSubFunction call, even when the mode did not change, with the current
	 * tag and the new mode.
	 */
	static public interface OnTitleChangedListener {
		public void onModeChanged(int tag, int type);
	}

	/**
	 * onPenThickChanged comes from calSpot with the already clamped thickness, and
	 * onPenColorChanged comes after a colour is picked in the dialog.
	 */
	static public interface OnTitleItemChangedListener {
		public void onEraseAll(int tag);

		public void onPenColorChanged(int tag, int value);

		public void onPenThickChanged(int tag, int value);
	}

	private Context					mContext		= null;

	/**
	 * The thickness buttons keep this within 1 to 99, and calSpot derives the size of the spot
	 * image from it.
	 */
	public int						mPenThick		= PowerPen.POPUP_PEN_THICK;				// 1 ~ 99
	/**
	 * Only stored here; its sole effect is the alpha of the two zoom buttons.
	 */
	private int						mZoom;
	private int						mMode;
	/**
	 * Sent with every listener callback; it stays 0 until setTitleTag is called.
	 */
	private int						mTag;

	private ImageView				mImgview_open;
	private RelativeLayout			mLayout_layout;
	private ImageView				mImgview_cancel;
	private LinearLayout			mLayout_layout_page_navi;
	private ImageView				mImgview_page_prev;
	private ImageView				mImgview_page_next;
	private LinearLayout			mLayout_layout_move_open;
	private ImageView				mImgview_zoom_minus;
	private ImageView				mImgview_zoom_plus;
	private ImageView				mImgview_draw;
	private ImageView				mImgview_move_close;
	private LinearLayout			mLayout_layout_draw_open;
	private ImageView				mImgview_thick_minus;
	private ImageView				mImgview_thick_spot;
	private ImageView				mImgview_thick_plus;
	private ImageView				mImgview_eraseAll;
	private ImageView				mImgview_penColor;
	private View					mView_penColor;
	private ImageView				mImgview_move;
	private ImageView				mImgview_draw_close;

	private OnTitleChangedListener	mListener;
	private OnTitleItemChangedListener mItemListener;

	public void setOnTitleChangedListener(OnTitleChangedListener listener) {
		mListener = listener;
	}

	public void setOnTitleItemChangedListener(OnTitleItemChangedListener listener) {
		mItemListener = listener;
	}

	private ImageView	mImgview_move_ex;
	private ImageView	mImgview_draw_ex;

	private View		mView				= null;

	public PopupViewTitle(Context context) {
		super(context);
		init(context);
	}

	public PopupViewTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * init runs inside the constructor, before any listener can be set, so the mode and thickness
	 * events it fires reach no one.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout and returns this, so view, mView and
		// this.findViewById all search the same tree.
		mView = inflater.inflate(R.layout.popup_view_title, this);

		// initControls must run before showSubFunction and calSpot, because both of them touch the
		// views it looks up.
		initValues();
		initControls(mView);

		// initValues set MOVE_CLOSE, which falls to the default branch, so the bar starts with
		// only the open and move_ex buttons visible.
		showSubFunction(mMode);
		setZoomLevel(PopupViewManager.ZOOM_IN);

		calSpot(mPenThick);
	}

	private void initValues() {
		mMode = PopupViewManager.POPUP_MODE_MOVE_CLOSE;
		mPenThick = PowerPen.POPUP_PEN_THICK;
	}

	private void initControls(View view) {
		mLayout_layout = (RelativeLayout) view.findViewById(R.id.popup_title_layout);

		mImgview_cancel = (ImageView) view.findViewById(R.id.popup_title_button_cancel);

		mLayout_layout_page_navi = (LinearLayout) findViewById(R.id.popup_title_func_page_navi);
		// Stays hidden until the caller calls showPageNavi.
		mLayout_layout_page_navi.setVisibility(View.GONE);
		mImgview_page_prev = (ImageView) view.findViewById(R.id.popup_title_button_page_prev);
		mImgview_page_next = (ImageView) view.findViewById(R.id.popup_title_button_page_next);

		mLayout_layout_move_open = (LinearLayout) findViewById(R.id.popup_title_func_move_open);

		// No click listener is set on the zoom buttons here; the caller attaches one through the
		// getters.
		mImgview_zoom_minus = (ImageView) view.findViewById(R.id.popup_title_button_zoom_minus);
		mImgview_zoom_plus = (ImageView) view.findViewById(R.id.popup_title_button_zoom_plus);

		mImgview_draw = (ImageView) view.findViewById(R.id.popup_title_button_draw);
		mImgview_draw.setOnClickListener(onClick);

		mImgview_move_close = (ImageView) view.findViewById(R.id.popup_title_button_move_close);
		mImgview_move_close.setOnClickListener(onClick);

		mLayout_layout_draw_open = (LinearLayout) findViewById(R.id.popup_title_func_draw_open);

		mImgview_thick_minus = (ImageView) mView.findViewById(R.id.popup_title_button_thick_minus);
		mImgview_thick_minus.setOnClickListener(onClick);
		mImgview_thick_spot = (ImageView) mView.findViewById(R.id.popup_title_button_thick_spot);
		mImgview_thick_plus = (ImageView) mView.findViewById(R.id.popup_title_button_thick_plus);
		mImgview_thick_plus.setOnClickListener(onClick);
		mImgview_eraseAll = (ImageView) mView.findViewById(R.id.popup_title_button_eraser_all);
		mImgview_eraseAll.setOnClickListener(onClick);
		mImgview_penColor = (ImageView) mView.findViewById(R.id.popup_title_button_color_picker);
		mImgview_penColor.setOnClickListener(onClick);
		mView_penColor = mView.findViewById(R.id.popup_title_color_view);

		mImgview_move = (ImageView) view.findViewById(R.id.popup_title_button_move);
		mImgview_move.setOnClickListener(onClick);
		mImgview_draw_close = (ImageView) view.findViewById(R.id.popup_title_button_draw_close);
		mImgview_draw_close.setOnClickListener(onClick);

		mImgview_open = (ImageView) view.findViewById(R.id.popup_title_button_open);
		mImgview_open.setOnClickListener(onClick);

		mImgview_draw_ex = (ImageView) view.findViewById(R.id.popup_title_button_draw_ex);
		mImgview_draw_ex.setOnClickListener(onClick);
		mImgview_move_ex = (ImageView) view.findViewById(R.id.popup_title_button_move_ex);
		mImgview_move_ex.setOnClickListener(onClick);
	}

	public void destroy() {

	}

	public int getMode() {
		return mMode;
	}

	/**
	 * Stamps the tag onto the views whose clicks may be handled outside, so an outside handler can
	 * read getTag to find the popup; the internal handler reads mTag directly.
	 */
	public void setTitleTag(int tag) {
		mTag = tag;

		mImgview_cancel.setTag(mTag);
		mImgview_zoom_minus.setTag(mTag);
		mImgview_zoom_plus.setTag(mTag);
		mImgview_page_prev.setTag(mTag);
		mImgview_page_next.setTag(mTag);

		mImgview_eraseAll.setTag(mTag);
		mImgview_penColor.setTag(mTag);
		mView_penColor.setTag(mTag);
	}

	/**
	 * The parameter is ignored; the stored tag is returned.
	 */
	public int getTitleTag(int tag) {
		return mTag;
	}

	public RelativeLayout getTitleView() {
		return mLayout_layout;
	}

	public ImageView getCancelButton() {
		return mImgview_cancel;
	}

	public ImageView getZoomMinusButton() {
		return mImgview_zoom_minus;
	}

	public ImageView getZoomPlusButton() {
		return mImgview_zoom_plus;
	}

	public LinearLayout getPageNaviView() {
		return mLayout_layout_page_navi;
	}

	public ImageView getPagePrevButton() {
		return mImgview_page_prev;
	}

	public ImageView getPageNextButton() {
		return mImgview_page_next;
	}

	public ImageView getEraseAllButton() {
		return mImgview_eraseAll;
	}

	public ImageView getPenColorButton() {
		return mImgview_penColor;
	}

	public View getPenColorView() {
		return mView_penColor;
	}

	/**
	 * The spot size is thick/2, floored at 2, doubled and capped at 70 px. For thick 1 or 5 this
	 * gives 2, then 4 px; thick 10 gives 5, then 10 px; thick 99 gives 49, then 98, capped to 70.
	 */
	private void calSpot(int thick) {
		int d = 2;
		if (thick > 2) d = thick / 2;
		if (d < 2) d = 2;

		d *= 2;
		if (d > 70) d = 70;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(d, d);
		params.gravity = Gravity.CENTER;
		mImgview_thick_spot.setLayoutParams(params);

		// Notifies the listener with the thickness value itself, not with the pixel size.
		if (mItemListener != null) {
			mItemListener.onPenThickChanged(mTag, thick);
		}
	}

	/**
	 * Only ZOOM_OUT dims the plus button; any other value is shown as zoomed in, with the minus
	 * button dimmed.
	 */
	public void setZoomLevel(int value) {
		mZoom = value;

		if (mZoom == PopupViewManager.ZOOM_OUT) {
			mImgview_zoom_minus.setAlpha(1.0f);
			mImgview_zoom_plus.setAlpha(0.7f);
		} else {
			mImgview_zoom_minus.setAlpha(0.7f);
			mImgview_zoom_plus.setAlpha(1.0f);
		}
	}

	/**
	 * Hides all five switchable views first, then shows the ones for the mode. The listener is
	 * told before the views change.
	 */
	private void showSubFunction(int type) {
		mMode = type;

		if (mListener != null) {
			mListener.onModeChanged(mTag, mMode);
		}

		mLayout_layout_draw_open.setVisibility(View.GONE);
		mLayout_layout_move_open.setVisibility(View.GONE);
		mImgview_open.setVisibility(View.GONE);

		mImgview_draw_ex.setVisibility(View.GONE);
		mImgview_move_ex.setVisibility(View.GONE);

		// Any mode other than MOVE_OPEN and DRAW, including MOVE_CLOSE, takes the default branch.
		switch (mMode) {
			default:
				mImgview_open.setVisibility(View.VISIBLE);
				mImgview_move_ex.setVisibility(View.VISIBLE);
				break;
			case PopupViewManager.POPUP_MODE_MOVE_OPEN:
				mLayout_layout_move_open.setVisibility(View.VISIBLE);
				mImgview_move_ex.setVisibility(View.VISIBLE);
				break;
			case PopupViewManager.POPUP_MODE_DRAW:
				mLayout_layout_draw_open.setVisibility(View.VISIBLE);
				mImgview_draw_ex.setVisibility(View.VISIBLE);
				break;
		}
	}

	public void showPageNavi_move(int current, int total) {
		showPageNavi(View.VISIBLE, current, total);
	}

	/**
	 * value is a View visibility constant. When VISIBLE, both arrows are reset to full alpha, then
	 * at most one is dimmed. With current 0 the previous arrow dims, even when total is also 0;
	 * with current equal to total the next arrow dims.
	 */
	public void showPageNavi(int value, int current, int total) {
		mLayout_layout_page_navi.setVisibility(value);

		if (value == View.VISIBLE) {
			mImgview_page_prev.setAlpha(1.0f);
			mImgview_page_next.setAlpha(1.0f);

			if (current == 0) {
				mImgview_page_prev.setAlpha(0.7f);
			} else if (current == total) {
				mImgview_page_next.setAlpha(0.7f);
			}
		}
	}

	/**
	 * Toggles between MOVE_CLOSE and MOVE_OPEN; from DRAW it goes to MOVE_CLOSE.
	 */
	private void showButtonOpenClose() {
		if (mMode == PopupViewManager.POPUP_MODE_MOVE_CLOSE) {
			mMode = PopupViewManager.POPUP_MODE_MOVE_OPEN;
		} else {
			mMode = PopupViewManager.POPUP_MODE_MOVE_CLOSE;
		}

		showSubFunction(mMode);
	}

	private OnClickListener	onClick	= new OnClickListener() {

										@Override
										public void onClick(View view) {
											// The move_ex button switches to DRAW and draw_ex
											// switches back to MOVE_CLOSE, so these two buttons
											// move the bar between the move and draw groups.
											switch (view.getId()) {
												case R.id.popup_title_button_open:
													showButtonOpenClose();
													break;
												case R.id.popup_title_button_move_close:
													showSubFunction(PopupViewManager.POPUP_MODE_MOVE_CLOSE);
													break;
												case R.id.popup_title_button_draw:
													showSubFunction(PopupViewManager.POPUP_MODE_DRAW);
													break;
												case R.id.popup_title_button_move_ex:
													showSubFunction(PopupViewManager.POPUP_MODE_DRAW);
													break;
												case R.id.popup_title_button_draw_close:
													showSubFunction(PopupViewManager.POPUP_MODE_MOVE_CLOSE);
													break;
												case R.id.popup_title_button_draw_ex:
													showSubFunction(PopupViewManager.POPUP_MODE_MOVE_CLOSE);
													break;
												case R.id.popup_title_button_move:
													showSubFunction(PopupViewManager.POPUP_MODE_MOVE_OPEN);
													break;
												case R.id.popup_title_button_thick_minus:
													// Clamps at the lower bound instead of going below
													// 1; calSpot then re-reports the value even when it
													// did not change.
													if (mPenThick <= 1) {
														mPenThick = 1;
													} else {
														mPenThick -= 1;
													}
													calSpot(mPenThick);
													break;
												case R.id.popup_title_button_thick_plus:
													if (mPenThick >= 99) {
														mPenThick = 99;
													} else {
														mPenThick += 1;
													}
													calSpot(mPenThick);
													break;
												case R.id.popup_title_button_eraser_all:
													if (mItemListener != null) {
														mItemListener.onEraseAll(mTag);
													}
													break;
												case R.id.popup_title_button_color_picker:
													// The dialog comes from getInstance with the same
													// context on every call, and a new selection
													// listener is set before each show. On a pick, the
													// listener paints the swatch, notifies the item
													// listener and closes the dialog.
													ColorPickerDialog.getInstance(mContext).setOnSelectedColorListener(new OnSelectedColorListener() {
														@Override
														public void onSelectdColor(int color) {
															mView_penColor.setBackgroundColor(color);

															if (mItemListener != null) {
																mItemListener.onPenColorChanged(mTag, color);
															}

															ColorPickerDialog.getInstance(mContext).dismiss();
														}
													});
													ColorPickerDialog.getInstance(mContext).show();
													break;
											}

										}
									};

}
