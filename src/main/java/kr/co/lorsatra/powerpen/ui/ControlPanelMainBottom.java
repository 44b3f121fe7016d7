/*
 * Builds a bottom-docked pen control panel: it inflates a layout, binds its buttons, and turns
 * each tap into an integer function code plus an item index for a registered
 * ControlPanelMainListener. Taps flow through one of several click handlers, which translate the
 * view id into a PowerPen code and derive the index arithmetically. Some handlers first update the
 * panel's own highlight state through the select* methods, and then all of them call
 * sendSelectedListener, which drops negative codes. Visible state lives only in the views: the
 * selected flag on each ImageView and the visibility of the six sub-function layouts, which
 * goneAllSubFunc hides before one is shown. create must run before any other method, because every
 * setter dereferences the view fields it fills.
 */
package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kr.co.lorsatra.powerpen.v99.R;

public class ControlPanelMainBottom extends LinearLayout implements ControlPanelMain {

    private static final String TAG = ControlPanelMainBottom.class.getSimpleName();

	/**
	 * Optional callback. When it is set, unselectAllMainFunction and selectMainPen also clear the
	 * select button and notify it. selectMainFigure, selectMainEraser and selectMainCamera clear
	 * the select button whether or not it is set, and notify it only when it is non-null.
	 */
	SelectedFalsedListener selectedFalsedListener = null;


	/**
	 * Button ids for the five thickness choices. The position in this array is the item index:
	 * selectSubPenThick highlights mImgview_subFunc_pen_thicks at that position, and
	 * getPenThickCount reports the length, which is 5.
	 */
	public static final int[] RESID_SUB_FUNC_PEN_THICKS = {
			R.id.ControlPanelMain_pen_button_thickness1,
			R.id.ControlPanelMain_pen_button_thickness2,
			R.id.ControlPanelMain_pen_button_thickness3,
			R.id.ControlPanelMain_pen_button_thickness4,
			R.id.ControlPanelMain_pen_button_thickness5 };
	/**
	 * Button ids for the five pen colours. The pen click handler produces indices 0 to 4 by
	 * subtracting 6 from 6 through 10, so the order here must match white, black, red, blue,
	 * rainbow as those cases assume.
	 */
	public static final int[] RESID_SUB_FUNC_PEN_COLORS = {
			R.id.ControlPanelMain_pen_button_colorWhite,
			R.id.ControlPanelMain_pen_button_colorBlack,
			R.id.ControlPanelMain_pen_button_colorRed,
			R.id.ControlPanelMain_pen_button_colorBlue,
			R.id.ControlPanelMain_pen_button_colorRainbow };
	/**
	 * Button ids for the eleven figure tools. The figure handler computes the index as the code
	 * modulo 400 minus one, so the element order here must follow the order of the figure codes.
	 * getPenFigureCount reports 11.
	 */
	public static final int[] RESID_SUB_FUNC_FIGURES = {
			R.id.ControlPanelMain_figure_button_lineFree,
			R.id.ControlPanelMain_figure_button_lineRegular,
			R.id.ControlPanelMain_figure_button_lineCircle,
			R.id.ControlPanelMain_figure_button_lineHorizonlLine,
			R.id.ControlPanelMain_figure_button_lineVerticalLine,
			R.id.ControlPanelMain_figure_button_lineStraitLine,
			R.id.ControlPanelMain_figure_button_lineWaveLine,
			R.id.ControlPanelMain_figure_button_lineEquilateraTriangle,
			R.id.ControlPanelMain_figure_button_lineRightAngleTriangle,
			R.id.ControlPanelMain_figure_button_linePolygon,
			R.id.ControlPanelMain_figure_button_lineDiagramRevision };

	/**
	 * Button ids for the six eraser modes. The index is the eraser code modulo 500 minus one, and
	 * it selects the matching element of mImgview_subFunc_erasers.
	 */
	public static final int[] RESID_SUB_FUNC_ERASER = {
			R.id.ControlPanelMain_eraser_button_eraserPart001,
			R.id.ControlPanelMain_eraser_button_eraserPart002,
			R.id.ControlPanelMain_eraser_button_eraserPart003,
			R.id.ControlPanelMain_eraser_button_eraserObject,
			R.id.ControlPanelMain_eraser_button_eraserCertainArea,
			R.id.ControlPanelMain_eraser_button_eraserWholeArea };

	// view
	private View mView;
	/**
	 * Context passed to create. It is used only to obtain the LayoutInflater.
	 */
	private Context mContext;

    public LinearLayout mLayout_controlPanelMain_center_bg;
    public LinearLayout mLayout_controlPanelMain;
    public RelativeLayout mLayout_controlPanelMain_mainFunc_bg;
	public RelativeLayout mLayout_controlPanelMain_subFunc_outter;
	public LinearLayout mLayout_subFunc_doc;
	public LinearLayout mLayout_subFunc_pen;
	public LinearLayout mLayout_subFunc_figure;
	public LinearLayout mLayout_subFunc_eraser;
	public LinearLayout mLayout_subFunc_bgboard;
	public LinearLayout mLayout_subFunc_details;
	public ImageView mImgview_ControlPanelMain_functiondetails; // 더보기
	public ImageView mImgview_ControlPanelMain_functiondetails_dividing;
	public ImageView mImgview_ControlPanelMain_camera;
	public ImageView mImgview_ControlPanelMain_bgboard;
	public ImageView mImgview_ControlPanelMain_screenBoard;
    public ImageView mImgview_ControlPanelMain_screenBoard_dividing;
    public ImageView mImgview_ControlPanelMain_select; // 선택
    public ImageView mImgview_ControlPanelMain_eraser; // 지우개
    public ImageView mImgview_ControlPanelMain_figure; // 도형
	public ImageView mImgview_ControlPanelMain_highlightPen; // 형광펜
	public ImageView mImgview_ControlPanelMain_regularPen; // 펜
    public ImageView mImgview_ControlPanelMain_regularPen_dividing;
	public ImageView mImgview_ControlPanelMain_docFunc; // 첨삭
	public FrameLayout mLayout_controlPanelMain_center_outter;
	public LinearLayout mLayout_controlPanelMain_center;

	public LinearLayout mLayoutPage;
	public ImageView mImgview_ControlPanelMain_beforePage; // 이전페이지
	public ImageView mImgview_ControlPanelMain_nextPage; // 다음페이지
	/**
	 * Despite being a LinearLayout, this is wired to the center handler. Tapping it hides the
	 * whole main layout and reveals the open button.
	 */
	public LinearLayout mImgview_controlPanelMain_close; // 상단 최소화
														// 버튼
	public ImageView mImgview_ControlPanelMain_android_mode; // 안드로이드 모드 버튼

	public ImageView mImgview_subFunc_doc_extDoc; // 외부문서
	public ImageView mImgview_subFunc_doc_openPpt; // ppt 열기
	public ImageView mImgview_subFunc_doc_snsKakao; // 카카오 (SNS)
	public ImageView mImgview_subFunc_doc_imageViewer; // 이미지 뷰어
	public ImageView mImgview_subFunc_doc_movieViewer; // 동영상 뷰어
	public ImageView mImgview_subFunc_doc_docViewer; // 문서 뷰어
	public ImageView mImgview_subFunc_doc_savepageJpg; // JPG로 내보내기
	public ImageView mImgview_subFunc_doc_savepageTotalJpg; // JPG 모두 내보내기

	public ImageView mImgview_subFunc_pen_undo;
	public ImageView mImgview_subFunc_pen_redo;
	/**
	 * Filled in initControls in the same order as RESID_SUB_FUNC_PEN_COLORS, so index i here is
	 * the view for id i there.
	 */
	public ImageView[] mImgview_subFunc_pen_colors;
	/**
	 * Parallel to RESID_SUB_FUNC_PEN_THICKS. selectSubPenThick clears every element and then sets
	 * the one at the given index.
	 */
	public ImageView[] mImgview_subFunc_pen_thicks;

	public ImageView[] mImgview_subFunc_figures;

	public ImageView mImgview_subFunc_eraser_undo;
	public ImageView mImgview_subFunc_eraser_redo;
	/**
	 * Parallel to RESID_SUB_FUNC_ERASER. It is indexed by the value the eraser handler derives
	 * from the eraser code.
	 */
	public ImageView[] mImgview_subFunc_erasers;

	/**
	 * Seven background choices. The board handler derives the index as the code modulo 700 minus
	 * one.
	 */
	public static final int[] RESID_controlPanelMain_bgboards = { // 바탕 판서 리스트
			R.id.ControlPanelMain_board_button_blackBg,
			R.id.ControlPanelMain_board_button_blueBg,
			R.id.ControlPanelMain_board_button_greenBg,
			R.id.ControlPanelMain_board_button_orangeBg,
			R.id.ControlPanelMain_board_button_whiteBg,
			R.id.ControlPanelMain_board_button_imageBg,
			R.id.ControlPanelMain_board_button_rainbowBg };
	public ImageView[] mImgview_controlPanelMain_bgboards;

	public ImageView mImgview_subFunc_details_spotlight; // 스포트라이트
	public ImageView mImgview_subFunc_details_screenBlock;
	public ImageView mImgview_subFunc_details_help; // 도움말
	public ImageView mImgview_subFunc_details_configure; // 설정
	public ImageView mButton_move1;
	/**
	 * Restore button. initControls hides it, and doMaximizeClicked swaps its visibility with
	 * mLayout_controlPanelMain when the panel is closed or reopened.
	 */
	public ImageView mImgview_controlPanelMain_open; // ControlPanelMain_open

	public ImageView mbutton_exit;

	/**
	 * Code-created instances build their whole view tree immediately, so fields are usable as soon
	 * as the constructor returns.
	 */
	public ControlPanelMainBottom(Context context) {
		super(context);
		create(context);
	}

	/**
	 * XML-inflated instances run the same create path, so the panel's children exist before the
	 * parent layout finishes inflating.
	 */
	public ControlPanelMainBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		create(context);
	}
	
	/**
	 * Until this is called, mCPMListener is null and sendSelectedListener silently drops every
	 * tap. Panel highlight changes still happen locally.
	 */
	public void setOnControlPanelMainListener(
			ControlPanelMainListener listener) {
		this.mCPMListener = listener;
	}

	@Override
    public void create(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because inflate is given this as its root, the layout is attached to this view and the
		// return value is the root itself. mView is therefore this panel, and later lookups search
		// its children.
		mView = inflater.inflate(R.layout.control_panel_main_b, this);
		initValues();
		initControls(mView);
		// Runs the initial selection pass. A non-negative code hides every sub-panel and then
		// shows one; a negative code leaves the layout as inflated.
		showSubFunction(PowerPen.MAIN_FUNC_NONE);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void initValues() {
	}

	@Override
	public void initControls(View view) {
		
		// The open button gets both a click listener and a touch listener. Its listener always
		// returns true, so Android does not pass the touch to the view's own handling and the
		// click listener is not reached. The restore happens on finger down instead.
		mImgview_controlPanelMain_open = (ImageView) view.findViewById(R.id.ControlPanelMain_open);
		mImgview_controlPanelMain_open.setOnClickListener(onControlPanelMainClick_center);
		mImgview_controlPanelMain_open.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Only ACTION_DOWN triggers the restore. Move and up events are still consumed, so
				// one touch reopens the panel exactly once.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					doMaximizeClicked(v);
				}
				return true;
			}
		});
		// The panel starts expanded, so the restore button is hidden until the close control is
		// tapped.
		mImgview_controlPanelMain_open.setVisibility(View.GONE);
		
		mLayout_controlPanelMain = (LinearLayout) view
				.findViewById(R.id.main_layout_ControlPanelMain);
		mLayout_controlPanelMain_mainFunc_bg = (RelativeLayout) view
				.findViewById(R.id.ControlPanelMain_layout_mainFunc_bg);
		mImgview_ControlPanelMain_functiondetails = (ImageView) view
				.findViewById(R.id.ControlPanelMain_functiondetails);
		mImgview_ControlPanelMain_functiondetails
				.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_functiondetails_dividing = (ImageView) view
				.findViewById(R.id.ControlPanelMain_functiondetails_dividing);
		mImgview_ControlPanelMain_camera = (ImageView) view
				.findViewById(R.id.ControlPanelMain_camera);
		mImgview_ControlPanelMain_camera
				.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_bgboard = (ImageView) view
				.findViewById(R.id.ControlPanelMain_bgboard);
		mImgview_ControlPanelMain_bgboard
				.setOnClickListener(onControlPanelMainClick_mainFunc);

		mImgview_ControlPanelMain_screenBoard = (ImageView) view.findViewById(R.id.ControlPanelMain_screenBoard);
		mImgview_ControlPanelMain_screenBoard.setOnClickListener(onControlPanelMainClick_mainFunc);
        mImgview_ControlPanelMain_screenBoard_dividing = (ImageView) view.findViewById(R.id.ControlPanelMain_screenBoard_dividing);
		mImgview_ControlPanelMain_select = (ImageView) view
				.findViewById(R.id.ControlPanelMain_select);
		mImgview_ControlPanelMain_select
				.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_eraser = (ImageView) view
				.findViewById(R.id.ControlPanelMain_eraser);
		mImgview_ControlPanelMain_eraser
				.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_figure = (ImageView) view
				.findViewById(R.id.ControlPanelMain_figure);
		mImgview_ControlPanelMain_figure
				.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_highlightPen = (ImageView) view
				.findViewById(R.id.ControlPanelMain_highlightPen);
		mImgview_ControlPanelMain_highlightPen
				.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_regularPen = (ImageView) view
				.findViewById(R.id.ControlPanelMain_regularPen);
		mImgview_ControlPanelMain_regularPen
				.setOnClickListener(onControlPanelMainClick_mainFunc);
        mImgview_ControlPanelMain_regularPen_dividing = (ImageView) view
                .findViewById(R.id.ControlPanelMain_regularPen_dividing);
		mImgview_ControlPanelMain_docFunc = (ImageView) view
				.findViewById(R.id.ControlPanelMain_docFunc);
		mImgview_ControlPanelMain_docFunc
				.setOnClickListener(onControlPanelMainClick_mainFunc);

		mLayout_controlPanelMain_center_outter = (FrameLayout) view
				.findViewById(R.id.ControlPanelMain_layout_center_outter);
		mLayout_controlPanelMain_center_bg = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_layout_center_bg);
		mLayout_controlPanelMain_center = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_layout_center);

		mLayoutPage = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_page);

		mImgview_ControlPanelMain_beforePage = (ImageView) view
				.findViewById(R.id.ControlPanelMain_beforePage);
		// Both page arrows share the page handler. showCenterPage later toggles whether they are
		// clickable.
		mImgview_ControlPanelMain_beforePage
				.setOnClickListener(onControlPanelMainClick_center_page);
		mImgview_ControlPanelMain_nextPage = (ImageView) view
				.findViewById(R.id.ControlPanelMain_nextPage);
		mImgview_ControlPanelMain_nextPage
				.setOnClickListener(onControlPanelMainClick_center_page);
		mImgview_controlPanelMain_close = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_close);
		// Close and Android mode both go through doMaximizeClicked. Close changes only visibility
		// locally, while Android mode is forwarded.
		mImgview_controlPanelMain_close
				.setOnClickListener(onControlPanelMainClick_center);
		mImgview_ControlPanelMain_android_mode = (ImageView) view
				.findViewById(R.id.ControlPanelMain_android_mode);
		mImgview_ControlPanelMain_android_mode
				.setOnClickListener(onControlPanelMainClick_center);

		mLayout_controlPanelMain_subFunc_outter = (RelativeLayout) view
				.findViewById(R.id.ControlPanelMain_layout_subFunc_outter);

		mLayout_subFunc_doc = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_subFucn_doc);
		mImgview_subFunc_doc_extDoc = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_extDoc);
		mImgview_subFunc_doc_extDoc
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_openPpt = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_openPpt);
		mImgview_subFunc_doc_openPpt
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_snsKakao = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_snsKakao);
		mImgview_subFunc_doc_snsKakao
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_docViewer = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_docViewer);
		mImgview_subFunc_doc_docViewer
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_imageViewer = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_imageViewer);
		mImgview_subFunc_doc_imageViewer
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_movieViewer = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_movieViewer);
		mImgview_subFunc_doc_movieViewer
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_savepageJpg = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_savepageJpg);
		mImgview_subFunc_doc_savepageJpg
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_savepageTotalJpg = (ImageView) view
				.findViewById(R.id.ControlPanelMain_doc_button_savepageTotalJpg);
		mImgview_subFunc_doc_savepageTotalJpg
				.setOnClickListener(onControlPanelMainClick_subFunc_doc);

		mLayout_subFunc_pen = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_subFucn_pen);
		// Each loop sizes its view array from the matching id array and binds element by element.
		// A missing id in the layout would leave a null element and throw on setOnClickListener.
		mImgview_subFunc_pen_thicks = new ImageView[RESID_SUB_FUNC_PEN_THICKS.length];
		for (int i = 0; i < RESID_SUB_FUNC_PEN_THICKS.length; i++) {
			mImgview_subFunc_pen_thicks[i] = (ImageView) view
					.findViewById(RESID_SUB_FUNC_PEN_THICKS[i]);
			mImgview_subFunc_pen_thicks[i]
					.setOnClickListener(onControlPanelMainClick_subFunc_pen);
		}
		mImgview_subFunc_pen_colors = new ImageView[RESID_SUB_FUNC_PEN_COLORS.length];
		for (int i = 0; i < RESID_SUB_FUNC_PEN_COLORS.length; i++) {
			mImgview_subFunc_pen_colors[i] = (ImageView) view
					.findViewById(RESID_SUB_FUNC_PEN_COLORS[i]);
			mImgview_subFunc_pen_colors[i]
					.setOnClickListener(onControlPanelMainClick_subFunc_pen);
		}
		// The pen and eraser undo/redo buttons share one handler, which sends the same pen undo or
		// redo code for either panel.
		mImgview_subFunc_pen_undo = (ImageView) view
				.findViewById(R.id.ControlPanelMain_pen_button_undo);
		mImgview_subFunc_pen_undo
				.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);
		mImgview_subFunc_pen_redo = (ImageView) view
				.findViewById(R.id.ControlPanelMain_pen_button_redo);
		mImgview_subFunc_pen_redo
				.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);

		mLayout_subFunc_figure = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_subFucn_figure);
		mImgview_subFunc_figures = new ImageView[RESID_SUB_FUNC_FIGURES.length];
		for (int i = 0; i < RESID_SUB_FUNC_FIGURES.length; i++) {
			mImgview_subFunc_figures[i] = (ImageView) view
					.findViewById(RESID_SUB_FUNC_FIGURES[i]);
			mImgview_subFunc_figures[i]
					.setOnClickListener(onControlPanelMainClick_subFunc_figure);
		}
		mLayout_subFunc_eraser = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_subFucn_eraser);
		mImgview_subFunc_erasers = new ImageView[RESID_SUB_FUNC_ERASER.length];
		for (int i = 0; i < RESID_SUB_FUNC_ERASER.length; i++) {
			mImgview_subFunc_erasers[i] = (ImageView) view
					.findViewById(RESID_SUB_FUNC_ERASER[i]);
			mImgview_subFunc_erasers[i]
					.setOnClickListener(onControlPanelMainClick_subFunc_eraser);
		}
		// These are the eraser panel's own undo and redo buttons. showPenUndoRedo keeps their
		// alpha and clickable state in step with the pen panel's pair.
		mImgview_subFunc_eraser_undo = (ImageView) view
				.findViewById(R.id.ControlPanelMain_eraser_button_undo);
		mImgview_subFunc_eraser_undo
				.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);
		mImgview_subFunc_eraser_redo = (ImageView) view
				.findViewById(R.id.ControlPanelMain_eraser_button_redo);
		mImgview_subFunc_eraser_redo
				.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);

		mLayout_subFunc_bgboard = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_subFucn_bgboard);
		mImgview_controlPanelMain_bgboards = new ImageView[RESID_controlPanelMain_bgboards.length];
		for (int i = 0; i < RESID_controlPanelMain_bgboards.length; i++) {
			mImgview_controlPanelMain_bgboards[i] = (ImageView) view
					.findViewById(RESID_controlPanelMain_bgboards[i]);
			mImgview_controlPanelMain_bgboards[i]
					.setOnClickListener(onControlPanelMainClick_subFunc_board);
		}
		mLayout_subFunc_details = (LinearLayout) view
				.findViewById(R.id.ControlPanelMain_subFucn_details);
		mImgview_subFunc_details_spotlight = (ImageView) view
				.findViewById(R.id.ControlPanelMain_details_button_spotlight);
		mImgview_subFunc_details_spotlight
				.setOnClickListener(onControlPanelMainClick_subFunc_details);

		mImgview_subFunc_details_screenBlock = (ImageView) view
				.findViewById(R.id.ControlPanelMain_details_button_screenBlock);
		mImgview_subFunc_details_screenBlock
				.setOnClickListener(onControlPanelMainClick_subFunc_details);

		mImgview_subFunc_details_help = (ImageView) view
				.findViewById(R.id.ControlPanelMain_details_button_help);
		mImgview_subFunc_details_help
				.setOnClickListener(onControlPanelMainClick_subFunc_details);
		mImgview_subFunc_details_configure = (ImageView) view
				.findViewById(R.id.ControlPanelMain_details_button_configure);
		mImgview_subFunc_details_configure
				.setOnClickListener(onControlPanelMainClick_subFunc_details);

		mButton_move1 = (ImageView) view
				.findViewById(R.id.ControlPanelMain_move1);
		// The move and exit buttons share a handler that forwards a fixed code without changing
		// any local state.
		mButton_move1.setOnClickListener(onControlPanelMainClick_move);

		mbutton_exit = (ImageView) view.findViewById(R.id.ControlPanelMain_exit);
		mbutton_exit.setOnClickListener(onControlPanelMainClick_move);
	}

	@Override
	public void moveControlPanelMain(int to) {
	}

	@Override
	public int getPenThickCount() {
		// The count always equals the number of ids declared above, so a caller can size choice
		// lists without holding the arrays.
		return RESID_SUB_FUNC_PEN_THICKS.length;
	}

	@Override
	public int getPenColorCount() {
		return RESID_SUB_FUNC_PEN_COLORS.length;
	}

	@Override
	public int getPenFigureCount() {
		return RESID_SUB_FUNC_FIGURES.length;
	}

	/**
	 * The single receiver for every forwarded tap. It is replaced, not added to, by
	 * setOnControlPanelMainListener.
	 */
	private ControlPanelMainListener mCPMListener = null;

	/**
	 * Handles all main-function buttons. It updates the panel through showSubFunction and then
	 * forwards the code with an index derived from it.
	 */
	private OnClickListener onControlPanelMainClick_mainFunc = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// This stays -1 for an id with no case, so showSubFunction does nothing and
			// sendSelectedListener forwards nothing.
			int mainFunc = -1;
			switch (view.getId()) {
			case R.id.ControlPanelMain_docFunc:
				mainFunc = PowerPen.MAIN_FUNC_DOC;
				break;
			case R.id.ControlPanelMain_regularPen:
				mainFunc = PowerPen.MAIN_FUNC_REGULAR_PEN;
				break;
			case R.id.ControlPanelMain_highlightPen:
				mainFunc = PowerPen.MAIN_FUNC_HIGHLIGHT_PEN;
				break;
			case R.id.ControlPanelMain_figure:
				mainFunc = PowerPen.MAIN_FUNC_FIGURE;
				break;
			case R.id.ControlPanelMain_eraser:
				mainFunc = PowerPen.MAIN_FUNC_ERASER;
				break;
			case R.id.ControlPanelMain_select:
				mainFunc = PowerPen.MAIN_FUNC_SELECT;
				break;
			case R.id.ControlPanelMain_screenBoard:
				mainFunc = PowerPen.MAIN_FUNC_SCREEN_BOARD;
				break;
			case R.id.ControlPanelMain_bgboard:
				mainFunc = PowerPen.MAIN_FUNC_BG_BOARD;
				break;
			case R.id.ControlPanelMain_camera:
				mainFunc = PowerPen.MAIN_FUNC_CAMERA;
				break;
			case R.id.ControlPanelMain_functiondetails:
				mainFunc = PowerPen.MAIN_FUNC_FUNC_DETAILS;
				break;
			}

			// The local selection runs before the listener is told. Code reacting in the listener,
			// such as the camera case, sees the toggled state already applied.
			showSubFunction(mainFunc);

			// item index is derived from the hundreds of the function id
			int itemNum = 0;
			// For example, a code of 300 gives 300 / 100 - 1 = 2 by integer division. Codes under
			// 100 keep index 0.
			if (mainFunc >= 100) {
				itemNum = (mainFunc / 100) - 1;
			}
			sendSelectedListener(mainFunc, itemNum);
		}
	};

	/**
	 * Converts page-arrow taps into page codes, with an index taken from the code's offset above
	 * 2000.
	 */
	private OnClickListener onControlPanelMainClick_center_page = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int mainFunc = -1;
			switch (view.getId()) {
			case R.id.ControlPanelMain_beforePage:
				mainFunc = PowerPen.MAIN_FUNC_CENTER_PAGE_PRV;
				break;
			case R.id.ControlPanelMain_pageList:
				mainFunc = PowerPen.MAIN_FUNC_CENTER_PAGE_LIST;
				break;
			case R.id.ControlPanelMain_nextPage:
				mainFunc = PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT;
				break;
			}
			
			int itemNum = 0;
			// For example, a code of 2003 gives 2003 % 2000 - 1 = 2. A code of exactly 2000 would
			// give -1, and codes under 2000, including the unmatched -1, keep index 0.
			if (mainFunc >= 2000) {
				itemNum = (mainFunc % 2000) - 1;
			}
			
			sendSelectedListener(mainFunc, itemNum);
		}
	};

	/**
	 * Close, Android mode and the open button all reuse doMaximizeClicked, which decides by view
	 * id what to change and what to forward.
	 */
	private OnClickListener onControlPanelMainClick_center = new OnClickListener() {

		@Override
		public void onClick(View view) {
			doMaximizeClicked(view);
		}
	};

	/**
	 * Document sub-function taps change no local highlight. They only forward the matching
	 * document code.
	 */
	private OnClickListener onControlPanelMainClick_subFunc_doc = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int subFunc = -1;
			switch (view.getId()) {
			case R.id.ControlPanelMain_doc_button_extDoc:
				subFunc = PowerPen.SUB_FUNC_DOC_EXT_DOC;
				break;
			case R.id.ControlPanelMain_doc_button_openPpt:
				subFunc = PowerPen.SUB_FUNC_DOC_OPEN_PPT;
				break;
			case R.id.ControlPanelMain_doc_button_docViewer:
				subFunc = PowerPen.SUB_FUNC_DOC_DOC_VIEWER;
				break;
			case R.id.ControlPanelMain_doc_button_imageViewer:
				subFunc = PowerPen.SUB_FUNC_DOC_IMAGE_VIEWER;
				break;
			case R.id.ControlPanelMain_doc_button_movieViewer:
				subFunc = PowerPen.SUB_FUNC_DOC_MOVIE_VIEWER;
				break;
			case R.id.ControlPanelMain_doc_button_savepageJpg:
				subFunc = PowerPen.SUB_FUNC_DOC_SAVE_PAGE_JPG;
				break;
			case R.id.ControlPanelMain_doc_button_savepageTotalJpg:
				subFunc = PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG;
				break;
			case R.id.ControlPanelMain_doc_button_snsKakao:
				subFunc = PowerPen.SUB_FUNC_DOC_SEND_KAKAO;
				break;
			}
			
			int itemNum = 0;
			if (subFunc >= 100) {
				// For example, a code of 105 gives 105 % 100 - 1 = 4. This uses the remainder,
				// unlike the main handler's quotient.
				itemNum = (subFunc % 100) - 1;
			}
			
			sendSelectedListener(subFunc, itemNum);
		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_pen = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Thickness and colour taps update the highlight immediately and then forward the code
			// with the same zero-based index.
			int subFunc = -1;
			int itemNum = 0;
			switch (view.getId()) {
			case R.id.ControlPanelMain_pen_button_thickness1:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_1;
				// The index is written as the button's position minus one, so thickness 1 through
				// 5 map to 0 through 4, matching RESID_SUB_FUNC_PEN_THICKS.
				itemNum = 1 - 1;
				selectSubPenThick(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_thickness2:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_2;
				itemNum = 2 - 1;
				selectSubPenThick(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_thickness3:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_3;
				itemNum = 3 - 1;
				selectSubPenThick(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_thickness4:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_4;
				itemNum = 4 - 1;
				selectSubPenThick(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_thickness5:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_5;
				itemNum = 5 - 1;
				selectSubPenThick(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_colorWhite:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_WHITE;
				// Colours continue the numbering from 6, and subtracting 6 makes them 0 through 4,
				// which is their position in RESID_SUB_FUNC_PEN_COLORS.
				itemNum = 6 - 6;
				selectSubPenColor(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_colorBlack:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_BLACK;
				itemNum = 7 - 6;
				selectSubPenColor(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_colorRed:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_RED;
				itemNum = 8 - 6;
				selectSubPenColor(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_colorBlue:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_BLUE;
				itemNum = 9 - 6;
				selectSubPenColor(itemNum, true);
				break;
			case R.id.ControlPanelMain_pen_button_colorRainbow:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_RAINBOW;
				itemNum = 10 - 6;
				selectSubPenColor(itemNum, true);
				break;
			}

			// An unmatched id leaves the code at -1, which sendSelectedListener drops, and no
			// highlight is changed because no case ran.
			sendSelectedListener(subFunc, itemNum);
		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_undoredo = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int subFunc = -1;
			int itemNum = 0;
			switch (view.getId()) {
			// Both undo buttons fall through to the same pen undo code with index 0. Both redo
			// buttons send the pen redo code with index 1. The listener cannot tell which panel
			// was tapped.
			case R.id.ControlPanelMain_pen_button_undo:
			case R.id.ControlPanelMain_eraser_button_undo:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_UNDO;
				itemNum = 0;
				break;
			case R.id.ControlPanelMain_pen_button_redo:
			case R.id.ControlPanelMain_eraser_button_redo:
				subFunc = PowerPen.SUB_FUNC_REGULAR_PEN_REDO;
				itemNum = 1;
				break;
			}
			sendSelectedListener(subFunc, itemNum);
		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_figure = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int subFunc = -1;
			int itemNum = 0;
			switch (view.getId()) {
			case R.id.ControlPanelMain_figure_button_lineFree:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_FREE;
				break;
			case R.id.ControlPanelMain_figure_button_lineRegular:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_REGULAR;
				break;
			case R.id.ControlPanelMain_figure_button_lineCircle:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_CIRCLE;
				break;
			case R.id.ControlPanelMain_figure_button_lineHorizonlLine:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_HORIZON;
				break;
			case R.id.ControlPanelMain_figure_button_lineVerticalLine:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_VERTICAL;
				break;
			case R.id.ControlPanelMain_figure_button_lineStraitLine:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_STRAIT;
				break;
			case R.id.ControlPanelMain_figure_button_lineWaveLine:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_WAVE;
				break;
			case R.id.ControlPanelMain_figure_button_lineEquilateraTriangle:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_EQUILATRA_TRIANGLE;
				break;
			case R.id.ControlPanelMain_figure_button_lineRightAngleTriangle:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_RIGHTANGLE_TRIANGLE;
				break;
			case R.id.ControlPanelMain_figure_button_linePolygon:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_POLYGON;
				break;
			case R.id.ControlPanelMain_figure_button_lineDiagramRevision:
				subFunc = PowerPen.SUB_FUNC_FIGURE_LINE_DIAGRAM_REVISION;
				break;
			}

			// For example, a code of 403 would give 403 % 400 - 1 = 2, the third figure button. An
			// unmatched id keeps -1, so the index stays 0.
			if (subFunc >= 400) {
				itemNum = (subFunc % 400) - 1;
			}

			// The highlight is set even when the code stays -1, in which case the first figure
			// button gets selected. The index must be below 11, or the array access throws.
			selectSubFigure(itemNum);

			sendSelectedListener(subFunc, itemNum);
		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_eraser = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int subFunc = -1;
			int itemNum = 0;
			switch (view.getId()) {
			case R.id.ControlPanelMain_eraser_button_eraserPart001:
				subFunc = PowerPen.SUB_FUNC_ERASER_PART_001;
				break;
			case R.id.ControlPanelMain_eraser_button_eraserPart002:
				subFunc = PowerPen.SUB_FUNC_ERASER_PART_002;
				break;
			case R.id.ControlPanelMain_eraser_button_eraserPart003:
				subFunc = PowerPen.SUB_FUNC_ERASER_PART_003;
				break;
			case R.id.ControlPanelMain_eraser_button_eraserObject:
				subFunc = PowerPen.SUB_FUNC_ERASER_STROKE;
				break;
			case R.id.ControlPanelMain_eraser_button_eraserCertainArea:
				subFunc = PowerPen.SUB_FUNC_ERASER_CERTAIN_AREA;
				break;
			case R.id.ControlPanelMain_eraser_button_eraserWholeArea:
				subFunc = PowerPen.SUB_FUNC_ERASER_WHOLE_AREA;
				break;
			}

			// The same remainder scheme with base 500. For example, 506 would give index 5, the
			// last of the six eraser buttons.
			if (subFunc >= 500) {
				itemNum = (subFunc % 500) - 1;
			}

			// The eraser highlight moves before the listener is called. An unmatched id selects
			// the first eraser button, though nothing is forwarded.
			selectSubEraser(itemNum);

			sendSelectedListener(subFunc, itemNum);
		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_board = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int subFunc = -1;
			int itemNum = 0;
			switch (view.getId()) {
			case R.id.ControlPanelMain_board_button_blackBg:
				subFunc = PowerPen.SUB_FUNC_SCREEN_COLOR_BLACK;
				break;
			case R.id.ControlPanelMain_board_button_blueBg:
				subFunc = PowerPen.SUB_FUNC_SCREEN_COLOR_BLUE;
				break;
			case R.id.ControlPanelMain_board_button_greenBg:
				subFunc = PowerPen.SUB_FUNC_SCREEN_COLOR_GREEN;
				break;
			case R.id.ControlPanelMain_board_button_orangeBg:
				subFunc = PowerPen.SUB_FUNC_SCREEN_COLOR_ORANGE;
				break;
			case R.id.ControlPanelMain_board_button_whiteBg:
				subFunc = PowerPen.SUB_FUNC_SCREEN_COLOR_WHITE;
				break;
			case R.id.ControlPanelMain_board_button_imageBg:
				subFunc = PowerPen.SUB_FUNC_SCREEN_IMAGE;
				break;
			case R.id.ControlPanelMain_board_button_rainbowBg:
				subFunc = PowerPen.SUB_FUNC_SCREEN_COLOR_RAINBOW;
				break;
			// Unlike the other handlers, an unknown id falls back to the white background code, so
			// this handler always forwards something.
			default:
				subFunc = PowerPen.SUB_FUNC_SCREEN_COLOR_WHITE;
				break;
			}

			// Base 700. For example, 707 would give index 6, the seventh board button.
			// selectSubBGBoard receives that index.
			if (subFunc >= 700) {
				itemNum = (subFunc % 700) - 1;
			}

			selectSubBGBoard(itemNum);

			sendSelectedListener(subFunc, itemNum);
		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_details = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int subFunc = -1;
			int itemNum = 0;
			switch (view.getId()) {
			// Spotlight and screen block mark their buttons selected locally before forwarding.
			// Help and configure only forward.
			case R.id.ControlPanelMain_details_button_spotlight:
				subFunc = PowerPen.SUB_FUNC_DETAIL_SPOT_LIGHT;
				selectSpotLight(true);
				break;
			case R.id.ControlPanelMain_details_button_screenBlock:
				subFunc = PowerPen.SUB_FUNC_DETAIL_SCREEN_BLOCK;
				selectScreenBlock(true);
				break;
			case R.id.ControlPanelMain_details_button_help:
				subFunc = PowerPen.SUB_FUNC_DETAIL_HELP;
				break;
			case R.id.ControlPanelMain_details_button_configure:
				subFunc = PowerPen.SUB_FUNC_DETAIL_CONFIGURE;
				break;
			}

			// Base 1000. For example, 1002 would give index 1.
			if (subFunc >= 1000) {
				itemNum = (subFunc % 1000) - 1;
			}

			sendSelectedListener(subFunc, itemNum);
		}
	};

	private OnClickListener onControlPanelMainClick_move = new OnClickListener() {

		@Override
		public void onClick(View view) {
			int subFunc = -1;
			int itemNum = 0;
			switch (view.getId()) {
			// Moving to the bottom is sent with index 1. Exit keeps index 0.
			case R.id.ControlPanelMain_move1:
				subFunc = PowerPen.MAIN_FUNC_CENTER_MOVE_BOTTOM;
				itemNum = 1;
				break;
			case R.id.ControlPanelMain_exit:
				subFunc = PowerPen.MAIN_FUNC_CENTER_EXIT;
				break;
			}
			sendSelectedListener(subFunc, itemNum);
		}
	};

	/**
	 * This is the single gate for outgoing events. Negative codes are treated as no event and
	 * dropped, and the first argument passed to onSelected is always 0.
	 */
	private void sendSelectedListener(int mainFunc, int itemNumber) {
		if (mainFunc >= 0) {
			if (mCPMListener != null) {
				mCPMListener.onSelected(0, mainFunc, itemNumber, null);
			}
		}
	}
	
	/**
	 * Same filtering as the two-argument form, but it passes the caller's extra value as the
	 * fourth argument instead of null.
	 */
	private void sendSelectedListener(int subFunc, int itemNumber, Object val) {
		if (subFunc >= 0) {
			if (mCPMListener != null) {
				mCPMListener.onSelected(0, subFunc, itemNumber, val);
			}
		}
	}

	/**
	 * Close and open only swap visibility between the main layout and the restore button, and they
	 * leave maximize at -1, so nothing is forwarded for them. Android mode forwards its code with
	 * index 0 and changes nothing locally.
	 */
	public void doMaximizeClicked(View view) {
		int maximize = -1;
		int mainFunc = 0;
		
		switch (view.getId()) {
		case R.id.ControlPanelMain_close:
			mLayout_controlPanelMain.setVisibility(View.GONE);
			mImgview_controlPanelMain_open.setVisibility(View.VISIBLE);
			break;
		case R.id.ControlPanelMain_android_mode:
			maximize = PowerPen.MAIN_FUNC_CENTER_ANDROID_MODE;
			break;
		case R.id.ControlPanelMain_open:
			mLayout_controlPanelMain.setVisibility(View.VISIBLE);
			mImgview_controlPanelMain_open.setVisibility(View.GONE);
			
			break;
		}

		sendSelectedListener(maximize, mainFunc);
	}

	@Override
	public void unselectAllMainFunction() {
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_regularPen.setSelected(false);
		mImgview_ControlPanelMain_highlightPen.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		if (selectedFalsedListener != null) {
			mImgview_ControlPanelMain_select.setSelected(false);
			selectSetSelected_falsed();
		}
		mImgview_ControlPanelMain_screenBoard.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_camera.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);
	}

	/**
	 * Stores one callback, replacing any earlier one. Passing null disables both the extra select
	 * clearing and the notifications.
	 */
	public void setSelectedFalsedListener(SelectedFalsedListener perform) {
		selectedFalsedListener = perform;

	}

	/**
	 * Null-checks the callback itself, so callers that skip the check, such as selectMainFigure,
	 * are still protected.
	 */
	private void selectSetSelected_falsed() {
		if (selectedFalsedListener != null) {
			selectedFalsedListener.unSelected();
		}
	}

	@Override
	public void selectMainDoc() {
		mImgview_ControlPanelMain_docFunc.setSelected(true);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);
		mLayout_subFunc_doc.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectMainPen(int penType) {
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		if (selectedFalsedListener != null) {
			mImgview_ControlPanelMain_select.setSelected(false);
			selectSetSelected_falsed(); // 필기 및 형광펜 On 관련...
		}
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		// Hides every sub-panel before showing the pen one. This also covers direct calls that do
		// not come through showSubFunction.
		goneAllSubFunc();

		switch (penType) {
		default: {
			mImgview_ControlPanelMain_regularPen.setSelected(true);
			mImgview_ControlPanelMain_highlightPen.setSelected(false);
		}
			break;
		case PowerPen.PEN_HIGHLIGHT: {
			mImgview_ControlPanelMain_regularPen.setSelected(false);
			mImgview_ControlPanelMain_highlightPen.setSelected(true);
		}
			break;
		}
		mLayout_subFunc_pen.setVisibility(View.VISIBLE);
		// The call runs for its effect on the main activity's crop view; its result is not acted
		// on here.
		if (PowerPenMain.instance.isCropViewVisibleAndDoAutoSet()) {
		}
	}

	@Override
	public void selectSubPenThick(int itemNumber, boolean changeImage) {
		for (int i = 0; i < RESID_SUB_FUNC_PEN_THICKS.length; i++) {
			mImgview_subFunc_pen_thicks[i].setSelected(false);
		}

		mImgview_subFunc_pen_thicks[itemNumber].setSelected(true);
	}

	@Override
	public void selectSubPenColor(int itemNumber, boolean changeImage) {
		for (int i = 0; i < RESID_SUB_FUNC_PEN_COLORS.length; i++) {
			mImgview_subFunc_pen_colors[i].setSelected(false);
		}
		mImgview_subFunc_pen_colors[itemNumber].setSelected(true);
	}

	@Override
	public void selectMainFigure() {
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_select.setSelected(false);
		// Notifies the SelectedFalsedListener if one is set, after clearing the select button
		// without a null check on the listener.
		selectSetSelected_falsed();
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		mImgview_ControlPanelMain_figure.setSelected(true);
		mLayout_subFunc_figure.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectSubFigure(int itemNumber) {
		for (int i = 0; i < RESID_SUB_FUNC_FIGURES.length; i++) {
			mImgview_subFunc_figures[i].setSelected(false);
		}
		mImgview_subFunc_figures[itemNumber].setSelected(true);
	}

	@Override
	public void selectMainEraser() {
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_regularPen.setSelected(false);
		mImgview_ControlPanelMain_highlightPen.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_select.setSelected(false);
		selectSetSelected_falsed();
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		mImgview_ControlPanelMain_eraser.setSelected(true);
		mLayout_subFunc_eraser.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectSubEraser(int itemNumber) {
		for (int i = 0; i < RESID_SUB_FUNC_ERASER.length; i++) {
			mImgview_subFunc_erasers[i].setSelected(false);
		}
		mImgview_subFunc_erasers[itemNumber].setSelected(true);
	}

	@Override
	public void selectMainSelect() {
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_regularPen.setSelected(false);
		mImgview_ControlPanelMain_highlightPen.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		mImgview_ControlPanelMain_select.setSelected(true);
		mLayout_subFunc_pen.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectMainScreenBoard(boolean isSelected) {
		mImgview_ControlPanelMain_screenBoard.setSelected(isSelected);
		mLayout_subFunc_pen.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectMainBGBoard() {
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		mImgview_ControlPanelMain_bgboard.setSelected(true);
		mLayout_subFunc_bgboard.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectSubBGBoard(int itemNumber) {
	}

	@Override
	public void selectMainCamera(boolean select) {

		if (select == true) {
			mImgview_ControlPanelMain_docFunc.setSelected(false);
			mImgview_ControlPanelMain_eraser.setSelected(false);

			mImgview_ControlPanelMain_select.setSelected(false);
			selectSetSelected_falsed();
			mImgview_ControlPanelMain_bgboard.setSelected(false);
			mImgview_ControlPanelMain_functiondetails.setSelected(false);
			mLayout_subFunc_pen.setVisibility(View.VISIBLE);
		}
		// The camera flag is set last, so the value passed in is what the button shows after
		// either branch.
		mImgview_ControlPanelMain_camera.setSelected(select);

	}

	@Override
	public void selectMainDetail() {
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);

		mImgview_ControlPanelMain_functiondetails.setSelected(true);
		mLayout_subFunc_details.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectSpotLight(boolean isOn) {
		mImgview_subFunc_details_spotlight.setSelected(isOn);
	}

	@Override
	public void selectScreenBlock(boolean isOn) {
		mImgview_subFunc_details_screenBlock.setSelected(isOn);
	}

	@Override
	public void goneAllSubFunc() {
		mLayout_subFunc_doc.setVisibility(View.GONE);
		mLayout_subFunc_pen.setVisibility(View.GONE);
		mLayout_subFunc_figure.setVisibility(View.GONE);
		mLayout_subFunc_eraser.setVisibility(View.GONE);
		mLayout_subFunc_bgboard.setVisibility(View.GONE);
		mLayout_subFunc_details.setVisibility(View.GONE);
	}

	@Override
	public void showSubFunction(int mainFunction) {

		if (mainFunction >= 0) {
			// The camera state is read before anything else changes. The camera case can then
			// invert the current value rather than a value already reset.
			boolean bCamera = mImgview_ControlPanelMain_camera.isSelected();
			goneAllSubFunc();

			switch (mainFunction) {
			case PowerPen.MAIN_FUNC_DOC:
				selectMainDoc();
				break;
			case PowerPen.MAIN_FUNC_REGULAR_PEN:
				selectMainPen(PowerPen.PEN_REGULAR);
				break;
			case PowerPen.MAIN_FUNC_HIGHLIGHT_PEN:
				selectMainPen(PowerPen.PEN_HIGHLIGHT);
				break;
			case PowerPen.MAIN_FUNC_FIGURE:
				selectMainFigure();
				break;
			case PowerPen.MAIN_FUNC_ERASER:
				selectMainEraser();
				break;
			case PowerPen.MAIN_FUNC_SELECT:
				selectMainSelect();
				break;
			case PowerPen.MAIN_FUNC_SCREEN_BOARD:
				selectMainScreenBoard(true);
				break;
			case PowerPen.MAIN_FUNC_BG_BOARD:
				selectMainBGBoard();
				break;
			case PowerPen.MAIN_FUNC_CAMERA:
				// Toggles the camera button; PowerPenMain then sets it to whether the camera opened.
				selectMainCamera(!bCamera);
				break;
			case PowerPen.MAIN_FUNC_FUNC_DETAILS:
				selectMainDetail();
				break;
			// Any non-negative code without a case still shows the pen panel, so the strip never
			// stays empty after a valid code.
			default:
				mLayout_subFunc_pen.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

	@Override
	public void showCenterPage(boolean before, boolean next) {
		mImgview_ControlPanelMain_beforePage.setAlpha(0.3f);
		if (before == true) {
			mImgview_ControlPanelMain_beforePage.setClickable(true);
			mImgview_ControlPanelMain_beforePage.setAlpha(1.0f);
		} else {
			mImgview_ControlPanelMain_beforePage.setClickable(false);
			mImgview_ControlPanelMain_beforePage.setAlpha(0.3f);
		}

		if (next == true) {
			mImgview_ControlPanelMain_nextPage.setClickable(true);
			mImgview_ControlPanelMain_nextPage.setAlpha(1.0f);
		} else {
			mImgview_ControlPanelMain_nextPage.setClickable(false);
			mImgview_ControlPanelMain_nextPage.setAlpha(0.3f);
		}

	}

	@Override
	public void showPenUndoRedo(int index) {
		switch (index) {
			case PowerPen.UNDO_ONLY:
				mImgview_subFunc_pen_undo.setVisibility(View.VISIBLE);
				break;
			case PowerPen.UNDO_REDO:
				mImgview_subFunc_pen_undo.setVisibility(View.VISIBLE);
				mImgview_subFunc_pen_redo.setVisibility(View.VISIBLE);
				break;
			case PowerPen.REDO_ONLY:
				mImgview_subFunc_pen_redo.setVisibility(View.VISIBLE);
				break;
			case PowerPen.UNDO_VIEW: // pen undo 활성
				// Whether anything changes depends on the pen button's current clickable state.
				// Repeated calls with the same code do nothing, and the eraser button simply
				// copies the pen button's transition.
				if (!mImgview_subFunc_pen_undo.isClickable()) {
					mImgview_subFunc_pen_undo.setAlpha(1.0f);
					mImgview_subFunc_pen_undo.setClickable(true);

					mImgview_subFunc_eraser_undo.setAlpha(1.0f);
					mImgview_subFunc_eraser_undo.setClickable(true);
				}
				break;
			case PowerPen.UNDO_GONE: // pen undo 비활성
				if (mImgview_subFunc_pen_undo.isClickable()) {
					mImgview_subFunc_pen_undo.setAlpha(0.3f);
					mImgview_subFunc_pen_undo.setClickable(false);

					mImgview_subFunc_eraser_undo.setAlpha(0.3f);
					mImgview_subFunc_eraser_undo.setClickable(false);
				}
				break;
			case PowerPen.REDO_VIEW:  // pen redo 활성
				if (!mImgview_subFunc_pen_redo.isClickable()) {
					mImgview_subFunc_pen_redo.setAlpha(1.0f);
					mImgview_subFunc_pen_redo.setClickable(true);

					mImgview_subFunc_eraser_redo.setAlpha(1.0f);
					mImgview_subFunc_eraser_redo.setClickable(true);
				}
				break;
			case PowerPen.REDO_GONE: // pen redo 비활성 모드
				if (mImgview_subFunc_pen_redo.isClickable()) {
					mImgview_subFunc_pen_redo.setAlpha(0.3f);
					mImgview_subFunc_pen_redo.setClickable(false);

					mImgview_subFunc_eraser_redo.setAlpha(0.3f);
					mImgview_subFunc_eraser_redo.setClickable(false);
				}
				break;
		}
	}

	@Override
	public void setEnableImageViewer(boolean isEnable) {
		mImgview_subFunc_doc_imageViewer.setEnabled(isEnable);

		if (isEnable == false) {
			mImgview_subFunc_doc_imageViewer.setAlpha(0.3f);
		} else {
			mImgview_subFunc_doc_imageViewer.setAlpha(1.0f);
		}
	}

	@Override
	public void setEnableMovieViewer(boolean isEnable) {
		mImgview_subFunc_doc_movieViewer.setEnabled(isEnable);

		if (isEnable == false) {
			mImgview_subFunc_doc_movieViewer.setAlpha(0.3f);
		} else {
			mImgview_subFunc_doc_movieViewer.setAlpha(1.0f);
		}
	}
}
