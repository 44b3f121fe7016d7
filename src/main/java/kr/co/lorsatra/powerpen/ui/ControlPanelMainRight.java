/*
 * Builds a drawing-tool control panel by inflating a fixed layout into itself. It binds every main
 * button and sub-function button to one of several click listeners and keeps the selected and
 * visible states of those views in step. Each click becomes a PowerPen function id plus a
 * zero-based index, which goes to the registered ControlPanelMainListener through
 * sendSelectedListener; that method drops any id below zero. Main-function clicks first run
 * showSubFunction, which hides every sub panel and then calls the matching selectMain method to
 * mark buttons and reveal one panel. The RESID tables fix the order of the sub buttons, and the
 * index-based select methods and the count getters all rely on that same order.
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

/**
 * Implements ControlPanelMain, so the public select, show and count methods below are what the
 * rest of the app calls to mirror tool state onto this panel.
 */
public class ControlPanelMainRight extends LinearLayout implements ControlPanelMain{

	private static final String TAG		= "ControlPanelMainRight";

	/**
	 * Holds what inflate returns; because the layout is inflated with this panel as root, this is
	 * the panel itself, and initControls searches it for every id.
	 */
	private View mView;
	private Context mContext;

	/**
	 * The main button strip; doMaximizeClicked hides it on close and shows it again on open,
	 * always swapping it with the open button.
	 */
	public LinearLayout mLayout_controlPanelMain;
	public RelativeLayout mLayout_controlPanelMain_mainFunc_bg;

	public ImageView mImgview_ControlPanelMain_functiondetails;
	public ImageView mImgview_ControlPanelMain_functiondetails_dividing;

	public ImageView mImgview_ControlPanelMain_camera;
	public ImageView mImgview_ControlPanelMain_bgboard;
	public ImageView mImgview_ControlPanelMain_screenBoard;
	public ImageView mImgview_ControlPanelMain_screenBoard_dividing;
	public ImageView mImgview_ControlPanelMain_select;
	public ImageView mImgview_ControlPanelMain_eraser;
	public ImageView mImgview_ControlPanelMain_figure;
	public ImageView mImgview_ControlPanelMain_highlightPen;
	public ImageView mImgview_ControlPanelMain_regularPen;
	public ImageView mImgview_ControlPanelMain_regularPen_dividing;
	public ImageView mImgview_ControlPanelMain_docFunc;

	/**
	 * A LinearLayout rather than an ImageView; doMaximizeClicked matches it by its view id
	 * ControlPanelMain_close.
	 */
	public LinearLayout mImgview_controlPanelMain_close;
	public ImageView mImgview_ControlPanelMain_android_mode;

	public FrameLayout mLayout_controlPanelMain_center_outter;
	public LinearLayout mLayout_controlPanelMain_center_bg;
	public LinearLayout mLayout_controlPanelMain_center;

	public ImageView mImgview_ControlPanelMain_beforePage;
	public ImageView mImgview_ControlPanelMain_nextPage;

	public RelativeLayout mLayout_controlPanelMain_subFunc_outter;

	/**
	 * mButton_move1 and mbutton_exit share onControlPanelMainClick_move, which tells them apart by
	 * view id.
	 */
	public ImageView mButton_move1;

	public 	ImageView mbutton_exit;
	public 	ImageView mImgview_controlPanelMain_open;

	public LinearLayout mLayoutPage;

	////////////////////////////////
	// sub function layout

    public LinearLayout mLayout_subFunc_doc; // SubFunction 레이아웃
    public ImageView mImgview_subFunc_doc_extDoc; 				//문서 기본
    public ImageView mImgview_subFunc_doc_snsKakao; 				//sns
    public ImageView mImgview_subFunc_doc_imageViewer; 			//이미지추가
    public ImageView mImgview_subFunc_doc_movieViewer; 			//동영상추가
    public ImageView mImgview_subFunc_doc_savepageJpg; 			//현페이지이미지저장
    public ImageView mImgview_subFunc_doc_savepageTotalJpg; 		//전체페이지이미저장

    public LinearLayout mLayout_subFunc_pen; // SubFunction 레이아웃
    public ImageView mImgview_subFunc_pen_undo; 				// 실행취소
    public ImageView mImgview_subFunc_pen_redo; 				// 다시실행
    /**
     * Filled in initControls in RESID_SUB_FUNC_PEN_THICKS order, so slot i is the button that
     * selectSubPenThick(i) marks; the pen click handler sends indexes 0 to 4 in that order.
     */
    public ImageView mImgview_subFunc_pen_thicks[]; 				// 펜굵기 배열
    public ImageView mImgview_subFunc_pen_colors[]; 			// 펜색상 배열

    public LinearLayout mLayout_subFunc_figure; // SubFunction 레이아웃
    public ImageView mImgview_subFunc_figures[];				// 도형그리기 배열

    public LinearLayout mLayout_subFunc_eraser; // SubFunction 레이아웃
    public ImageView mImgview_subFunc_eraser_undo;
    public ImageView mImgview_subFunc_eraser_redo;
    public ImageView mImgview_subFunc_erasers[]; 				// 지우개 배열

    public LinearLayout mLayout_subFunc_bgboard; // SubFunction 레이아웃
    public ImageView mImgview_controlPanelMain_bgboards[]; 		// 백보드 배열

    public LinearLayout mLayout_subFunc_details; // SubFunction 레이아웃
    public ImageView mImgview_subFunc_details_spotlight; // 영역확대
    public ImageView mImgview_subFunc_details_screenBlock; // 화면가리기
    public ImageView mImgview_subFunc_details_help; // 도움말
    public ImageView mImgview_subFunc_details_configure; // 설정

    ///////////////////////////////

	public static final int[] RESID_SUB_FUNC_PEN_THICKS = {
            R.id.ControlPanelMain_pen_button_thickness1
    ,       R.id.ControlPanelMain_pen_button_thickness2
    ,       R.id.ControlPanelMain_pen_button_thickness3
    ,       R.id.ControlPanelMain_pen_button_thickness4
    ,       R.id.ControlPanelMain_pen_button_thickness5
    };

    /**
     * The order here is the color index: the pen click handler sends white as 0 through rainbow as
     * 4, and getPenColorCount returns this length, 5.
     */
    public static final int[] RESID_SUB_FUNC_PEN_COLORS = {
            R.id.ControlPanelMain_pen_button_colorWhite
    ,       R.id.ControlPanelMain_pen_button_colorBlack
    ,       R.id.ControlPanelMain_pen_button_colorRed
    ,       R.id.ControlPanelMain_pen_button_colorBlue
    ,       R.id.ControlPanelMain_pen_button_colorRainbow
    };


    /**
     * Eleven figure buttons. The figure click handler derives index as id%400-1 and uses it to
     * index mImgview_subFunc_figures, so an id of 401 gives 401%400-1 = 0, the first entry here. A
     * derived index of 11 or more makes selectSubFigure throw.
     */
    public static final int[] RESID_SUB_FUNC_FIGURES = {
    	R.id.ControlPanelMain_figure_button_lineFree
    ,	R.id.ControlPanelMain_figure_button_lineRegular
    ,	R.id.ControlPanelMain_figure_button_lineCircle
    ,	R.id.ControlPanelMain_figure_button_lineHorizonlLine
    ,	R.id.ControlPanelMain_figure_button_lineVerticalLine
    ,	R.id.ControlPanelMain_figure_button_lineStraitLine
    ,	R.id.ControlPanelMain_figure_button_lineWaveLine
    ,	R.id.ControlPanelMain_figure_button_lineEquilateraTriangle
    ,	R.id.ControlPanelMain_figure_button_lineRightAngleTriangle
    ,	R.id.ControlPanelMain_figure_button_linePolygon
    ,	R.id.ControlPanelMain_figure_button_lineDiagramRevision
    };


    /**
     * Six eraser buttons. The eraser handler derives index as id%500-1, so 503 gives 2, the third
     * entry; the index must stay below 6.
     */
    public static final int[] RESID_SUB_FUNC_ERASER = {
    	R.id.ControlPanelMain_eraser_button_eraserPart001
    ,	R.id.ControlPanelMain_eraser_button_eraserPart002
    ,	R.id.ControlPanelMain_eraser_button_eraserPart003
    ,	R.id.ControlPanelMain_eraser_button_eraserObject
    ,	R.id.ControlPanelMain_eraser_button_eraserCertainArea
    ,	R.id.ControlPanelMain_eraser_button_eraserWholeArea
    };


    /**
     * Seven background buttons. The board handler derives index as id%700-1 and passes it to
     * selectSubBGBoard; 703 would give 2.
     */
    public static final int[] RESID_controlPanelMain_bgboards = {
    	R.id.ControlPanelMain_board_button_blackBg
    ,	R.id.ControlPanelMain_board_button_blueBg
    ,	R.id.ControlPanelMain_board_button_greenBg
    ,	R.id.ControlPanelMain_board_button_orangeBg
    ,	R.id.ControlPanelMain_board_button_whiteBg
    ,	R.id.ControlPanelMain_board_button_imageBg
    ,	R.id.ControlPanelMain_board_button_rainbowBg
    };


	@Override
	public void setOnControlPanelMainListener(ControlPanelMainListener l){
		// This replaces any earlier listener. Until one is set, or after null is passed,
		// sendSelectedListener discards every event.
		mCPMListener = l;
	}


	/**
	 * Both constructors run create, so the panel is inflated and wired as soon as it exists,
	 * whether it is built in code or from XML.
	 */
	public ControlPanelMainRight(Context context) {
        super(context);
        create(context);
    }

	public ControlPanelMainRight(Context context, AttributeSet attrs) {
        super(context, attrs);

        create(context);
	}

    @Override
    public void create(Context context){
    	// Order matters here. The context is stored first because the inflater comes from it. The
    	// layout must be inflated before initControls looks up views, and showSubFunction must
    	// come last because it reads and changes those views.
    	mContext = context;

    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Passing this as root attaches the layout's views under this LinearLayout and returns
    	// this same view.
    	mView = inflater.inflate(R.layout.control_panel_main_r, this);

        initValues();
        initControls(mView);
        // The effect depends on the value of MAIN_FUNC_NONE: a negative value makes
        // showSubFunction return without touching any view, so every sub panel keeps its
        // visibility from the layout.
        showSubFunction(PowerPen.MAIN_FUNC_NONE);

    }


	@Override
	public void destroy(){
	}

	@Override
	public void initValues(){
	}
	/**
	 * Every id looked up here must exist in control_panel_main_r. A missing id leaves a null
	 * field, and the following setOnClickListener throws NullPointerException. Buttons are grouped
	 * by the listener they share, and each listener tells its buttons apart by view id.
	 */
	@Override
	public void initControls(View view){

		//////////////////////////////////
		// helping functions
		mImgview_controlPanelMain_open = (ImageView) view.findViewById(R.id.ControlPanelMain_open);
		mImgview_controlPanelMain_open.setOnClickListener(onControlPanelMainClick_center);
        // Returning true consumes every touch event. The open button therefore acts as soon as the
        // finger goes down, through doMaximizeClicked, rather than on release.
        mImgview_controlPanelMain_open.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					doMaximizeClicked(v);
				}

                return true;
            }
        });
		// Starts hidden; it only appears after the close control hides the main strip.
		mImgview_controlPanelMain_open.setVisibility(View.GONE);


		//////////////////////////////////

		// main control panel
		mLayout_controlPanelMain = (LinearLayout) view.findViewById(R.id.main_layout_ControlPanelMain);
		mLayout_controlPanelMain_mainFunc_bg = (RelativeLayout) view.findViewById(R.id.ControlPanelMain_layout_mainFunc_bg);

		// Every main-function button goes to onControlPanelMainClick_mainFunc. The views whose
		// names end in _dividing are only looked up and get no listener here.
		mImgview_ControlPanelMain_functiondetails			= (ImageView) view.findViewById(R.id.ControlPanelMain_functiondetails);
		mImgview_ControlPanelMain_functiondetails.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_functiondetails_dividing	= (ImageView) view.findViewById(R.id.ControlPanelMain_functiondetails_dividing);

		mImgview_ControlPanelMain_camera				    = (ImageView) view.findViewById(R.id.ControlPanelMain_camera);
		mImgview_ControlPanelMain_camera.setOnClickListener(onControlPanelMainClick_mainFunc);
		
		mImgview_ControlPanelMain_bgboard				    = (ImageView) view.findViewById(R.id.ControlPanelMain_bgboard);
		mImgview_ControlPanelMain_bgboard.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_screenBoard			    = (ImageView) view.findViewById(R.id.ControlPanelMain_screenBoard);
		mImgview_ControlPanelMain_screenBoard.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_screenBoard_dividing	    = (ImageView) view.findViewById(R.id.ControlPanelMain_screenBoard_dividing);

		mImgview_ControlPanelMain_select				    = (ImageView) view.findViewById(R.id.ControlPanelMain_select);
		mImgview_ControlPanelMain_select.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_eraser				    = (ImageView) view.findViewById(R.id.ControlPanelMain_eraser);
		mImgview_ControlPanelMain_eraser.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_figure				    = (ImageView) view.findViewById(R.id.ControlPanelMain_figure);
		mImgview_ControlPanelMain_figure.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_highlightPen			    = (ImageView) view.findViewById(R.id.ControlPanelMain_highlightPen);
		mImgview_ControlPanelMain_highlightPen.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_regularPen			    = (ImageView) view.findViewById(R.id.ControlPanelMain_regularPen);
		mImgview_ControlPanelMain_regularPen.setOnClickListener(onControlPanelMainClick_mainFunc);
		mImgview_ControlPanelMain_regularPen_dividing	    = (ImageView) view.findViewById(R.id.ControlPanelMain_regularPen_dividing);

		mImgview_ControlPanelMain_docFunc				    = (ImageView) view.findViewById(R.id.ControlPanelMain_docFunc);
		mImgview_ControlPanelMain_docFunc.setOnClickListener(onControlPanelMainClick_mainFunc);

		mLayout_controlPanelMain_center_outter = (FrameLayout) view.findViewById(R.id.ControlPanelMain_layout_center_outter);
		mLayout_controlPanelMain_center_bg = (LinearLayout) view.findViewById(R.id.ControlPanelMain_layout_center_bg);
		mLayout_controlPanelMain_center = (LinearLayout) view.findViewById(R.id.ControlPanelMain_layout_center);

		// The previous and next page buttons; showCenterPage later dims them and turns off clicks
		// when there is no page in that direction.
		mLayoutPage = (LinearLayout)view.findViewById(R.id.ControlPanelMain_page);
		mImgview_ControlPanelMain_beforePage = (ImageView)view.findViewById(R.id.ControlPanelMain_beforePage);
		mImgview_ControlPanelMain_beforePage.setOnClickListener(onControlPanelMainClick_center_page);
		mImgview_ControlPanelMain_nextPage = (ImageView)view.findViewById(R.id.ControlPanelMain_nextPage);
		mImgview_ControlPanelMain_nextPage.setOnClickListener(onControlPanelMainClick_center_page);

		// Close and Android-mode go to onControlPanelMainClick_center, which forwards the clicked
		// view to doMaximizeClicked.
		mImgview_controlPanelMain_close = (LinearLayout) view.findViewById(R.id.ControlPanelMain_close);
		mImgview_controlPanelMain_close.setOnClickListener(onControlPanelMainClick_center);
		mImgview_ControlPanelMain_android_mode = (ImageView) view.findViewById(R.id.ControlPanelMain_android_mode);
		mImgview_ControlPanelMain_android_mode.setOnClickListener(onControlPanelMainClick_center);

		mLayout_controlPanelMain_subFunc_outter = (RelativeLayout) view.findViewById(R.id.ControlPanelMain_layout_subFunc_outter);


		/////////////////////////////////
		// sub function layouts

		mLayout_subFunc_doc  = (LinearLayout) view.findViewById(R.id.ControlPanelMain_subFucn_doc);
		mImgview_subFunc_doc_extDoc                         = (ImageView) view.findViewById(R.id.ControlPanelMain_doc_button_extDoc);
		mImgview_subFunc_doc_extDoc.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_snsKakao                       = (ImageView) view.findViewById(R.id.ControlPanelMain_doc_button_snsKakao);
		mImgview_subFunc_doc_snsKakao.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_imageViewer                    = (ImageView) view.findViewById(R.id.ControlPanelMain_doc_button_imageViewer);
		mImgview_subFunc_doc_imageViewer.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_movieViewer                    = (ImageView) view.findViewById(R.id.ControlPanelMain_doc_button_movieViewer);
		mImgview_subFunc_doc_movieViewer.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_savepageJpg                    = (ImageView) view.findViewById(R.id.ControlPanelMain_doc_button_savepageJpg);
		mImgview_subFunc_doc_savepageJpg.setOnClickListener(onControlPanelMainClick_subFunc_doc);
		mImgview_subFunc_doc_savepageTotalJpg               = (ImageView) view.findViewById(R.id.ControlPanelMain_doc_button_savepageTotalJpg);
		mImgview_subFunc_doc_savepageTotalJpg.setOnClickListener(onControlPanelMainClick_subFunc_doc);

		mLayout_subFunc_pen  = (LinearLayout) view.findViewById(R.id.ControlPanelMain_subFucn_pen);
		// The button arrays are sized from the RESID tables, so the loops always cover every table
		// entry. Adding an id to a table adds a bound button here, but the matching switch in the
		// click handler also needs a case for it.
		mImgview_subFunc_pen_thicks = new ImageView[RESID_SUB_FUNC_PEN_THICKS.length];
		for (int i = 0; i < RESID_SUB_FUNC_PEN_THICKS.length; i++){
			mImgview_subFunc_pen_thicks[i] = (ImageView) view.findViewById(RESID_SUB_FUNC_PEN_THICKS[i]);
			mImgview_subFunc_pen_thicks[i].setOnClickListener(onControlPanelMainClick_subFunc_pen);
		}
		mImgview_subFunc_pen_colors = new ImageView[RESID_SUB_FUNC_PEN_COLORS.length];
		for (int i = 0; i < RESID_SUB_FUNC_PEN_COLORS.length; i++){
			mImgview_subFunc_pen_colors[i] = (ImageView) view.findViewById(RESID_SUB_FUNC_PEN_COLORS[i]);
			mImgview_subFunc_pen_colors[i].setOnClickListener(onControlPanelMainClick_subFunc_pen);
		}
		// The pen and eraser undo/redo buttons share one listener and map to the same two ids, so
		// undo from either panel sends the same event.
		mImgview_subFunc_pen_undo                           = (ImageView) view.findViewById(R.id.ControlPanelMain_pen_button_undo);
		mImgview_subFunc_pen_undo.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);
		mImgview_subFunc_pen_redo												= (ImageView) view.findViewById(R.id.ControlPanelMain_pen_button_redo);
		mImgview_subFunc_pen_redo.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);

		mLayout_subFunc_figure  = (LinearLayout) view.findViewById(R.id.ControlPanelMain_subFucn_figure);
		mImgview_subFunc_figures = new ImageView[RESID_SUB_FUNC_FIGURES.length];
		for (int i = 0; i < RESID_SUB_FUNC_FIGURES.length; i++){
			mImgview_subFunc_figures[i] = (ImageView) view.findViewById(RESID_SUB_FUNC_FIGURES[i]);
			mImgview_subFunc_figures[i].setOnClickListener(onControlPanelMainClick_subFunc_figure);
		}

		mLayout_subFunc_eraser  = (LinearLayout) view.findViewById(R.id.ControlPanelMain_subFucn_eraser);
		mImgview_subFunc_erasers = new ImageView[RESID_SUB_FUNC_ERASER.length];
		for (int i = 0; i < RESID_SUB_FUNC_ERASER.length; i++){
			mImgview_subFunc_erasers[i] = (ImageView) view.findViewById(RESID_SUB_FUNC_ERASER[i]);
			mImgview_subFunc_erasers[i].setOnClickListener(onControlPanelMainClick_subFunc_eraser);
		}
		mImgview_subFunc_eraser_undo                           = (ImageView) view.findViewById(R.id.ControlPanelMain_eraser_button_undo);
		mImgview_subFunc_eraser_undo.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);
		mImgview_subFunc_eraser_redo												= (ImageView) view.findViewById(R.id.ControlPanelMain_eraser_button_redo);
		mImgview_subFunc_eraser_redo.setOnClickListener(onControlPanelMainClick_subFunc_undoredo);

		mLayout_subFunc_bgboard  = (LinearLayout) view.findViewById(R.id.ControlPanelMain_subFucn_bgboard);
		// Every background button shares onControlPanelMainClick_subFunc_board; its default case
		// also catches any view id that has no case.
		mImgview_controlPanelMain_bgboards = new ImageView[RESID_controlPanelMain_bgboards.length];
		for (int i = 0; i < RESID_controlPanelMain_bgboards.length; i++){
			mImgview_controlPanelMain_bgboards[i] = (ImageView) view.findViewById(RESID_controlPanelMain_bgboards[i]);
			mImgview_controlPanelMain_bgboards[i].setOnClickListener(onControlPanelMainClick_subFunc_board);
		}

		// The spotlight and screen-block buttons are marked selected by their click handler; help
		// and configure only send ids.
		mLayout_subFunc_details  = (LinearLayout) view.findViewById(R.id.ControlPanelMain_subFucn_details);
		mImgview_subFunc_details_spotlight = (ImageView) view.findViewById(R.id.ControlPanelMain_details_button_spotlight);
		mImgview_subFunc_details_spotlight.setOnClickListener(onControlPanelMainClick_subFunc_details);
		mImgview_subFunc_details_screenBlock = (ImageView) view.findViewById(R.id.ControlPanelMain_details_button_screenBlock);
		mImgview_subFunc_details_screenBlock.setOnClickListener(onControlPanelMainClick_subFunc_details);
		mImgview_subFunc_details_help = (ImageView) view.findViewById(R.id.ControlPanelMain_details_button_help);
		mImgview_subFunc_details_help.setOnClickListener(onControlPanelMainClick_subFunc_details);
		mImgview_subFunc_details_configure = (ImageView) view.findViewById(R.id.ControlPanelMain_details_button_configure);
		mImgview_subFunc_details_configure.setOnClickListener(onControlPanelMainClick_subFunc_details);


		mButton_move1 = (ImageView) view.findViewById(R.id.ControlPanelMain_move1);
		mButton_move1.setOnClickListener( onControlPanelMainClick_move );
		
		mbutton_exit = (ImageView) view.findViewById(R.id.ControlPanelMain_exit);
		mbutton_exit.setOnClickListener( onControlPanelMainClick_move );
	}


    @Override
    public void moveControlPanelMain(int index){

    }


	//////////////////////////////////////

	@Override
	public int getPenThickCount(){
		// The counts come straight from the RESID table lengths: 5 thicknesses, 5 colors and 11
		// figures.
		return RESID_SUB_FUNC_PEN_THICKS.length;
	}
	@Override
	public int getPenColorCount(){
		return RESID_SUB_FUNC_PEN_COLORS.length;
	}
	@Override
	public int getPenFigureCount(){
		return RESID_SUB_FUNC_FIGURES.length;
	}


	//////////////////////////////////////
	//EVENTS
	private ControlPanelMainListener mCPMListener = null;


	////////////////////////////////////////

	SelectedFalsedListener selectedFalsedListener = null;
 	/**
 	 * Events with an id below zero are dropped. This keeps the listener from seeing clicks whose
 	 * view id matched no switch case (the id stays -1) and the open/close toggles. The first
 	 * argument to onSelected is always 1 here, and the data is null in this overload.
 	 */
 	private void sendSelectedListener(int id, int index){
		if(id<0) return;
		
		if(mCPMListener!=null){
			mCPMListener.onSelected(1, id, index, null);
		}
 	}
 	/**
 	 * Same as above, but forwards the caller's data object to onSelected.
 	 */
 	private void sendSelectedListener(int id, int index, Object data){
		if(id<0) return;
		
		if(mCPMListener!=null){
			mCPMListener.onSelected(1, id, index, data);
		}
 	}
 	
	////////////////////////////////////////


 	public void doMaximizeClicked(View v){
		// The id starts at -1, so the close and open cases only swap views locally and send
		// nothing; only Android mode reaches the listener, with index 0.
		int id = -1;
		int index = 0;
 		
		switch(v.getId()){
		case R.id.ControlPanelMain_close:
			// Close hides the whole main strip and shows the small open button in its place; the
			// open case reverses both.
			mLayout_controlPanelMain.setVisibility(View.GONE);
			mImgview_controlPanelMain_open.setVisibility(View.VISIBLE);
			break;
		case R.id.ControlPanelMain_android_mode:
			id = PowerPen.MAIN_FUNC_CENTER_ANDROID_MODE;
			break;
		case R.id.ControlPanelMain_open:
			mLayout_controlPanelMain.setVisibility(View.VISIBLE);
			mImgview_controlPanelMain_open.setVisibility(View.GONE);
			break;
		}
		
		this.sendSelectedListener(id, index);
 	}


 	//이벤트리스너
 	private View.OnClickListener onControlPanelMainClick_mainFunc = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
		// The id stays -1 if the view id matches no case; showSubFunction then returns early and
		// sendSelectedListener drops the event.
		int id = -1;
		int index = 0;
 		
		switch(v.getId()){
		case R.id.ControlPanelMain_functiondetails:
		    id = PowerPen.MAIN_FUNC_FUNC_DETAILS;
		    break;
		case R.id.ControlPanelMain_camera:
		    id = PowerPen.MAIN_FUNC_CAMERA;
		    break;
		case R.id.ControlPanelMain_bgboard:
		    id = PowerPen.MAIN_FUNC_BG_BOARD;
		    break;
		case R.id.ControlPanelMain_screenBoard:
		    id = PowerPen.MAIN_FUNC_SCREEN_BOARD;
		    break;
		case R.id.ControlPanelMain_select:
		    id = PowerPen.MAIN_FUNC_SELECT;
		    break;
		case R.id.ControlPanelMain_eraser:
		    id = PowerPen.MAIN_FUNC_ERASER;
		    break;
		case R.id.ControlPanelMain_figure:
		    id = PowerPen.MAIN_FUNC_FIGURE;
		    break;
		case R.id.ControlPanelMain_highlightPen:
		    id = PowerPen.MAIN_FUNC_HIGHLIGHT_PEN;
		    break;
		case R.id.ControlPanelMain_regularPen:
		    id = PowerPen.MAIN_FUNC_REGULAR_PEN;
		    break;
		case R.id.ControlPanelMain_docFunc:
		    id = PowerPen.MAIN_FUNC_DOC;
		    break;
		}

		// Running this before the listener call means the selection marks and the visible sub
		// panel are already updated when the listener reacts.
		showSubFunction(id); // 먼저 해야함
		// The index is the hundreds digit minus one, using division where the sub handlers use
		// modulo. An id of 300 gives 300/100-1 = 2, and any id below 100 gives 0.
		index = (id>=100?id/100-1:0);
		sendSelectedListener(id, index);
	 	}
	};

 	private View.OnClickListener onControlPanelMainClick_center_page = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		switch(v.getId()){
		case R.id.ControlPanelMain_beforePage:
			id = PowerPen.MAIN_FUNC_CENTER_PAGE_PRV;
			break;
		case R.id.ControlPanelMain_nextPage:
			id = PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT;
			break;
		case R.id.ControlPanelMain_pageList:
			id = PowerPen.MAIN_FUNC_CENTER_PAGE_LIST;
			break;
		}
		
		// The index is the remainder over 2000 minus one, so 2002 gives 1; ids below 2000,
		// including -1, give 0.
		index = (id>=2000?id%2000-1:0);
		sendSelectedListener(id, index);
	 	}
	};

	/**
	 * Shared by the close control, the Android-mode button and the open button's click path; all
	 * the handling is in doMaximizeClicked.
	 */
	private OnClickListener onControlPanelMainClick_center = new OnClickListener() {

        @Override
        public void onClick(View v) {
            doMaximizeClicked( v );
        }

    };

	private OnClickListener onControlPanelMainClick_subFunc_doc = new OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		switch(v.getId()){
		case R.id.ControlPanelMain_doc_button_extDoc:
			id = PowerPen.SUB_FUNC_DOC_EXT_DOC;
			break;
		case R.id.ControlPanelMain_doc_button_imageViewer:
			id = PowerPen.SUB_FUNC_DOC_IMAGE_VIEWER;
			break;
		case R.id.ControlPanelMain_doc_button_movieViewer:
			id = PowerPen.SUB_FUNC_DOC_MOVIE_VIEWER;
			break;
		case R.id.ControlPanelMain_doc_button_snsKakao:
			id = PowerPen.SUB_FUNC_DOC_SEND_KAKAO;
			break;
		case R.id.ControlPanelMain_doc_button_savepageJpg:
			id = PowerPen.SUB_FUNC_DOC_SAVE_PAGE_JPG;
			break;
		case R.id.ControlPanelMain_doc_button_savepageTotalJpg:
			id = PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG;
			break;
		}
		
		// Doc ids use the last two digits minus one, so 105 gives 4. No panel state changes here;
		// only the listener reacts.
		index = (id>=100?id%100-1:0);
		sendSelectedListener(id, index);
 		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_pen = new OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		// Here each case fixes its index instead of deriving it from the id: thicknesses map to 0
		// to 4 and colors to 0 to 4, matching the RESID table order. The highlight moves before
		// the listener is told. An unmatched view keeps id -1, so nothing is highlighted and
		// nothing is sent.
		switch(v.getId()){
		case R.id.ControlPanelMain_pen_button_thickness1:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_1;
			index = 1-1;
			selectSubPenThick( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_thickness2:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_2;
			index = 2-1;
			selectSubPenThick( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_thickness3:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_3;
			index = 3-1;
			selectSubPenThick( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_thickness4:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_4;
			index = 4-1;
			selectSubPenThick( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_thickness5:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_5;
			index = 5-1;
			selectSubPenThick( index, true);
			break;


		case R.id.ControlPanelMain_pen_button_colorWhite:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_WHITE;
			index = 6-6;
			selectSubPenColor( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_colorBlack:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_BLACK;
			index = 7-6;
			selectSubPenColor( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_colorRed:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_RED;
			index = 8-6;
			selectSubPenColor( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_colorBlue:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_BLUE;
			index = 9-6;
			selectSubPenColor( index, true);
			break;
		case R.id.ControlPanelMain_pen_button_colorRainbow:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_RAINBOW;
			index = 10-6;
			selectSubPenColor( index, true);
			break;

		}
		sendSelectedListener(id, index);
 		}
	};

	private OnClickListener onControlPanelMainClick_subFunc_undoredo = new OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;

		// Undo sends index 0 and redo sends index 1, whichever panel the button sits in.
		switch(v.getId()){

		case R.id.ControlPanelMain_pen_button_undo:
		case R.id.ControlPanelMain_eraser_button_undo:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_UNDO;
			index = 0;
			break;
		case R.id.ControlPanelMain_pen_button_redo:
		case R.id.ControlPanelMain_eraser_button_redo:
			id = PowerPen.SUB_FUNC_REGULAR_PEN_REDO;
			index = 1;
			break;
		}

		sendSelectedListener(id, index);
 		}
	};
   	private OnClickListener onControlPanelMainClick_subFunc_figure = new OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		switch(v.getId()){
		case R.id.ControlPanelMain_figure_button_lineFree:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_FREE;
			break;
		case R.id.ControlPanelMain_figure_button_lineRegular:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_REGULAR;
			break;
		case R.id.ControlPanelMain_figure_button_lineCircle:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_CIRCLE;
			break;
		case R.id.ControlPanelMain_figure_button_lineHorizonlLine:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_HORIZON;
			break;
		case R.id.ControlPanelMain_figure_button_lineVerticalLine:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_VERTICAL;
			break;
		case R.id.ControlPanelMain_figure_button_lineStraitLine:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_STRAIT;
			break;
		case R.id.ControlPanelMain_figure_button_lineWaveLine:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_WAVE;
			break;
		case R.id.ControlPanelMain_figure_button_lineEquilateraTriangle:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_EQUILATRA_TRIANGLE;
			break;
		case R.id.ControlPanelMain_figure_button_lineRightAngleTriangle:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_RIGHTANGLE_TRIANGLE;
			break;
		case R.id.ControlPanelMain_figure_button_linePolygon:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_POLYGON;
			break;
		case R.id.ControlPanelMain_figure_button_lineDiagramRevision:
			id = PowerPen.SUB_FUNC_FIGURE_LINE_DIAGRAM_REVISION;
			break;
			
		}
		
		
		// When no case matches, the id stays -1 and the index becomes 0. The first figure is still
		// highlighted, though sendSelectedListener then sends nothing.
		index = (id>=400?id%400-1:0);
		selectSubFigure( index );
		
		sendSelectedListener(id, index);
 		}
	};

   	private OnClickListener onControlPanelMainClick_subFunc_eraser = new OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		switch(v.getId()){
		case R.id.ControlPanelMain_eraser_button_eraserPart001:
			id = PowerPen.SUB_FUNC_ERASER_PART_001;
			break;
		case R.id.ControlPanelMain_eraser_button_eraserPart002:
			id = PowerPen.SUB_FUNC_ERASER_PART_002;
			break;
		case R.id.ControlPanelMain_eraser_button_eraserPart003:
			id = PowerPen.SUB_FUNC_ERASER_PART_003;
			break;
		case R.id.ControlPanelMain_eraser_button_eraserObject:
			id = PowerPen.SUB_FUNC_ERASER_STROKE;
			break;
		case R.id.ControlPanelMain_eraser_button_eraserCertainArea:
			id = PowerPen.SUB_FUNC_ERASER_CERTAIN_AREA;
			break;
		case R.id.ControlPanelMain_eraser_button_eraserWholeArea:
			id = PowerPen.SUB_FUNC_ERASER_WHOLE_AREA;
			break;
			
		}
		
		
		// For example, 502 gives 502%500-1 = 1, the second eraser. As with figures, an unmatched
		// view still highlights index 0 but sends nothing.
		index = (id>=500?id%500-1:0);
		selectSubEraser( index );
		
		sendSelectedListener(id, index);
 		}
	};


   	private OnClickListener onControlPanelMainClick_subFunc_board = new OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		switch(v.getId()){
		case R.id.ControlPanelMain_board_button_blackBg:
			id = PowerPen.SUB_FUNC_SCREEN_COLOR_BLACK;
			break;
		case R.id.ControlPanelMain_board_button_blueBg:
			id = PowerPen.SUB_FUNC_SCREEN_COLOR_BLUE;
			break;
		case R.id.ControlPanelMain_board_button_greenBg:
			id = PowerPen.SUB_FUNC_SCREEN_COLOR_GREEN;
			break;
		case R.id.ControlPanelMain_board_button_orangeBg:
			id = PowerPen.SUB_FUNC_SCREEN_COLOR_ORANGE;
			break;
		case R.id.ControlPanelMain_board_button_whiteBg:
			id = PowerPen.SUB_FUNC_SCREEN_COLOR_WHITE;
			break;
		case R.id.ControlPanelMain_board_button_imageBg:
			id = PowerPen.SUB_FUNC_SCREEN_IMAGE;
			break;
		case R.id.ControlPanelMain_board_button_rainbowBg:
			id = PowerPen.SUB_FUNC_SCREEN_COLOR_RAINBOW;
			break;
		// The default maps any unknown view to the white background, so this handler always sends
		// a non-negative id.
		default:
			id = PowerPen.SUB_FUNC_SCREEN_COLOR_WHITE;
			break;
			
		}
		
		
		// The index comes from id%700-1, so 703 gives 2; an id below 700 gives 0.
		index = (id>=700?id%700-1:0);
		selectSubBGBoard( index );
		
		sendSelectedListener(id, index);
 		}
	};


   	private OnClickListener onControlPanelMainClick_subFunc_details = new OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		// Spotlight and screen-block are only ever marked selected here; clearing them requires a
		// caller to pass false to selectSpotLight or selectScreenBlock.
		switch(v.getId()){
		case R.id.ControlPanelMain_details_button_spotlight:
			id = PowerPen.SUB_FUNC_DETAIL_SPOT_LIGHT;
			selectSpotLight(true);
			break;
		case R.id.ControlPanelMain_details_button_screenBlock:
			id = PowerPen.SUB_FUNC_DETAIL_SCREEN_BLOCK;
			selectScreenBlock(true);
			break;
		case R.id.ControlPanelMain_details_button_help:
			id = PowerPen.SUB_FUNC_DETAIL_HELP;
			break;
		case R.id.ControlPanelMain_details_button_configure:
			id = PowerPen.SUB_FUNC_DETAIL_CONFIGURE;
			break;
			
		}
		
		// For example, 1003 gives 1003%1000-1 = 2; ids below 1000 give 0.
		index = (id>=1000?id%1000-1:0);
		
		sendSelectedListener(id, index);
 		}
	};

	private View.OnClickListener onControlPanelMainClick_move = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
		int id = -1;
		int index = 0;
 		
		// Exit keeps the index of 0 it was initialized with.
		switch(v.getId()){
		case R.id.ControlPanelMain_move1:
			id = PowerPen.MAIN_FUNC_CENTER_MOVE_RIGHT;
			index = 0;
			break;
			
		case R.id.ControlPanelMain_exit:
			id = PowerPen.MAIN_FUNC_CENTER_EXIT;
			break;
		}
		
		sendSelectedListener(id, index);
 		}
	};



	@Override
	public void unselectAllMainFunction(){
		// Clears every main button but leaves sub panel visibility alone. The select button is
		// cleared, and the SelectedFalsedListener told, only when such a listener is registered;
		// without one the select button keeps its state.
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_regularPen.setSelected(false);
		mImgview_ControlPanelMain_highlightPen.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		if( selectedFalsedListener != null ) {
			mImgview_ControlPanelMain_select.setSelected(false);
			selectSetSelected_falsed();
		}
		mImgview_ControlPanelMain_screenBoard.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_camera.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);
	}

	@Override
	public void selectMainDoc(){
		// Clears only figure, eraser, background board and details before marking doc; pen,
		// highlight, select, screen board and camera keep their state. Callers must hide the other
		// sub panels first, as showSubFunction does.
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		mImgview_ControlPanelMain_docFunc.setSelected(true);

        mLayout_subFunc_doc.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void selectMainPen(int penType) {
		// Unlike the other selectMain methods, this one hides every sub panel itself before
		// showing the pen panel. Any pen type other than PEN_HIGHLIGHT is treated as the regular
		// pen.
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		if( selectedFalsedListener != null ) {
			mImgview_ControlPanelMain_select.setSelected(false);
			selectSetSelected_falsed();
		}
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		goneAllSubFunc();
		switch(penType){
		
		case PowerPen.PEN_HIGHLIGHT:
			// hightlight pen
			mImgview_ControlPanelMain_regularPen.setSelected(false);
			mImgview_ControlPanelMain_highlightPen.setSelected(true);
			break;//end of "highlight pen"
		default:
			// regular pen
			mImgview_ControlPanelMain_regularPen.setSelected(true);
			mImgview_ControlPanelMain_highlightPen.setSelected(false);
			break; // end of "regular pen"
		}

        mLayout_subFunc_pen.setVisibility(View.VISIBLE);
        // Needs PowerPenMain.instance to be set; otherwise this line throws NullPointerException.
        // The returned value is not used.
        if(PowerPenMain.instance.isCropViewVisibleAndDoAutoSet()){
		}

	}
	
	@Override
	public void selectSubPenThick( int value, boolean calltrue){
		// Works like a radio group: all thickness buttons are cleared, then one is marked. The
		// value must be 0 to 4; anything else throws ArrayIndexOutOfBoundsException after every
		// button has already been cleared.
		for(int i = 0; i < RESID_SUB_FUNC_PEN_THICKS.length; i++){
			mImgview_subFunc_pen_thicks[i].setSelected(false);
		}
		mImgview_subFunc_pen_thicks[value].setSelected(true);
	}
	
	@Override
	public void selectSubPenColor( int value, boolean calltrue){
		// Same radio pattern for colors; the value must be 0 to 4.
		for(int i = 0; i < RESID_SUB_FUNC_PEN_COLORS.length; i++){
			mImgview_subFunc_pen_colors[i].setSelected(false);
		}
		mImgview_subFunc_pen_colors[value].setSelected(true);
	}
	@Override
	public void selectMainFigure(){
		// Clears the select button unconditionally and then notifies the SelectedFalsedListener if
		// one is set, unlike unselectAllMainFunction, which skips both when there is no listener.
		// The pen and highlight buttons are not cleared here.
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_select.setSelected(false);
		selectSetSelected_falsed();
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(true);

        mLayout_subFunc_figure.setVisibility(View.VISIBLE);
	}
	@Override
	public void selectSubFigure( int value ){
		// Radio pattern over the 11 figure buttons; the value must be 0 to 10.
		for(int i = 0; i < RESID_SUB_FUNC_FIGURES.length; i++){
			mImgview_subFunc_figures[i].setSelected(false);
		}
		mImgview_subFunc_figures[value].setSelected(true);
	}
	@Override
	public void selectMainEraser(){
		// Also clears the regular and highlight pen buttons, so eraser and pen are never shown as
		// selected together after this call.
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
	public void selectSubEraser( int value ){
		// Radio pattern over the 6 eraser buttons; the value must be 0 to 5.
		for(int i = 0; i < RESID_SUB_FUNC_ERASER.length; i++){
			mImgview_subFunc_erasers[i].setSelected(false);
		}
		mImgview_subFunc_erasers[value].setSelected(true);
	}
	@Override
	public void selectMainSelect(){
		// Shows the pen sub panel rather than a dedicated one. Figure, eraser, camera and screen
		// board are not cleared.
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_regularPen.setSelected(false);
		mImgview_ControlPanelMain_highlightPen.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		mImgview_ControlPanelMain_select.setSelected(true);

        mLayout_subFunc_pen.setVisibility(View.VISIBLE);
	}
	@Override
	public void selectMainScreenBoard(boolean value){

		// Sets only the screen-board button's state; the pen panel is shown even when the value is
		// false.
		mImgview_ControlPanelMain_screenBoard.setSelected(value);
		mLayout_subFunc_pen.setVisibility(View.VISIBLE);

	}
	@Override
	public void selectMainBGBoard(){
		// Clears only doc, eraser and details, so the pen, figure and select marks stay as they
		// were.
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_functiondetails.setSelected(false);

		mImgview_ControlPanelMain_bgboard.setSelected(true);

        mLayout_subFunc_bgboard.setVisibility(View.VISIBLE);
	}
	@Override
	public void selectSubBGBoard( int value ){
	}

	@Override
	public void selectMainCamera(boolean value){
		// showSubFunction passes the negation of the camera's current state, so each camera click
		// toggles it. Turning it on clears doc, eraser, select, background board and details and
		// shows the pen panel.
		if (value) {
			mImgview_ControlPanelMain_docFunc.setSelected(false);
			mImgview_ControlPanelMain_eraser.setSelected(false);
			mImgview_ControlPanelMain_select.setSelected(false);
			selectSetSelected_falsed();
			mImgview_ControlPanelMain_bgboard.setSelected(false);
			mImgview_ControlPanelMain_functiondetails.setSelected(false);
			mLayout_subFunc_pen.setVisibility(View.VISIBLE);
		}
		// When value is false, only the camera button is cleared and no sub panel is shown.
		mImgview_ControlPanelMain_camera.setSelected(value);

	}

	private void selectSetSelected_falsed(){
		// Does nothing when no listener is registered.
		if( selectedFalsedListener != null ){
			selectedFalsedListener.unSelected();
		}
	}
	public void setSelectedFalsedListener(SelectedFalsedListener t){
		// Registering a listener also changes unselectAllMainFunction and selectMainPen: only when
		// one is set do they clear the select button.
		selectedFalsedListener = t;
	}
	@Override
	public void selectMainDetail(){
		// Clears doc, figure, eraser and background board; the pen, select and camera marks are
		// left as they are.
		mImgview_ControlPanelMain_docFunc.setSelected(false);
		mImgview_ControlPanelMain_figure.setSelected(false);
		mImgview_ControlPanelMain_eraser.setSelected(false);
		mImgview_ControlPanelMain_bgboard.setSelected(false);

		mImgview_ControlPanelMain_functiondetails.setSelected(true);

        mLayout_subFunc_details.setVisibility(View.VISIBLE);

	}
	@Override
	public void selectSpotLight(boolean value){
		// The details click handler sets this to true.
		mImgview_subFunc_details_spotlight.setSelected(value);
	}
	@Override
	public void selectScreenBlock(boolean value){
		mImgview_subFunc_details_screenBlock.setSelected(value);
	}

	@Override
	public void goneAllSubFunc(){
        // Uses GONE rather than INVISIBLE, so hidden panels take no layout space. The selected
        // states of the buttons inside them are kept.
        mLayout_subFunc_doc.setVisibility(View.GONE);
        mLayout_subFunc_pen.setVisibility(View.GONE);
        mLayout_subFunc_figure.setVisibility(View.GONE);
        mLayout_subFunc_eraser.setVisibility(View.GONE);
        mLayout_subFunc_bgboard.setVisibility(View.GONE);
        mLayout_subFunc_details.setVisibility(View.GONE);
	}

    @Override
    public void showSubFunction(int mainFunc){
        // Negative ids, such as the -1 left by an unmatched click, return before anything is
        // hidden.
        if( mainFunc < 0 ) return;

		// The camera state is read before any change so the camera case can flip it: selected
		// becomes unselected and the reverse.
		boolean bCamera = mImgview_ControlPanelMain_camera.isSelected();

        goneAllSubFunc();

        switch(mainFunc){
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
            selectMainCamera(!bCamera);
            break;
        case PowerPen.MAIN_FUNC_FUNC_DETAILS:
            selectMainDetail();
            break;
		// Any id without a case here gets the pen panel.
		default:
            mLayout_subFunc_pen.setVisibility(View.VISIBLE);
            break;
        }
    }

	@Override
	public void showCenterPage(boolean before, boolean next){
		// Disabled arrows are drawn at 30% alpha and stop taking clicks; enabled ones are fully
		// opaque. For example, showCenterPage(false, true) dims previous and leaves next active.
		mImgview_ControlPanelMain_beforePage.setAlpha(0.3f);
		if( before ){
			mImgview_ControlPanelMain_beforePage.setClickable(true);
			mImgview_ControlPanelMain_beforePage.setAlpha(1f);
		}else{
			mImgview_ControlPanelMain_beforePage.setClickable(false);
			mImgview_ControlPanelMain_beforePage.setAlpha(0.3f);
		}
		if( next ){
			mImgview_ControlPanelMain_nextPage.setClickable(true);
			mImgview_ControlPanelMain_nextPage.setAlpha(1f);
		}else{
			mImgview_ControlPanelMain_nextPage.setClickable(false);
			mImgview_ControlPanelMain_nextPage.setAlpha(0.3f);
		}
	}

	@Override
	public void showPenUndoRedo(int mode){
		// The first three modes only make buttons VISIBLE and never hide them. The other modes
		// switch the pen and eraser buttons together between opaque and clickable, and 30% alpha
		// and not clickable.
		switch( mode ){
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


		case PowerPen.UNDO_VIEW:
			// The pen button's clickable state is the only guard, so repeating a mode does nothing
			// and the eraser button just follows the pen button.
			if( !mImgview_subFunc_pen_undo.isClickable() ){
				mImgview_subFunc_pen_undo.setAlpha(1f);
				mImgview_subFunc_pen_undo.setClickable(true);
				mImgview_subFunc_eraser_undo.setAlpha(1f);
				mImgview_subFunc_eraser_undo.setClickable(true);
			}
			break;
		case PowerPen.UNDO_GONE:
			if( mImgview_subFunc_pen_undo.isClickable() ){
				mImgview_subFunc_pen_undo.setAlpha(0.3f);
				mImgview_subFunc_pen_undo.setClickable(false);
				mImgview_subFunc_eraser_undo.setAlpha(0.3f);
				mImgview_subFunc_eraser_undo.setClickable(false);
			}
			break;
		case PowerPen.REDO_VIEW:
			if( !mImgview_subFunc_pen_redo.isClickable() ){
				mImgview_subFunc_pen_redo.setAlpha(1f);
				mImgview_subFunc_pen_redo.setClickable(true);
				mImgview_subFunc_eraser_redo.setAlpha(1f);
				mImgview_subFunc_eraser_redo.setClickable(true);
			}
			break;
		case PowerPen.REDO_GONE:
			if( mImgview_subFunc_pen_redo.isClickable() ){
				mImgview_subFunc_pen_redo.setAlpha(0.3f);
				mImgview_subFunc_pen_redo.setClickable(false);
				mImgview_subFunc_eraser_redo.setAlpha(0.3f);
				mImgview_subFunc_eraser_redo.setClickable(false);
			}
			break;
		}

	}

    @Override
    public void setEnableImageViewer(boolean value) {
    	// A disabled view does not deliver clicks to its listener, and the 0.3 alpha shows that
    	// state; true restores full opacity.
    	mImgview_subFunc_doc_imageViewer.setEnabled(value);
    	if(!value)
    		mImgview_subFunc_doc_imageViewer.setAlpha(0.3f);
    	else
    		mImgview_subFunc_doc_imageViewer.setAlpha(1f);
    }
    @Override
    public void setEnableMovieViewer(boolean value) {
        // Same as setEnableImageViewer, for the movie button.
        mImgview_subFunc_doc_movieViewer.setEnabled(value);
        if(!value)
        	mImgview_subFunc_doc_movieViewer.setAlpha(0.3f);
        else
        	mImgview_subFunc_doc_movieViewer.setAlpha(1f);
    }

}
