/*
 * Manages floating content popups shown inside a FrameLayout, each keyed by an integer tag. It
 * creates them, wires their touch and button listeners, loads their content and handles moving,
 * resizing, zooming and closing. One shared instance comes from getInstance, and initPopup must
 * run first: it sets the context, the tag map and the PdfConvert used for PDFs. createPopup adds a
 * centered popup at the resource-defined size, then setContents either hands the path to the popup
 * or starts a PDF conversion on a worker thread, whose callback posts the page list back on the UI
 * thread. Drag and resize offsets and sizes live in fields shared by every popup.
 */
package kr.co.lorsatra.powerpen.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lorsatra.powerpen.ui.ControlPanelMainMgr;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;
import kr.co.lorsatra.viewer.PdfConvert;

public class PopupViewManager {
    private static final String TAG = "PopupViewManager";
    /**
     * Created lazily by getInstance and set to null by destroy, so the next getInstance builds a
     * fresh manager that needs initPopup again.
     */
    private static PopupViewManager mInstance = null;
    private Context mContext;
    private PdfConvert mPdfConvert;
    private Thread mThread_pdfConvert;
    /**
     * Maps a popup tag to its view, so there is at most one popup per tag: createPopup and
     * addPopup both skip tags already present.
     */
    public HashMap<Integer, View> mPopupMap = null;

    /**
     * Popup tags. The two image viewer tags are what lets getImageViewerCount reach 2, and the
     * movie tag lets getMoiveViewerCount reach 1.
     */
    public static final int POPUP_VIEW_NONE = 0;
    public static final int POPUP_VIEW_PDF_VIEWER = 1;
    public static final int POPUP_VIEW_IMAGE_VIEWER = 2;
    public static final int POPUP_VIEW_IMAGE_VIEWER_2 = 3;
    public static final int POPUP_VIEW_MOVIE_VIEWER = 4;

    /**
     * Modes passed to onModeChanged. Only POPUP_MODE_DRAW is tested there, and any other value
     * puts the popup in move mode.
     */
    public static final int POPUP_MODE_MOVE_CLOSE = 0;
    public static final int POPUP_MODE_MOVE_OPEN = 1;
    public static final int POPUP_MODE_DRAW = 2;

    public static final float BUTTON_ALPHA_VALUE = 0.7f;
    public static final float BUTTON_ALPHA_NONE = 1.0f;

    /**
     * Shared by the move and resize listeners. During a move they hold the offset from the touch
     * point to the popup's margins. During a resize they hold the last raw touch position.
     */
    private int _xPopupDelta;
    private int _yPopupDelta;
    /**
     * Sizes recorded by the resize listener and passed to reSized as the new and previous sizes.
     * They are static, so they are shared by all popups.
     */
    private static int last_width;
    private static int last_height;
    private static int first_width;
    private static int first_height;

    /**
     * Parent passed to the most recent addPopup. The cancel listener removes popups from this
     * view.
     */
    private FrameLayout mParent;

    public static final int PAGE_PREV = 0;
    public static final int PAGE_NEXT = 1;
    public static final int ZOOM_IN = 0;
    public static final int ZOOM_OUT = 1;

    private static View vparent = null;

    /**
     * Lower bounds applied only in the resize listener's ACTION_MOVE branch.
     */
    public static final int POPUP_MIN_WIDTH = 300;
    public static final int POPUP_MIN_HEIGHT = 200;

    /**
     * Conversion callback. initPopup hands its own pdflistener argument to PdfConvert, so this
     * object only receives results if it is the listener passed there.
     */
    private PdfConvert.onPdfConvertListener onPdfConvertListen = new PdfConvert.onPdfConvertListener() {

	@Override
	public void onConvertPDF(int requestCode, int resultCode, Object data) {
	    // Only PDF viewer requests are handled. Conversion has finished, so the worker thread
	    // reference is dropped.
	    if (requestCode == POPUP_VIEW_PDF_VIEWER) {
		if (mThread_pdfConvert != null) {
		    mThread_pdfConvert.interrupt();
		    mThread_pdfConvert = null;
		}

		try {
		    // Anything that is not an ArrayList throws here and is logged. The element type is not
		    // checked at runtime.
		    final ArrayList<String> getData = (ArrayList<String>) data;
		    ((Activity) (mContext)).runOnUiThread(new Runnable() {
			public void run() {
			    PopupView popup = (PopupView) getPopup(requestCode);
			    popup.setContents(requestCode, getData);
			    popup.setCompleateLoading(requestCode);
			}
		    });
		} catch (Exception e) {
		    Logger.e(TAG, "Exception=" + e);
		}
	    }
	}

	@Override
	public void onCreateFile(int requestCode, int resultCode, Object data) {
	}
    };

    public static PopupViewManager getInstance() {
	if (mInstance == null) {
	    mInstance = new PopupViewManager();
	}
	return mInstance;
    }

    /**
     * 팝업 관리용 HashMap과 PdfConvert를 생성한다.
     * 
     * @param context
     */
    public void initPopup(Context context, PdfConvert.onPdfConvertListener pdflistener) {
	// A new map replaces any earlier one. Popups already added to a parent stay on screen but are
	// no longer tracked.
	this.mContext = context;

	if (this.mPopupMap != null) {
	    this.mPopupMap = null;
	}
	this.mPopupMap = new HashMap<Integer, View>();

	// Whatever listener is passed here receives every conversion result.
	mPdfConvert = new PdfConvert(mContext, pdflistener);

    }

    /**
     * 팝업이 없으면 생성하여 추가한다.
     * 
     * @param context
     * @param parent
     * @param popup_tag
     */
    public void createPopup(Context context, FrameLayout parent, int popup_tag) {
	// Does nothing when a popup with this tag already exists.
	if (isDuplicated(popup_tag) == false) {

	    PopupView vpopup = new PopupView(context, popup_tag);

	    addPopup(context, parent, vpopup, popup_tag);
	}
    }

    /**
     * 팝업을 생성하고 컨텐츠를 설정한다. (컨텐츠 설정) 1. 확장자가 pdf일때 - 이미지로 변환작업을 수행한다.
     * 2. 경로가 널이거나 pdf 이외의 파일이면 바로 컨텐츠를 설정한다.
     * 
     * @param context
     * @param parent
     * @param popup_tag
     * @param path
     */
    public void createPopup(Context context, FrameLayout parent, int popup_tag, String path) {
	// Content is set even when the popup already existed, so calling this again with an existing
	// tag reloads its content.
	createPopup(context, parent, popup_tag);
	setContents(popup_tag, path);

	// 이미지뷰어 개수 (최대2개 제한)
	int img_cnt = getImageViewerCount();
	if (img_cnt >= 2) {
            ControlPanelMainMgr.getInstance().setEnableImageViewer(false);
	} else {
            ControlPanelMainMgr.getInstance().setEnableImageViewer(true);
	}

	// 동영상뷰어 개수 (최대1개 제한)
	int video_cnt = getMoiveViewerCount();
	if (video_cnt >= 1) {
            ControlPanelMainMgr.getInstance().setEnableMovieViewer(false);
	} else {
            ControlPanelMainMgr.getInstance().setEnableMovieViewer(true);
	}

    }

    /**
     * 팝업을 추가하고 스타일을 적용한다.
     * 
     * @param context
     * @param parent
     * @param vpopup
     * @param popup_tag
     */
    public void addPopup(Context context, FrameLayout parent, PopupView vpopup, int popup_tag) {
	// The check is repeated because addPopup is public and can be called directly.
	if (isDuplicated(popup_tag) == false) {
	    try {
		this.mParent = parent;

		if (this.mPopupMap == null) {
		    this.mPopupMap = new HashMap<Integer, View>();
		}

		// The popup is registered before addView. If a later step throws, the tag stays in the map
		// even though the view was never attached.
		this.mPopupMap.put(popup_tag, vpopup);

		// 최소 크기로 화면 가운데에 배치
		vpopup.setLayoutParams(getMinPopupLayoutParams(context));

		// The click and touch listeners cast the touched view's tag to Integer and look it up in
		// mPopupMap. This means the popup and each wired button must carry this tag as their view
		// tag.
		vpopup.setTag(popup_tag);
		vpopup.setPopupTag(popup_tag);

		// 팝업별 이벤트 리스너 등록(이동/모드변경/닫기/축소/확대/크기변경/imageViewer페이지변경)
		vpopup.setOnTouchListener(onTouch_popup_move);
		vpopup.getTitle().setOnTitleChangedListener(onTitleChanged);
		vpopup.getCancelButton().setOnClickListener(onClick_popup_cancel);
		vpopup.getZoomMinusButton().setOnClickListener(onClick_popup_zoom_minus);
		vpopup.getZoomPlusButton().setOnClickListener(onClick_popup_zoom_plus);
		vpopup.getResizeButton().setOnTouchListener(onTouch_popup_resize);
		vpopup.getPagePrevButton().setOnClickListener(onClick_page_prev);
		vpopup.getPageNextButton().setOnClickListener(onClick_page_next);
		// The loading view stays visible until setCompleateLoading is called for this popup.
		vpopup.getLoadingView().setVisibility(View.VISIBLE);

		// 그리기방지 뷰 등록
		vpopup.getViewDrawStop().setVisibility(View.VISIBLE);
		vpopup.getViewDrawStop().setOnTouchListener(onTouch_popup_move);

		parent.addView(vpopup);
	    } catch (Exception e) {
		Logger.e(TAG, "Exception=" + e);
	    }
	}
    }

    /**
     * 팝업 해제
     */
    public void destroy() {

	// Teardown order: stop tracking the conversion thread, drop the converter, destroy every
	// popup, then clear the map and the singleton.
	if (mThread_pdfConvert != null) {
	    mThread_pdfConvert.interrupt();
	    mThread_pdfConvert = null;
	}

	if (this.mPdfConvert != null) {
	    this.mPdfConvert = null;
	}

	if (mPopupMap != null) {
	    // The keys are copied to a list first, and the popups are then destroyed one by one. Views
	    // are not removed from their parent here.
	    ArrayList<Integer> getKeys = new ArrayList<Integer>();
	    for (Integer value : mPopupMap.keySet()) {
		getKeys.add(value);
	    }

	    for (int i = 0; i < getKeys.size(); i++) {
		int popup_tag = getKeys.get(i).intValue();
		PopupView popup = (PopupView) getPopup(popup_tag);
		popup.destroy();
	    }

	    mPopupMap = null;
	}

	// Clearing the static instance makes the next getInstance call create a new, uninitialized
	// manager.
	if (this.mInstance != null) {
	    this.mInstance = null;
	}

    }

    /**
     * 팝업 삭제
     * 
     * @param parents
     * @param popup_tag
     */
    public void removePopup(Context context, final FrameLayout parents, final int popup_tag) {
	try {
	    // An unknown tag gives null, so the following call throws and the exception is logged. The
	    // map and parent are then left unchanged.
	    PopupView popup = (PopupView) getPopup(popup_tag);
	    // The popup is hidden, destroyed, detached from its parent and then untracked. Re-enabling
	    // the control panel buttons is left to the cancel listener.
	    popup.setVisibility(View.GONE);
	    popup.destroy();

	    parents.removeView(popup);

	    mPopupMap.remove(popup_tag);

	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}

    }

    /**
     * 이미지뷰어 개수
     * 
     * @return
     */
    public int getImageViewerCount() {
	// Returns 0, 1 or 2, one for each image viewer tag currently present.
	int cnt = 0;

	if (isDuplicated(POPUP_VIEW_IMAGE_VIEWER)) {
	    cnt++;
	}

	if (isDuplicated(POPUP_VIEW_IMAGE_VIEWER_2)) {
	    cnt++;
	}

	return cnt;
    }

    /**
     * 동영상뷰어 개수
     * 
     * @return
     */
    public int getMoiveViewerCount() {
	int cnt = 0;
	if (isDuplicated(POPUP_VIEW_MOVIE_VIEWER)) {
	    cnt++;
	}

	return cnt;
    }

    /**
     * 팝업 얻기
     * 
     * @param key
     * @return
     */
    public View getPopup(int key) {
	// Returns null before initPopup and after destroy.
	return (mPopupMap == null) ? null : mPopupMap.get(key);
    }

    /**
     * 팝업 중복여부 판별
     * 
     * @param popup_tag
     * @return
     */
    public boolean isDuplicated(int popup_tag) {
	// If the stored view is not a PopupView, the cast fails, the error is logged and the method
	// reports false.
	PopupView popup = null;

	try {
	    popup = (PopupView) getPopup(popup_tag);
	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}
	return (popup != null) ? true : false;

    }

    /**
     * 컨텐츠 로딩완료 처리
     * 
     * @param popup_tag
     */
    public void setCompleateLoading(final int popup_tag) {
	// new Handler() binds to the calling thread's Looper, so this must be called on a thread with
	// a Looper, normally the UI thread. The popup is looked up now, but completion runs 100 ms
	// later.
	try {
	    final PopupView popup = (PopupView) getPopup(popup_tag);
	    Handler mDelayHandler = new Handler();
	    mDelayHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    popup.setCompleateLoading(popup_tag);
		}
	    }, 100);

	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}
    }

    /**
     * 콘텐츠 설정 (확장자가 pdf일때는 이미지 변환작업 수행)
     * 
     * @param popup_tag
     * @param path
     */
    public void setContents(int popup_tag, String path) {
	try {
	    // A null path is passed straight to the popup without checking the format.
	    if (path == null) {
		PopupView popup = (PopupView) getPopup(popup_tag);
		popup.setContents(path);
		return;
	    }

	    // If no format is returned, the method returns without touching the popup.
	    String formats = Utils.getFormat(path);
	    if (formats == null) {
		return;
	    }

	    // PDF results always come back under tag POPUP_VIEW_PDF_VIEWER, whatever popup_tag was
	    // passed. For example, setContents(2, "a.pdf") fills the popup with tag 1.
	    if (formats.equalsIgnoreCase("pdf")) {
		convertPdfToImage(path);
	    } else {
		PopupView popup = (PopupView) getPopup(popup_tag);
		popup.setContents(path);
	    }

	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}

    }

    /**
     * 콘텐츠 설정 (pdf의 이미지 변환작업 완료후 호출)
     * 
     * @param popup_tag
     * @param paths
     */
    public void setContents(int popup_tag, ArrayList<String> paths) {
	try {
	    PopupView popup = (PopupView) getPopup(popup_tag);
	    popup.setContents(popup_tag, paths);
	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}

    }

    /**
     * 이미지뷰어 설정
     * 
     * @param path
     */
    public void setContentsImage(int popup_tag, String path) {
	try {
	    PopupView popup = (PopupView) getPopup(popup_tag);
	    popup.setContentsImage(path);
	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}

    }

    /**
     * 동영상 플레이어 설정
     * 
     * @param path
     */
    public void setContentsMovie(int popup_tag, String path) {
	try {
	    PopupView popup = (PopupView) getPopup(popup_tag);
	    popup.setContentsMovie(path);
	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}
    }

    /**
     * 컨텐츠의 페이지 네비 초기화
     * 
     * @param popup_tag
     */
    public void setContentsPageNavi(int popup_tag) {
	try {
	    PopupView popup = (PopupView) getPopup(popup_tag);
	    // Passes 0, which is the same value as PAGE_PREV.
	    popup.setContentsNavi(0);
	} catch (Exception e) {
	    Logger.e(TAG, "Exception=" + e);
	}
    }

    /**
     * PDF->이미지 변환 시작
     * 
     * @param fullPath
     * @param popupTag
     */
    private void startConvertPDF(String fullPath, int popupTag) {
	
	// Runs on the worker thread started by convertPdfToImage. It is skipped before initPopup or
	// after destroy.
	if (mPdfConvert != null) {
	    mPdfConvert.convertPDF(fullPath, popupTag);
	}
    }

    /**
     * PDF를 이미지로 변환
     */
    private void convertPdfToImage(final String fullPath) {
	// interrupt only sets the earlier thread's interrupt flag. The reference is then replaced, so
	// only the newest conversion thread is tracked.
	if (mThread_pdfConvert != null) {
	    mThread_pdfConvert.interrupt();
	    mThread_pdfConvert = null;
	}
	mThread_pdfConvert = new Thread(new Runnable() {
	    @Override
	    public void run() {
		startConvertPDF(fullPath, POPUP_VIEW_PDF_VIEWER);// 1은 PDF 뷰어 팝업의 태그
	    }
	});
	mThread_pdfConvert.start();
    }

    /**
     * 확대/축소 레벨 설정
     * 
     * @param mode
     */
    public void setZoomLevel(PopupView popup, int mode) {
	// Only one zoom button stays clickable. After ZOOM_OUT (full screen) only minus can be
	// clicked, and after ZOOM_IN only plus can.
	popup.setZoomLevel(mode);

	if (mode == ZOOM_OUT) {
	    popup.getZoomMinusButton().setClickable(true);
	    popup.getZoomPlusButton().setClickable(false);
	} else {
	    popup.getZoomMinusButton().setClickable(false);
	    popup.getZoomPlusButton().setClickable(true);
	}
    }

    /**
     * 팝업 모드 변경 리스너(그리기 모드<-->팝업이동모드)
     */
    public PopupViewTitle.OnTitleChangedListener onTitleChanged = new PopupViewTitle.OnTitleChangedListener() {
	@Override
	public void onModeChanged(int title_tag, int popup_mode) {
	    try {
		PopupView popup = (PopupView) getPopup(title_tag);

		// Any mode other than draw restores move handling on both the blocking view and the popup.
		// Draw mode hides the blocker and removes both listeners so touches reach the content.
		if (popup_mode != PopupViewManager.POPUP_MODE_DRAW) {
		    popup.getViewDrawStop().setVisibility(View.VISIBLE);
		    popup.getViewDrawStop().setOnTouchListener(onTouch_popup_move);

		    popup.setOnTouchListener(onTouch_popup_move);

		} else {
		    popup.getViewDrawStop().setVisibility(View.GONE);
		    popup.getViewDrawStop().setOnTouchListener(null);

		    popup.setOnTouchListener(null);
		}

	    } catch (Exception e) {
		Logger.e(TAG, "Exception=" + e);
	    }
	}

    };

    /**
     * 팝업 닫기 버튼 리스너
     */
    public View.OnClickListener onClick_popup_cancel = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // The matching control panel button is re-enabled before the popup is removed, so another
	    // viewer of that type can be opened.
	    int tag = (Integer) v.getTag();

	    switch (tag) {
	    case POPUP_VIEW_IMAGE_VIEWER:
	    case POPUP_VIEW_IMAGE_VIEWER_2:
		ControlPanelMainMgr.getInstance().setEnableImageViewer(true);
		break;
	    case POPUP_VIEW_MOVIE_VIEWER:
		ControlPanelMainMgr.getInstance().setEnableMovieViewer(true);
		break;

	    }

	    // Uses mParent, the parent from the most recent addPopup, not necessarily the parent this
	    // popup was added to.
	    removePopup(mContext, mParent, (Integer) v.getTag());
	}
    };

    /**
     * 팝업 페이지 이전 버튼 리스너
     */
    public View.OnClickListener onClick_page_prev = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    try {
		PopupView popup = (PopupView) getPopup((Integer) v.getTag());
		popup.setContentsNavi(PAGE_PREV);
	    } catch (Exception e) {
		Logger.e(TAG, "Exception=" + e);
	    }
	}
    };

    /**
     * 팝업 페이지 다음 버튼 리스너
     */
    public View.OnClickListener onClick_page_next = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    try {
		PopupView popup = (PopupView) getPopup((Integer) v.getTag());
		popup.setContentsNavi(PAGE_NEXT);
	    } catch (Exception e) {
		Logger.e(TAG, "Exception=" + e);
	    }
	}
    };

    /**
     * 팝업 축소버튼 리스너
     */
    private View.OnClickListener onClick_popup_zoom_minus = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    int popup_tag;
	    PopupView popup;

	    try {
		popup_tag = (Integer) v.getTag();
		popup = (PopupView) getPopup(popup_tag);
		if (popup == null)
		    return;
	    } catch (Exception e) {
		Logger.e(TAG, "Exception=" + e);
		return;
	    }

	    // Zooming follows the same reSized sequence as a resize: phase 1 with the current size,
	    // then the layout change, then phase 3 with the new and old sizes.
	    FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) popup.getLayoutParams();

	    // The string comparison matches only the exact PopupView class, so subclasses skip
	    // reSized.
	    if (popup.getClass().toString().equals("class kr.co.lorsatra.powerpen.ui.popup.PopupView")) {
		popup.reSized(layoutparams.width, layoutparams.height, layoutparams.width,
			layoutparams.height, 1, 0, 0);
	    }

	    setZoomLevel(popup, ZOOM_IN);

	    // 축소
	    popup.setLayoutParams(getMinPopupLayoutParams(mContext));

	    // These are the same dimensions getMinPopupLayoutParams just applied, so phase 3 reports
	    // the resized size.
	    int width = (int) mContext.getResources().getDimension(R.dimen.PopupView_width);
	    int height = (int) mContext.getResources().getDimension(R.dimen.PopupView_height);

	    if (popup.getClass().toString().equals("class kr.co.lorsatra.powerpen.ui.popup.PopupView")) {
		popup.reSized(width, height, layoutparams.width, layoutparams.height,
			3, 0, 0);
	    }

	}
    };

    /**
     * 팝업 확대버튼 리스너
     */
    private View.OnClickListener onClick_popup_zoom_plus = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    int popup_tag;
	    PopupView popup;

	    int[] size;
	    FrameLayout.LayoutParams lParams;

	    try {
		popup_tag = (Integer) v.getTag();
		popup = (PopupView) getPopup(popup_tag);

		size = Utils.getScreenSize(mContext);
		// Full screen size at the top-left, with the height reduced by one pixel. These params are
		// built before the null check.
		lParams = new FrameLayout.LayoutParams(size[0], size[1] - 1);
		lParams.leftMargin = 0;
		lParams.topMargin = 0;

		if (popup == null)
		    return;
	    } catch (Exception e) {
		Logger.e(TAG, "Exception=" + e);
		return;
	    }

	    FrameLayout.LayoutParams layoutparam_old = (FrameLayout.LayoutParams) popup.getLayoutParams();

	    popup.reSized(layoutparam_old.width, layoutparam_old.height, layoutparam_old.width,
		    layoutparam_old.height, 1, 0, 0);

	    setZoomLevel(popup, ZOOM_OUT);

	    // 확대
	    popup.setLayoutParams(lParams);

	    if (popup.getClass().toString().equals("class kr.co.lorsatra.powerpen.ui.popup.PopupView")) {
		popup.reSized(size[0], size[1] - 1, layoutparam_old.width, layoutparam_old.height,
			3, 0, 0);
	    }
	}
    };

    /**
     * 팝업 이동 리스너
     */
    private View.OnTouchListener onTouch_popup_move = new View.OnTouchListener() {
	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    // Raw screen coordinates are used so the offset does not shift as the popup itself moves
	    // under the finger.
	    final int X = (int) event.getRawX();
	    final int Y = (int) event.getRawY();
	    View pupopup;
	    FrameLayout.LayoutParams layoutParams;

	    try {
		pupopup = getPopup((Integer) view.getTag());
		layoutParams = (FrameLayout.LayoutParams) pupopup.getLayoutParams();
	    } catch (Exception e) {
		Logger.e(TAG, "Exception=" + e);
		return true;
	    }

	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:
		// Example: a touch at X=500 on a popup with leftMargin 200 gives an offset of 300. Moving
		// to X=550 then sets leftMargin to 250.
		_xPopupDelta = X - layoutParams.leftMargin;
		_yPopupDelta = Y - layoutParams.topMargin;
		break;
	    case MotionEvent.ACTION_MOVE:
		layoutParams.leftMargin = X - _xPopupDelta;
		layoutParams.topMargin = Y - _yPopupDelta;
		pupopup.setLayoutParams(layoutParams);

		break;
	    }
	    // Every event is consumed, even when the lookup fails.
	    return true;
	}
    };

    /**
     * 팝업 크기변경 리스너
     */
    private View.OnTouchListener onTouch_popup_resize = new View.OnTouchListener() {

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    final int X = (int) event.getRawX();
	    final int Y = (int) event.getRawY();
	    View pupopup;
	    FrameLayout.LayoutParams lParams;

	    switch (event.getAction()) {
	    case MotionEvent.ACTION_DOWN:

		try {
		    pupopup = getPopup((Integer) view.getTag());
		    lParams = (FrameLayout.LayoutParams) pupopup.getLayoutParams();
		} catch (Exception e) {
		    Logger.e(TAG, "Exception=" + e);
		    break;
		}

		// On a resize touch-down the raw touch point is stored and the current size becomes the
		// previous size for the reSized calls that follow.
		_xPopupDelta = X;
		_yPopupDelta = Y;

		first_width = lParams.width;
		first_height = lParams.height;

		if (pupopup.getClass().toString().equals("class kr.co.lorsatra.powerpen.ui.popup.PopupView")) {
		    ((PopupView) pupopup).reSized(first_width, first_height, first_width, first_height,
			    1, 0, 0);

		}

		break;

	    case MotionEvent.ACTION_UP: {

		try {
		    pupopup = getPopup((Integer) view.getTag());
		    lParams = (FrameLayout.LayoutParams) pupopup.getLayoutParams();
		} catch (Exception e) {
		    Logger.e(TAG, "Exception=" + e);
		    break;
		}

		// Because each ACTION_MOVE resets the stored position, this change covers only the
		// distance since the last move. For example, with width 410, last move at X=600 and
		// release at X=610, gabx is -10 and the width becomes 420. This size is not clamped.
		int gabx = (_xPopupDelta - X);
		int gaby = (_yPopupDelta - Y);

		last_width = lParams.width - gabx;
		last_height = lParams.height - gaby;

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(last_width, last_height);

		layoutParams.leftMargin = lParams.leftMargin;
		layoutParams.topMargin = lParams.topMargin;

		pupopup.setLayoutParams(layoutParams);

		if (pupopup.getClass().toString().equals("class kr.co.lorsatra.powerpen.ui.popup.PopupView")) {
		    ((PopupView) pupopup).reSized(last_width, last_height, first_width, first_height,
			    3, 0, 0);

		}

		// The final size becomes the previous size for the next resize.
		first_width = last_width;
		first_height = last_height;

		pupopup.invalidate();

		break;
	    }

	    case MotionEvent.ACTION_MOVE: {

		try {
		    pupopup = getPopup((Integer) view.getTag());
		    lParams = (FrameLayout.LayoutParams) pupopup.getLayoutParams();
		} catch (Exception e) {
		    Logger.e(TAG, "Exception=" + e);
		    break;
		}

		// A pointer moving right or down makes the change negative, so width or height grows.
		int gabx = (_xPopupDelta - X);
		int gaby = (_yPopupDelta - Y);
		int width = lParams.width - gabx;
		int height = lParams.height - gaby;

		// Example: width 400 with the pointer moved 150 px left gives 250, which is raised to 300.
		if (width <= PopupViewManager.POPUP_MIN_WIDTH) {
		    width = PopupViewManager.POPUP_MIN_WIDTH;
		}

		if (height <= PopupViewManager.POPUP_MIN_HEIGHT) {
		    height = PopupViewManager.POPUP_MIN_HEIGHT;
		}

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

		layoutParams.leftMargin = lParams.leftMargin;
		layoutParams.topMargin = lParams.topMargin;

		// Resetting the anchor on each move makes the size change incremental rather than measured
		// from the touch-down point.
		_xPopupDelta = X;
		_yPopupDelta = Y;

		pupopup.setLayoutParams(layoutParams);

		last_width = width;
		last_height = height;

		if (pupopup.getClass().toString().equals("class kr.co.lorsatra.powerpen.ui.popup.PopupView")) {
		    ((PopupView) pupopup).reSized(last_width, last_height, first_width, first_height,
			    2, 0, 0);
		}
		break;
	    }
	    }

	    return true;
	}
    };

    /**
     * 최소화 레이아웃 설정
     * 
     * @param context
     * @return
     */
    private FrameLayout.LayoutParams getMinPopupLayoutParams(Context context) {
	// getDimension returns pixels as a float, and the cast truncates any fraction.
	int width = (int) context.getResources().getDimension(R.dimen.PopupView_width);
	int height = (int) context.getResources().getDimension(R.dimen.PopupView_height);
	FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(width, height);

	int[] screen = Utils.getScreenSize(context);

	// 가운데 정렬
	lParams.leftMargin = (screen[0] - width) / 2;
	lParams.topMargin = (screen[1] - height) / 2;

	return lParams;

    }
}
