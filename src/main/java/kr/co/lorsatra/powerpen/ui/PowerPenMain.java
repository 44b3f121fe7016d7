/*
 * Inflates the main note-taking screen and wires together the ink drawing view (mDraw), the
 * control panel (mCPMM), floating panels (spotlight zoom, sliding screen board, screen block, crop
 * box), the camera preview and the update server client. Control-panel taps arrive in
 * onControlPanelMainClick and gestures arrive in the gesture listener; both route to the select*
 * methods, which update the pen, eraser and figure fields and push them to mDraw and mCPMM.
 * Results of started activities come through PowerPen's static callback and PDF conversion. They
 * are posted to mHandler, URL-decoded when they are Strings, and dispatched in onActivityResult2.
 * Slow steps go through sendMsg and OnProgressHandler: a *_PRE message shows the progress layer,
 * then posts the real step, which posts MAIN_PROGRESS_HIDE. The hosting code must forward
 * onResume, onPause and onDestroy, and the static instance field exposes the live view.
 */
package kr.co.lorsatra.powerpen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import kr.co.lorsatra.inkcanvas.ColorPickerDialog;
import kr.co.lorsatra.inkcanvas.CropViewListener;
import kr.co.lorsatra.inkcanvas.DrawTypeChangedListener;
import kr.co.lorsatra.inkcanvas.DrawableCollection;
import kr.co.lorsatra.inkcanvas.GESTURETYPE;
import kr.co.lorsatra.inkcanvas.GestureNotifyListener;
import kr.co.lorsatra.inkcanvas.MyInnerCanvasView;
import kr.co.lorsatra.inkcanvas.OnSelectedColorListener;
import kr.co.lorsatra.inkcanvas.PowerpenDrawDTO;
import kr.co.lorsatra.inkcanvas.UndoRedoCS;
import kr.co.lorsatra.powerpen.data.PowerPenPreference;
import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.svr.PowerPenServer;
import kr.co.lorsatra.powerpen.ui.popup.PopupView;
import kr.co.lorsatra.powerpen.ui.popup.PopupViewManager;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.sns.Kakao;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;
import kr.co.lorsatra.viewer.CameraPreview;
import kr.co.lorsatra.viewer.PdfConvert;
import kr.co.lorsatra.viewer.PowerCamera;

public class PowerPenMain extends LinearLayout
{
	private static final String TAG = "PowerPenMain";
	
	
	/**
	 * Set to this view in onCreate and cleared by destroy(), so other classes can reach the live
	 * main view through it.
	 */
	public static PowerPenMain instance = null;
	public PowerpenDraw mDraw = null;
	/**
	 * True only while onCreate runs; it is reset to false as its last step.
	 */
	public static boolean isOnCreate = false;
	public static MyInnerCanvasView inkCanvasView;
	
	private View mView;
	private Context mContext;
	private FrameLayout mLayoutMain;
	private PowerPen mPowerPen;
	private PowerCamera mCameraPreview;
	private LinearLayout mLayout_progress;
	private ControlPanelMainMgr mCPMM;
	private PopupViewManager mPopupMgr;
	private ScreenZoom mScreenZoom;
	private ScreenBoard mScreenBoard;
	private ScreenBlock mScreenBlock;
	private CropView mCropView;
	
	/**
	 * Drag offsets: move listeners store the finger's raw position minus the current layout margin
	 * on ACTION_DOWN, while resize listeners store the last raw finger position instead.
	 */
	private int _xScreenBoardDelta;
	private int _xScreenBlockDelta, _yScreenBlockDelta;
	private int _xCropViewDelta, _yCropViewDelta;
	
	private PowerPenServer mPowerPenServer;
	
	/**
	 * Holds PowerPen.PEN_REGULAR or PowerPen.PEN_HIGHLIGHT and selects which color index and
	 * stroke multiplier apply.
	 */
	private int mPenType; // PEN: 0, HIGHLIGHT: 1
	/**
	 * Index into mPowerPen.nPen_line_thicks; the Thinner/Thicker gestures only step it while it
	 * stays within 0..4, and it is persisted under LATEST_PEN_THICK_IDX3.
	 */
	private int mPenThickIdx;
	/**
	 * Indices into mPowerPen.nPen_color: 0 to 3 are the fixed colors matched by getPenColorIndex,
	 * and 4 is the color-picker slot, whose value for regular pens sits in nPen_color[4] and for
	 * highlight pens in nPen_color[5].
	 */
	private int mPenColorIdx, mHighlightColorIdx;
	/**
	 * Index into PowerPen.DRAW_FIGURE, kept so that reopening the figure tool restores the last
	 * shape.
	 */
	private int mFigureType;
	/**
	 * Index into PowerPen.ERASER_TYPE; index 5 clears the whole page in selectSubEraser.
	 */
	private int mEraserType;
	
	/**
	 * Last raw update-check reply, read later by the UI-thread runnable that shows the update
	 * popup.
	 */
	String strUpdateCheckResult;
	
	/**
	 * Image path that MAIN_FUNC_MAKE_IMAGE_PROCESS uses as the background of a freshly added page;
	 * it must be set before that message is posted.
	 */
	private String file_uri_makepage;
	/**
	 * Folder handed to mDraw.makeImageProcess when MAIN_FUNC_MAKE_IMAGES_PROCESS runs.
	 */
	public String folder_uri_makepage;
	public boolean isResume;
	public int pageGotoIndex;
	
	
	public File as_soon_as_file;
	public String as_soon_as_file_ext;
	public boolean as_soon_as_file_open;
	
	/**
	 * Destination folder for saving every page; a Message carries only the what code, so the path
	 * is parked here before the save chain starts.
	 */
	private String save_all_path;
	/**
	 * Static, so the help offer for an unrecognized gesture appears at most once per process, on
	 * top of the persisted HELP_OPENED_VALUE limit.
	 */
	private static boolean isHelpOpened = false;
	
	
	
	public PowerPenMain(Context context)
	{
		super(context);
		onCreate(context);
	}
	
	public PowerPenMain(Context context, AttributeSet attrs)
	{
		super (context, attrs);
		onCreate(context);
	}
	
	/**
	 * Builds the view in a fixed order: handlers and listeners first, then layout inflation, state
	 * restore from preferences, control lookup, panel placement and finally the draw-view
	 * listeners. moveControlPanelMain and actionWriteMode use mCPMM, mScreenBoard and mDraw, so
	 * they must follow initControls.
	 */
	private void onCreate(Context context)
	{
		Logger.d(TAG, "");

		Utils.doInit(context);
		instance = this;
		isOnCreate = true;
		
		if(context == null){
			Logger.d(TAG, "context == null");
		}
		
		mContext = context;
		// The handler must exist before the listener is registered, because
		// onActivityResultListener posts into mHandler the moment a result arrives.
		mHandler = new OnActivityResultHandler();
		PowerPen.setOnActivityResult(onActivityResultListener);
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this LinearLayout;
		// initControls then looks every control up under mView.
		mView = inflater.inflate(R.layout.activity_main, this);
		
		// The application object is cast to PowerPen, so this view only works inside an
		// application whose class is PowerPen; anything else throws ClassCastException here.
		mPowerPen = (PowerPen)context.getApplicationContext();
		
		mPowerPenServer = new PowerPenServer(mContext);
		mPowerPenServer.setOnPowerServerResult(mPowerServerResultListen);

		mPopupMgr = PopupViewManager.getInstance();
		
		if(mPopupMgr != null){
			// The popup manager receives onPdfConvertListen, so PDF conversion results come back
			// through mHandler as POPUP_VIEW_PDF_VIEWER requests.
			mPopupMgr.initPopup(mContext, onPdfConvertListen);
		}else{
			Logger.d(TAG, "mPopupMgr == null");
		}
		
		// initValues reads only preferences and the application object, so it can run before the
		// controls are found; its thickness and color indices are used by later select* calls.
		initValues();
		initControls(mView);
		moveControlPanelMain(mPowerPen.nBasic_program_sort);
		showSubFunction(PowerPen.MAIN_FUNC_NONE);
		showPenUndoRedo(PowerPen.UNDO_REDO_INIT);
		
		// The stored thickness index is used directly as an index into nPen_line_thicks, so a
		// stored value outside that array throws here.
		SharedPreferences prefs = context.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		// Listener wiring happens only when the layout supplied the draw view; without it the
		// constructor still finishes.
		if(mDraw != null)
		{
		mDraw.setInit(PowerPen.PEN_REGULAR, PowerPen.LINE_FREE, prefs.getInt("LATEST_NPEN_COLOR", Color.BLUE), prefs.getInt("LATEST_HPEN_COLOR", Color.YELLOW),
				mPowerPen.nPen_line_thicks[prefs.getInt("LATEST_PEN_THICK_IDX3", PowerPen.LATEST_PEN_THICK_IDX3_DEF)], getResources().getColor(R.color.transparent));
		
		// The undo/redo buttons follow the stack counts: a count below 1 hides the button and any
		// other count shows it. setUndoRedoProcess installs the same logic again later on the
		// then-current canvas.
		mDraw.getInkCanvasView().get_cmdStack().setOnStackCountChangedListener(new UndoRedoCS.OnStackCountChangedListener() {
			@Override
			public void OnStackCountChange(UndoRedoCS.StackType stackType, int count) {
				switch(stackType){
				case UndoStackType:
					if(count<1){
						showPenUndoRedo(PowerPen.UNDO_GONE);
					}else{
						showPenUndoRedo(PowerPen.UNDO_VIEW);
					}
					break;
				case RedoStackType:
					if(count<1){
						showPenUndoRedo(PowerPen.REDO_GONE);
					}else{
						showPenUndoRedo(PowerPen.REDO_VIEW);
					}
					break;
				}
			}
		});
		// After each page change the prev/next arrows are refreshed from whether a move in each
		// direction is still possible.
		mDraw.setOnPageChangedListener(new PowerpenDraw.PageChangedEventListener() {
			@Override
			public void onPageChanged() {
				mCPMM.showCenterPage(mDraw.hasMovePre(), mDraw.hasMoveNext());
			}
		});
		
		// The crop listener reports the box geometry including its border: left and top add one
		// border margin to the layout margins, while width and height add two. For example, a
		// 300-pixel-wide box with a 10-pixel border reports width 320.
		mDraw.setCropViewListener(new CropViewListener() {
			@Override
			public void showCropView(boolean show, float x, float y, float w, float h, boolean doClear) {
				PowerPenMain.this.showCropView(show, x, y , w, h);
				if(doClear){
					mCropView.getDraw().clearDraw();
				}
				mCropView.getDraw().refresh();
			}
			@Override
			public boolean isCropViewShow() {
				return mCropView.isShow();
			}
			@Override
			public void hideCropView() { mCropView.setShow(false); }
			@Override
			public HashMap getPathRegionMap() {
				return mCropView.getPathRegionMap(); }
			@Override
			public DrawableCollection getPoints() { return mCropView.getPoints(); }
			@Override
			public HashMap getPathPointsMap() { return mCropView.getPathPointsMap();	}
			@Override
			public void strokeSelectedListener(PowerpenDrawDTO.Draw vDraw, ArrayList<PointF> vArrPoints, RectF pathRegion) {
				mCropView.addStrokeInfo(vDraw, vArrPoints, pathRegion);
			}
			@Override
			public PowerpenDrawDTO getDrawDTO() { return mCropView.getDrawDTO(); }
			@Override
			public int getLeft() {
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
				return layoutparams.leftMargin + (int)getContext().getResources().getDimension(R.dimen.CropView_border_margin);
			}
			@Override
			public int getTop() {
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
				return layoutparams.topMargin + (int)getContext().getResources().getDimension(R.dimen.CropView_border_margin);
			}
			@Override
			public int getWidth() {
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
				return layoutparams.width + (int)(2.0f * getContext().getResources().getDimension(R.dimen.CropView_border_margin));
			}
			@Override
			public int getHeight() {
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
				return layoutparams.height + (int)(2.0f * getContext().getResources().getDimension(R.dimen.CropView_border_margin));
			}
			@Override
			public int getSizeHandleMargin() { return (int)getContext().getResources().getDimension(R.dimen.CropView_border_margin); }
		});
		
		// When the draw view switches type by itself, the panel is brought in line: LINE_FREE
		// reselects the current pen type, with any unknown type falling back to the regular pen,
		// and ERASER_STROKE marks eraser entry 3 in the panel only.
		mDraw.setDrawTypeChangedListener(new DrawTypeChangedListener() {
			@Override
			public void drawtypeChanged(int newDrawType) {
				mDraw.setDrawMode(newDrawType);
				switch (newDrawType){
				case PowerPen.LINE_FREE: // pen
				    switch(mPenType){
				    case PowerPen.PEN_REGULAR:
				    	selectMainPen(PowerPen.PEN_REGULAR);
				    	break;
				    case PowerPen.PEN_HIGHLIGHT:
				    	selectMainPen(PowerPen.PEN_HIGHLIGHT);
				    	break;
					default:
						selectMainPen(PowerPen.PEN_REGULAR);
						break;
				    }
					break;
				case PowerPen.ERASER_STROKE: // one-stroke eraser
					mCPMM.selectSubEraser(3);
					break;
				default:
					break;
				}
			}
		});
		
		mDraw.setGestureNotifyListner(new GestureNotifyListener(){
			@Override
			public void doIt(GESTURETYPE ge) {
				// Gesture handling mirrors the control-panel buttons; page moves first check that
				// a neighbor page exists, then show progress and post the move so it runs on a
				// later handler turn, and otherwise show a first- or last-page toast.
				switch(ge){
				case MoveNext:
					if(mDraw.hasMoveNext())
					{
						showProgress();
						sendMsg(PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT);
					}
					else
						Toast.makeText(mContext, getResources().getString(R.string.info_last_page), Toast.LENGTH_SHORT).show();
					break;
				case MovePrevious:
					if(mDraw.hasMovePre())
					{
						showProgress();
						sendMsg(PowerPen.MAIN_FUNC_CENTER_PAGE_PRV);
					} 
					else
						Toast.makeText(mContext, getResources().getString(R.string.info_first_page), Toast.LENGTH_SHORT).show();
					break;
				case Redo:
					mDraw.redo();
					break;
				case Undo:
					mDraw.undo();
					break;
				case ViewerImageGallary:
					Utils.actionIntentImage((Activity) mContext, PowerPen.SUB_FUNC_DOC_IMAGE_VIEWER);
					break;
				case ViewerMovieGallary:
					Utils.actionIntentMovie((Activity) mContext, PowerPen.SUB_FUNC_DOC_MOVIE_VIEWER);					
					break;
				case Spotlight:
					selectMainScreenZoom();
					break;
				case AddPageBackgroundBoard:
					selectSubBGBoard(7);
					break;
				case StrokeEraser1time:	
					mDraw.eraseOneTime();
					break;
				case EraserWhole:	
					mDraw.clearDraw();
					break;
				case NormalPen:
					selectMainPen(PowerPen.PEN_REGULAR);
					changeWriteMode();
					break;
				case HighlightPen:
					selectMainPen(PowerPen.PEN_HIGHLIGHT);
					changeWriteMode();
					break;
				// Thinner and Thicker move one step and stop at the ends: at index 0 Thinner does
				// nothing, and at index 4 Thicker does nothing.
				case Thinner:
					if(mPenThickIdx>0)
					{
						selectSubPenThick(mPenThickIdx-1, true);
					}
					break;
				case Thickness3:
					selectSubPenThick(2, true);
					break;
				case Thicker:
					if(mPenThickIdx<4)
					{
						selectSubPenThick(mPenThickIdx+1, true);
					}
					break;
				case PenColorPicker:
					// Index 4 with apply=true opens the color picker dialog rather than applying a
					// fixed color.
					selectSubPenColor(4, true);
					break;
				case Camera:
					selectMainCamera();
					break;
				case ScreenBoard:
					selectMainScreenBoard();
					break;
				case SpotLight:
					selectMainScreenZoom();
					break;
				// An unrecognized gesture offers the help PDF at most four times across runs
				// (HELP_OPENED_VALUE) and once per process. For example, a stored value of 3 shows
				// the dialog and stores 4, and any later unrecognized gesture only shows a toast.
				// The return leaves doIt only.
				case Undefined:
					PowerPenPreference ppp = PowerPenPreference.getInstance();
					int help_opend_value = ppp.getInt(mContext, "HELP_OPENED_VALUE", PowerPenPreference.HELP_OPENED_VALUE_DEF);
					if(isHelpOpened || help_opend_value >= 4){
						Toast.makeText(mContext, getResources().getString(R.string.not_defined_gesture), Toast.LENGTH_SHORT).show();
						return;
					}
					isHelpOpened = true;
					ppp.putInt(mContext, "HELP_OPENED_VALUE", help_opend_value + 1);
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
					alt_bld.setMessage(getResources().getString(R.string.question_help_because_not_defined_gesture))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									actionHelp();
								}
							})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = alt_bld.create();
					alert.setTitle(getResources().getString(R.string.app_name_powerpen_v99));
					alert.show();
					break;
				}
			}});
		}
		
		// Starts in writing mode with the regular pen selected; isOnCreate is cleared only after
		// this, so code that checks it sees the view as still being built until now.
		actionWriteMode();
		//isOnCreate = true 인 경우 뷰가 생성 되기 전에는 동작 하지 않도록 함.
		isOnCreate = false;
	}//onCreate
	
	/**
	 * Clears only the static reference; releasing the child views and the server happens in
	 * onDestroy.
	 */
	public void destroy()
	{
		if (instance != null)
		{
			instance = null;
		}
	}
	
	/**
	 * In MODE_WRITING_ADD the current page is stored, a blank page with a transparent background
	 * is appended and writing mode is restored. The thickness is then reapplied, so the stroke
	 * width matches the current pen type, including the highlight multiplier.
	 */
	public void onResume(){
		Logger.d(TAG, "");
		isResume = true;
		
		if(mPowerPen.getControlPanelMode() == PowerPen.MODE_WRITING_ADD)
        {
			mDraw.replacePage(mDraw.getCurrentPage());
			mDraw.addPage();
			mDraw.getInkCanvasView().isInitColor = true;
			mDraw.clearDraw();
			mDraw.setBgColor(getResources().getColor(R.color.transparent));
            actionWriteMode();
    	}
		
		selectSubPenThick(mPenThickIdx, true);
		mDraw.refresh();
		
	}
	
	/**
	 * Persists the page being edited so that its strokes survive while the host is paused.
	 */
	public void onPause(){
		Logger.d(TAG, "");
		
		mDraw.saveCurrentPage();
		
	}
	
	/**
	 * Central dispatcher for results of started activities and of PDF conversion. data is a
	 * URL-decoded String path for most request codes and an ArrayList for POPUP_VIEW_PDF_VIEWER,
	 * and each branch casts it to what it expects. Most branches act only on Activity.RESULT_OK.
	 */
	protected void onActivityResult2(final int requestCode, int resultCode, final Object data)
	{
		
		final StringBuilder testMsg = new StringBuilder();
		testMsg.append("requestCode="+requestCode+", resultCode="+resultCode);
		Logger.d(TAG, "requestCode="+requestCode+", resultCode="+resultCode);
		if(data!=null)
		{
			Logger.d(TAG, "---> data.getData()="+data);
			testMsg.append("\n").append("data.getData()="+data);
		}
		else
		{
			Logger.d(TAG, "---> data == null");
			testMsg.append("\n").append("data == null");
		}
		
		switch (requestCode) {
		// The PDF page list produced by onPdfConvertListen fills the existing PDF popup; this
		// branch does not look at resultCode.
		case PopupViewManager.POPUP_VIEW_PDF_VIEWER:
		{
			PopupView popup = (PopupView) mPopupMgr.getPopup(requestCode);
			popup.setContents(requestCode, (ArrayList) data);
			popup.setCompleateLoading(requestCode);
			break;
		}
		
		// An external document that is an image becomes the background of a new page through the
		// progress chain; a folder hands its path to setBackgroundImages. Other formats are
		// ignored.
		case PowerPen.SUB_FUNC_DOC_EXT_DOC:
			if(resultCode==Activity.RESULT_OK)
			{
				String strUrl = (String)data;
				int format = mPowerPen.checkFormat(strUrl);
				switch (format) {
				case PowerPen.FORMAT_IMAGE:
					file_uri_makepage = data.toString();
					sendMsg(PowerPen.MAIN_FUNC_MAKE_IMAGE_PROCESS_PRE);
					break;
					
				case PowerPen.FORMAT_FOLDER:
					mDraw.setBackgroundImages(strUrl);
					break;
				}
			}
			break;

		case PowerPen.SUB_FUNC_DOC_OPEN_PPT:
			if(resultCode==Activity.RESULT_OK)
			{
				// Remembered so that later save-folder pickers (saveGetFolderForPageJpg) start at
				// the location of the last opened file.
				mLastPath = Utils.getFullPath((String) data);
				
				int format = mPowerPen.checkFormat((String)data);
				switch (format) {
				default:
					break;
				}
			}
			break;

		case PowerPen.SUB_FUNC_DOC_DOC_VIEWER:
			if(resultCode==Activity.RESULT_OK)
			{
				// Only PDF files open a viewer popup; other formats from the document picker are
				// ignored.
				String realPath = Utils.getFullPath((String) data);
				int format = mPowerPen.checkFormat((String)data);
				switch (format) {
				case PowerPen.FORMAT_PDF:
					mPopupMgr.createPopup(mContext, mLayoutMain, PopupViewManager.POPUP_VIEW_PDF_VIEWER, realPath);
					break;
				}
			}
			break;
			
			
			
		// Up to two image popups can be open: the first free slot is used, and when both slots
		// report duplicates the chosen image is not shown.
		case PowerPen.SUB_FUNC_DOC_IMAGE_VIEWER:
			if(resultCode==Activity.RESULT_OK)
			{
				actionWriteMode();
				String path = Utils.getRealImagePath(mContext, Uri.parse((String)data));
				if(!mPopupMgr.isDuplicated(PopupViewManager.POPUP_VIEW_IMAGE_VIEWER))
				{
					mPopupMgr.createPopup(mContext, mLayoutMain, PopupViewManager.POPUP_VIEW_IMAGE_VIEWER, path);
					mPopupMgr.setCompleateLoading(PopupViewManager.POPUP_VIEW_IMAGE_VIEWER);
				}
				else if(!mPopupMgr.isDuplicated(PopupViewManager.POPUP_VIEW_IMAGE_VIEWER_2))
				{
					mPopupMgr.createPopup(mContext, mLayoutMain, PopupViewManager.POPUP_VIEW_IMAGE_VIEWER_2, path);
					mPopupMgr.setCompleateLoading(PopupViewManager.POPUP_VIEW_IMAGE_VIEWER_2);
				}
			}
			break;
			
		// Only one movie popup is allowed, and a second selection while it is open is ignored.
		case PowerPen.SUB_FUNC_DOC_MOVIE_VIEWER:
			if(resultCode==Activity.RESULT_OK)
			{
				actionWriteMode();
				String path = Utils.getRealImagePath(mContext, Uri.parse((String)data));
				if(!mPopupMgr.isDuplicated(PopupViewManager.POPUP_VIEW_MOVIE_VIEWER))
				{
					mPopupMgr.createPopup(mContext, mLayoutMain, PopupViewManager.POPUP_VIEW_MOVIE_VIEWER, path);
					mPopupMgr.setCompleateLoading(PopupViewManager.POPUP_VIEW_MOVIE_VIEWER);
				}
			}
			break;
			
		// A null full path skips saving without any message; otherwise savePagePng reports success
		// or failure in a toast.
		case PowerPen.SUB_FUNC_DOC_SAVE_PAGE_JPG:
			if(resultCode==Activity.RESULT_OK)
			{
				String path = Utils.getFullPath((String) data);
				if(path!=null)
				{
					Logger.d(TAG, "path="+path);
					savePagePng(path);
				}
			}
			
			break;
			
		// The path is stored in save_all_path before posting, because the progress handler reads
		// it from there when SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG_PROCESS runs.
		case PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG:
			if(resultCode==Activity.RESULT_OK)
			{
				String path = Utils.getFullPath((String) data);
				if(path!=null)
				{
					save_all_path = path;
					sendMsg(PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG_PRE);
				}
			}
			
			break;
		// A gallery image picked for a screen background is resolved to a file path and placed on
		// a new page through the progress chain.
		case PowerPen.SUB_FUNC_SCREEN_IMAGE:
			if(resultCode==Activity.RESULT_OK){
				String path = Utils.getRealImagePath(mContext, Uri.parse((String)data));
				file_uri_makepage = path;
				sendMsg(PowerPen.MAIN_FUNC_MAKE_IMAGE_PROCESS_PRE);
			}			
			
			break;
			
		// These request codes are SIDE_SCREEN_BOARD_SET_BG plus a board slot index, and the modulo
		// recovers the slot. It works as long as every slot index is smaller than
		// SIDE_SCREEN_BOARD_SET_BG; SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_IMAGE yields
		// SCREEN_BOARD_IMAGE.
		case PowerPen.SIDE_SCREEN_BOARD_SET_BG + PowerPen.SCREEN_BOARD_COLOR_BLACK:
		case PowerPen.SIDE_SCREEN_BOARD_SET_BG + PowerPen.SCREEN_BOARD_COLOR_BLUE:
		case PowerPen.SIDE_SCREEN_BOARD_SET_BG + PowerPen.SCREEN_BOARD_COLOR_GREEN:
		case PowerPen.SIDE_SCREEN_BOARD_SET_BG + PowerPen.SCREEN_BOARD_COLOR_ORANGE:
		case PowerPen.SIDE_SCREEN_BOARD_SET_BG + PowerPen.SCREEN_BOARD_COLOR_WHITE:
		case PowerPen.SIDE_SCREEN_BOARD_SET_BG + PowerPen.SCREEN_BOARD_IMAGE:
		case PowerPen.SIDE_SCREEN_BOARD_SET_BG + PowerPen.SCREEN_BOARD_COLOR_RAINBOW:
			if (resultCode == Activity.RESULT_OK)
			{
				final int index = requestCode % PowerPen.SIDE_SCREEN_BOARD_SET_BG;
				Logger.d(TAG, "index=" + index);
				
				final String path = Utils.getRealImagePath(mContext, Uri.parse((String) data));
				
				mPowerPen.sScreen_board_bgs[index] = path;
				
				mScreenBoard.setDrawBackground(index);
			}
			
			break;
		// Returning from the security settings screen reruns the update check whatever the result
		// code, so a newly granted install permission is picked up.
		case PowerPen.NON_MARKET_APPS_ALLOWED:
		 	mPowerPenServer.actionCheckUpdate(true);
			
			break;
		}//switch
	}
	
	/**
	 * Saves preferences before releasing anything, because they read from mPowerPen, which is
	 * nulled further down. With auto update on, selection 0 makes the due date equal to now; a
	 * positive selection with bExeUpdate moves it forward by getDueUpdateMoveDate; otherwise the
	 * stored due date is written back unchanged.
	 */
	protected void onDestroy()
	{
		Logger.d(TAG, "");
		
		if(mPowerPen.bKeep_highlight_color)
		{
			PowerPenPreference ppp = PowerPenPreference.getInstance();
			ppp.putPenRainbowColor(mContext, mPowerPen.nPen_color);
		}
		
		if(mPowerPen.bSet_autoUpdate)
		{
			mPowerPen.lSetUpdateDate = System.currentTimeMillis();
			if(mPowerPen.mSet_autoUpdateSelect == 0)
			{
				mPowerPen.lSetDueUpdateDate = mPowerPen.lSetUpdateDate;
			}
			else if(mPowerPen.mSet_autoUpdateSelect > 0 && mPowerPen.bExeUpdate)
			{
				mPowerPen.lSetDueUpdateDate = Utils.getMoveDateLong(System.currentTimeMillis(), mPowerPen.getDueUpdateMoveDate());
			}
			PowerPenPreference ppp = PowerPenPreference.getInstance();
			ppp.putUpdateDate(mContext, mPowerPen.lSetUpdateDate, mPowerPen.lSetDueUpdateDate);
		}
		
		// Each child is destroyed and its field nulled, so later calls on this view fail with
		// NullPointerException, which isCropViewVisibleAndDoAutoSet tolerates.
		mPowerPen.releaseResource();
		
		if(mPopupMgr != null)
		{
			mPopupMgr.destroy();
		}
		if(mCameraPreview != null)
		{
			mCameraPreview.destroy();
			mCameraPreview = null;
		}
		if(mScreenZoom != null)
		{
			mScreenZoom.destroy();
			mScreenZoom = null;
		}
		if(mScreenBoard != null)
		{
			mScreenBoard.destroy();
			mScreenBoard = null;
		}
		if(mScreenBlock != null)
		{
			mScreenBlock.destroy();
			mScreenBlock = null;
		}
		if(mCropView != null)
		{
			mCropView.destroy();
			mCropView = null;
		}
		if(mCPMM != null)
		{
			mCPMM.destroy();
			mCPMM = null;
		}
		if(mDraw != null)
		{
			mDraw.destroy();
			mDraw = null;
		}
		if(mPowerPen != null)
		{
			mPowerPen = null;
		}
		if(mPowerPenServer != null)
		{
			mPowerPenServer.destroy();
			mPowerPenServer = null;
		}
		
		Kakao.getInstance().destroy();
	}

	/**
	 * Restores the pen state from preferences: thickness index, and the regular and highlight
	 * colors mapped to indices. Unless bKeep_highlight_color is set, the application's pen colors
	 * are reset and saved first. Slots 4 and 5 are then loaded from the stored picker pair.
	 */
	private void initValues() {
		mPenType = PowerPen.PEN_REGULAR;
		PowerPenPreference mPref = mPowerPen.getPreferences();
		mPenThickIdx = mPref.getInt(mContext, "LATEST_PEN_THICK_IDX3", PowerPen.LATEST_PEN_THICK_IDX3_DEF);
		mPenColorIdx = getPenColorIndex(mPref.getInt(mContext, "LATEST_NPEN_COLOR", Color.BLUE));
		mHighlightColorIdx = getPenColorIndex(mPref.getInt(mContext, "LATEST_HPEN_COLOR", Color.YELLOW));
		mFigureType = 0;
		mEraserType = 1;
		
		PowerPenPreference ppp = PowerPenPreference.getInstance();
		
		Logger.d(TAG, "bKeep_highlight_color=" + mPowerPen.bKeep_highlight_color);
		if(!mPowerPen.bKeep_highlight_color)
		{
			mPowerPen.initPenColor();
			
			ppp.putPenRainbowColor(mContext, mPowerPen.nPen_color);
		}
		
		// get[0] is the regular-pen picker color and get[1] the highlight picker color, matching
		// the use of slots 4 and 5 elsewhere.
		int[] get = ppp.getPenRainbowColor(mContext);

		mPowerPen.nPen_color[4] = get[0];
		mPowerPen.nPen_color[5] = get[1];
		
	}
	
	/**
	 * Maps an ARGB value to a palette index by exact match against the white, black, red and blue
	 * resources; any other value, including a near match, yields 4, the picker slot.
	 */
	private int getPenColorIndex(int color) {
		int idx = 4; // color picker
		if (getResources().getColor(R.color.white) == color) {
			idx = 0;
		} else if (getResources().getColor(R.color.black) == color) {
			idx = 1;
		} else if (getResources().getColor(R.color.red) == color) {
			idx = 2;
		} else if (getResources().getColor(R.color.blue) == color) {
			idx = 3;
		}
		return idx;
	}
	
	/**
	 * Looks up every child control under the inflated view and attaches the listeners. The screen
	 * board starts collapsed at the right edge and the screen block at the right edge. Exit
	 * buttons hide their panel and clear the matching control-panel selection.
	 */
	private void initControls(View view)
	{
		mLayoutMain = (FrameLayout)view.findViewById(R.id.main_layout);
		mCameraPreview = (PowerCamera)view.findViewById(R.id.powerpen_camera);
		mCameraPreview.setOnCallbakListener(onCallback_camera);
		mDraw = (PowerpenDraw)view.findViewById(R.id.powerpen_draw);
		mCPMM = (ControlPanelMainMgr)view.findViewById(R.id.powerpen_ControlPanelMainMgr);
		mCPMM.setOnControlPanelMainListener(onControlPanelMainClick);
		
		mScreenZoom = (ScreenZoom)view.findViewById(R.id.powerpen_screenZoom);
		mScreenZoom.getExit().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				mScreenZoom.setVisibility(View.GONE);
				mCPMM.selectSpotLight(false);
			}
		});
		
		mScreenBoard = (ScreenBoard)view.findViewById(R.id.powerpen_screenBoard);
		initLayoutScreenBoard(ScreenBoard.RIGHT);
		mScreenBoard.getMover().setOnTouchListener(onScreenBoardTab_move);
		// Every tab of the screen board gets the same long-click toggle between collapsed and the
		// last pulled width.
		for(int i=0; i<mScreenBoard.getTabsCount(); ++i)
		{
			mScreenBoard.getTabs()[i].setOnLongClickListener(onScreenBoard_move_long);
		}
		mScreenBoard.getMoveLeft().setOnClickListener(onScreenBoard_move);
		mScreenBoard.getMoveRight().setOnClickListener(onScreenBoard_move);
		mScreenBoard.getExit().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLayoutScreenBoard(mScreenBoard.getLocation());
				mScreenBoard.setVisibility(View.GONE);
				mCPMM.selectMainScreenBoard(false); }
		});
		
		mScreenBlock = (ScreenBlock)view.findViewById(R.id.powerpen_screenBlock);
		initLayoutScreenBlock();
		mScreenBlock.getMover().setOnTouchListener(onScreenBlock_move);
        mScreenBlock.getMoveLeft().setOnTouchListener(onScreenBlock_resize);
	    mScreenBlock.getMoveRight().setOnTouchListener(onScreenBlock_resize);
	    mScreenBlock.getMoveTop().setOnTouchListener(onScreenBlock_resize);
        mScreenBlock.getMoveBottom().setOnTouchListener(onScreenBlock_resize);
		mScreenBlock.getExit().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScreenBlock.setVisibility(View.GONE);
				mCPMM.selectScreenBlock(false);
			}
		});
		
		mCropView = (CropView)view.findViewById(R.id.powerpen_cropView);
		mCropView.getMover().setOnTouchListener(onCropView_move);
		mCropView.getMoveLeft().setOnTouchListener(onCropView_resize);
	    mCropView.getMoveRight().setOnTouchListener(onCropView_resize);
	    mCropView.getMoveTop().setOnTouchListener(onCropView_resize);
        mCropView.getMoveBottom().setOnTouchListener(onCropView_resize);
        mCropView.getMoveLT().setOnTouchListener(onCropView_resize);
        mCropView.getMoveRT().setOnTouchListener(onCropView_resize);
        mCropView.getMoveLB().setOnTouchListener(onCropView_resize);
        mCropView.getMoveRB().setOnTouchListener(onCropView_resize);

		// The capture button shows progress first; the capture itself runs from the progress
		// handler, and onCallback_camera hides the progress layer when the picture arrives.
		mCameraPreview.getCaputreButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				sendMsg(PowerPen.SUB_FUNC_CAMERA_CAPTURE);
			}
		});
		
		mCameraPreview.getCancelButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCameraPreview.hidden();
				mCPMM.selectMainCamera(false);
			}
		});
		
		mLayout_progress = (LinearLayout)mView.findViewById(R.id.powerpen_layout_progress);
		// Giving the progress layer a click listener makes it clickable, so taps on it are
		// consumed while it is visible instead of reaching the controls beneath.
		mLayout_progress.setOnClickListener(onClickButton);
	}
	
	/**
	 * Sizes the board to the full screen and shifts it off screen so that only its tab is visible.
	 * With a 1280-pixel screen and a 60-pixel tab, RIGHT puts the left margin at 1220 and LEFT at
	 * -1220. Any other location keeps margin 0.
	 */
	private void initLayoutScreenBoard(int location)
	{
		int[] screen = Utils.getScreenSize(mContext);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(screen[0], screen[1]);
		int tabWidth = (int)mContext.getResources().getDimension(R.dimen.ScreenBoard_Tab_width);
		switch(location)
		{
		case ScreenBoard.LEFT:
			lParams.gravity = Gravity.CENTER_VERTICAL;
			lParams.leftMargin = -(screen[0]-tabWidth);
			lParams.topMargin = 0;
			break;
		case ScreenBoard.RIGHT:
			lParams.gravity = Gravity.CENTER_VERTICAL;
			lParams.leftMargin = screen[0] - tabWidth;
			lParams.topMargin = 0;
			break;
		default:
			break;
		}
		mScreenBoard.setLayoutParams(lParams);
	}

	/**
	 * The block spans the full screen height with the ScreenBlock_width dimension and is placed
	 * against the right edge.
	 */
	private void initLayoutScreenBlock() {
		int screenBlockWidth = (int)mContext.getResources().getDimension(R.dimen.ScreenBlock_width);
		int[] screen = Utils.getScreenSize(mContext);
		int screenBlockHeight = screen[1];
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(screenBlockWidth, screenBlockHeight);
		lParams.leftMargin = screen[0] - screenBlockWidth;
		lParams.topMargin = 0;
		mScreenBlock.setLayoutParams(lParams);
	}
	
	/**
	 * Positions the crop box from the cropview_* values stored by showCropView. The unselect
	 * listener is installed only when none exists; it hides the box and drops the selection when
	 * the panel deselects the tool.
	 */
	private void initLayoutCropView() {
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(mPowerPen.cropview_w, mPowerPen.cropview_h);
		lParams.leftMargin = mPowerPen.cropview_x;
		lParams.topMargin = mPowerPen.cropview_y;
		mCropView.setLayoutParams(lParams);
		if(mCPMM.getSelectedFalsedListener() == null)
		{
			mCPMM.setSelectedFalsedListener(new SelectedFalsedListener() {
				@Override
				public void unSelected() {
					if(mCropView.getVisibility() == View.VISIBLE)
					{
						mCropView.setVisibility(View.GONE);
						mDraw.unSelected();
					}
				}
			});
		}
	}

	/**
	 * Routes each control-panel selection by id; position is the index of the tapped entry within
	 * its group and is passed on as the thickness, color, figure, eraser or background index.
	 */
	private ControlPanelMain.ControlPanelMainListener onControlPanelMainClick = new ControlPanelMain.ControlPanelMainListener()
	{
		@Override
		public void onSelected(int panelType, int id, int position, Object obj)
		{
			Logger.d(TAG, "panelType="+panelType+" , id="+id+" , position="+position);
			switch(id)
			{
			case PowerPen.SUB_FUNC_DOC_EXT_DOC:
				Utils.actionFileManager((Activity) mContext, PowerPen.SUB_FUNC_DOC_EXT_DOC, null);
				break;
			case PowerPen.SUB_FUNC_DOC_OPEN_PPT:
				Utils.actionFileManager((Activity) mContext, PowerPen.SUB_FUNC_DOC_OPEN_PPT, null);
				break;
			case PowerPen.SUB_FUNC_DOC_DOC_VIEWER:
				Utils.actionFileManager((Activity) mContext, PowerPen.SUB_FUNC_DOC_DOC_VIEWER, null);
				break;
			case PowerPen.SUB_FUNC_DOC_IMAGE_VIEWER:
				Utils.actionIntentImage((Activity) mContext, PowerPen.SUB_FUNC_DOC_IMAGE_VIEWER);
				break;
			case PowerPen.SUB_FUNC_DOC_MOVIE_VIEWER:
				Utils.actionIntentMovie((Activity) mContext, PowerPen.SUB_FUNC_DOC_MOVIE_VIEWER);
				break;
			case PowerPen.SUB_FUNC_DOC_SAVE_PAGE_JPG:
				saveGetFolderForPageJpg(PowerPen.SUB_FUNC_DOC_SAVE_PAGE_JPG);
				break;
			case PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG:
				saveGetFolderForPageJpg(PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG);
				break;
			case PowerPen.SUB_FUNC_DOC_SEND_KAKAO:
				actionSendImageForKakao();
				break;
			case PowerPen.MAIN_FUNC_REGULAR_PEN:
				selectMainPen(PowerPen.PEN_REGULAR);
				changeWriteMode();
				break;
			// For the thickness entries, position is used directly as the index into
			// nPen_line_thicks.
			case PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_1:
			case PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_2:
			case PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_3:
			case PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_4:
			case PowerPen.SUB_FUNC_REGULAR_PEN_THICKNESS_5:
				changeWriteMode();
				selectSubPenThick(position, true);
				break;
			case PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_WHITE:
			case PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_BLACK:
			case PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_RED:
			case PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_BLUE:
			case PowerPen.SUB_FUNC_REGULAR_PEN_COLOR_RAINBOW:
				changeWriteMode();
				selectSubPenColor(position, true);
				break;
			case PowerPen.SUB_FUNC_REGULAR_PEN_UNDO:
				mDraw.undo();
				break;
			case PowerPen.SUB_FUNC_REGULAR_PEN_REDO:
				mDraw.redo();
				break;
			case PowerPen.MAIN_FUNC_HIGHLIGHT_PEN:
				selectMainPen(PowerPen.PEN_HIGHLIGHT);
				changeWriteMode();
				break;
			// Reopening the figure tool restores the last figure type, so DRAW_FIGURE[mFigureType]
			// is applied again after selectMainFigure.
			case PowerPen.MAIN_FUNC_FIGURE:
				changeWriteMode();
				selectMainFigure();
				mDraw.setDrawType(PowerPen.DRAW_FIGURE[mFigureType]);
				break;
			case PowerPen.SUB_FUNC_FIGURE_LINE_FREE:
			case PowerPen.SUB_FUNC_FIGURE_LINE_REGULAR:
			case PowerPen.SUB_FUNC_FIGURE_LINE_CIRCLE:
			case PowerPen.SUB_FUNC_FIGURE_LINE_HORIZON:
			case PowerPen.SUB_FUNC_FIGURE_LINE_VERTICAL:
			case PowerPen.SUB_FUNC_FIGURE_LINE_STRAIT:
			case PowerPen.SUB_FUNC_FIGURE_LINE_WAVE:
			case PowerPen.SUB_FUNC_FIGURE_LINE_EQUILATRA_TRIANGLE:
			case PowerPen.SUB_FUNC_FIGURE_LINE_RIGHTANGLE_TRIANGLE:
			case PowerPen.SUB_FUNC_FIGURE_LINE_POLYGON:
			case PowerPen.SUB_FUNC_FIGURE_LINE_DIAGRAM_REVISION:
				selectSubFigure(position);
				break;
			case PowerPen.MAIN_FUNC_ERASER:
				selectMainEraser();
				break;
			// The setDrawType call here is replaced right away, because selectSubEraser sets
			// ERASER_TYPE[position] itself.
			case PowerPen.SUB_FUNC_ERASER_PART_001:
			case PowerPen.SUB_FUNC_ERASER_PART_002:
			case PowerPen.SUB_FUNC_ERASER_PART_003:
			case PowerPen.SUB_FUNC_ERASER_STROKE:
			case PowerPen.SUB_FUNC_ERASER_CERTAIN_AREA:
				mDraw.setDrawType(PowerPen.ERASER_CERTAIN_AREA);
				// falls through
			case PowerPen.SUB_FUNC_ERASER_WHOLE_AREA:
				selectSubEraser(position);
				break;
			case PowerPen.MAIN_FUNC_SELECT:
				selectMainSelect();
				break;
			case PowerPen.MAIN_FUNC_SCREEN_BOARD:
				selectMainScreenBoard();
				break;
			// Before a background change the crop-selection link is dropped; afterwards the
			// undo/redo listener is reattached to the current canvas and its state is fired, so
			// the buttons reflect the page that is now shown.
			case PowerPen.SUB_FUNC_SCREEN_COLOR_BLACK:
			case PowerPen.SUB_FUNC_SCREEN_COLOR_BLUE:
			case PowerPen.SUB_FUNC_SCREEN_COLOR_GREEN:
			case PowerPen.SUB_FUNC_SCREEN_COLOR_ORANGE:
			case PowerPen.SUB_FUNC_SCREEN_COLOR_WHITE:
			case PowerPen.SUB_FUNC_SCREEN_IMAGE:
			case PowerPen.SUB_FUNC_SCREEN_COLOR_RAINBOW:
				doNotCropViewStateListen();
				selectSubBGBoard(position);
				setUndoRedoProcess();
				break;
			case PowerPen.MAIN_FUNC_CAMERA:
				selectMainCamera();
				break;
			case PowerPen.SUB_FUNC_DETAIL_SPOT_LIGHT:
				selectMainScreenZoom();
				break;
			case PowerPen.SUB_FUNC_DETAIL_SCREEN_BLOCK:
				selectMainScreenBlock();
				break;
			case PowerPen.SUB_FUNC_DETAIL_HELP:
				actionHelp();
				break;
			case PowerPen.SUB_FUNC_DETAIL_CONFIGURE:
			{
				Intent intent = new Intent(mContext, SettingsActivity.class);
				mContext.startActivity(intent);
				break;
			}
			// Page moves go through the progress chain: the layer is shown now and the move runs
			// when the handler processes the message.
			case PowerPen.MAIN_FUNC_CENTER_PAGE_PRV:
				showProgress();
				sendMsg(PowerPen.MAIN_FUNC_CENTER_PAGE_PRV);
				break;
			case PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT:
				showProgress();
				sendMsg(PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT);
				break;
			// PAGE_LIST matches neither move case in showPage, so in writing mode it only
			// refreshes the undo/redo buttons.
			case PowerPen.MAIN_FUNC_CENTER_PAGE_LIST:
				showPage(PowerPen.MAIN_FUNC_CENTER_PAGE_LIST);
				break;
			case PowerPen.MAIN_FUNC_CENTER_ANDROID_MODE:
				actionWindowMode();
				break;
			case PowerPen.MAIN_FUNC_CENTER_MOVE_BOTTOM:
			case PowerPen.MAIN_FUNC_CENTER_MOVE_RIGHT:
				moveControlPanelMain(position);
				break;
			// Confirms exit and then decides between an update check and finishing directly. The
			// newest known version string is parsed only when it has as many digits as BUILD_NO;
			// otherwise lResult stays 0.
			case PowerPen.MAIN_FUNC_CENTER_EXIT:
			{
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
				alt_bld.setMessage(getResources().getString(R.string.question_realy_exit))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								long lResult = 0L;
								if(mPowerPen.strNewesUpdateVer != null)
								{
									int nLen = mPowerPen.strNewesUpdateVer.length();
									if(nLen == PowerPen.BUILD_NO.length())
									{
										lResult = Long.parseLong(mPowerPen.strNewesUpdateVer);
									}
								}
								long lBuildNo = Long.parseLong(PowerPen.BUILD_NO);
								// every way on ends in finish(): MainActivity's onDestroy then saves the update dates
								MainActivity.optionPopup = true;
								// An unknown newest version with bExeUpdate set, or a newer one
								// (for example "1250" against "1203"), asks the server. When
								// actionCheckUpdate returns false the activity finishes at once;
								// otherwise the server listener decides later.
								if(lResult == 0L && mPowerPen.bExeUpdate)
								{
									if(!mPowerPenServer.actionCheckUpdate(false))
									{
										MainActivity.optionPopup = true;
										((Activity) mContext).finish();
									}
								}
								else if(lResult > lBuildNo)
								{
									if(!mPowerPenServer.actionCheckUpdate(false))
									{
										MainActivity.optionPopup = true;
										((Activity) mContext).finish();
									}
								}
								else
								{
									MainActivity.optionPopup = true;
									PowerpenDraw.staticPagesDto = null;
									((Activity) mContext).finish();
								}
								
								// remove the temporary folders
								String tmp_folder = PowerPen.mOemInfo.getOemInfo05() + "/tmp";
								File f_tmp = Environment.getExternalStoragePublicDirectory(tmp_folder);
								String[] children = f_tmp.list();
								if(children != null)
								{
									for(int i = 0; i < children.length; i++)
									{
										File t_tmp2 = new File(f_tmp, children[i]);
										String[] children2 = t_tmp2.list();
										if(children2 != null)
										{
											for(int j = 0; j < children2.length; j++)
											{
												new File(t_tmp2, children2[j]).delete();
											}
										}
										t_tmp2.delete();
									}
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = alt_bld.create();
				alert.setTitle(getResources().getString(R.string.app_name_powerpen_v99));
				alert.show();
				break;
			}
			default:
				break;
			}
		}
		
		// Drops the selection if the crop box is visible and removes the unselect listener, so a
		// background change does not hide the crop box through that listener.
		private void doNotCropViewStateListen()
		{
			if(mCropView.getVisibility() == View.VISIBLE)
			{
				mDraw.unSelected();
			}
			mCPMM.setSelectedFalsedListener(null);
		}
	};

	private OnClickListener onClickButton = new OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	
	/**
	 * Drags the screen board horizontally by its handle. ACTION_DOWN stores the finger's offset
	 * from the left margin, and ACTION_MOVE applies it, clamps the margin and updates the pulled
	 * width. Returning true keeps the MOVE events coming.
	 */
	private View.OnTouchListener onScreenBoardTab_move = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			final int X = (int)event.getRawX();
			int screenBoardMinWidth = (int)mContext.getResources().getDimension(R.dimen.ScreenBoard_Tab_width);
			int[] screen = Utils.getScreenSize(mContext);
			// A layout-params cast failure is logged and the event is consumed without moving the
			// board.
			FrameLayout.LayoutParams lParams = null;
			try
			{
				lParams = (FrameLayout.LayoutParams)mScreenBoard.getLayoutParams();
			}
			catch(Exception ex)
			{
				Logger.e(TAG, "Exception="+ex);
				return true;
			}
			
			switch(event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	            	_xScreenBoardDelta = X-lParams.leftMargin;
	                break;
	                
	            case MotionEvent.ACTION_UP:
	                break;

	            case MotionEvent.ACTION_POINTER_DOWN:
	                break;

	            case MotionEvent.ACTION_POINTER_UP:
	                break;

	            case MotionEvent.ACTION_MOVE:
	            	lParams.leftMargin = X - _xScreenBoardDelta;
	            	
	            	int location = mScreenBoard.getLocation();
	            	switch(location)
	            	{
	            	// Docked left, the margin is kept between -(screen width - tab width) and 0,
	            	// and the pulled width is screen width + margin; with a 1280-pixel screen,
	            	// margin -900 gives a pulled width of 380.
	            	case ScreenBoard.LEFT:

	            		if(lParams.leftMargin <= -(screen[0]-screenBoardMinWidth))
	            			lParams.leftMargin = -(screen[0]-screenBoardMinWidth);
	            		else if(lParams.leftMargin >= 0)
	            			lParams.leftMargin = 0;

	               		mScreenBoard.setPullWidth(screen[0] + lParams.leftMargin);
	               		break;
	            		
	            	// Docked right or anywhere else, the margin is kept between 0 and screen width
	            	// - tab width, and the pulled width is screen width - margin; margin 900 on
	            	// 1280 pixels also gives 380.
	            	default:
	            		if(screen[0] - lParams.leftMargin <= screenBoardMinWidth)
	            			lParams.leftMargin = screen[0] - screenBoardMinWidth;
	            		else if(lParams.leftMargin <= 0)
	            			lParams.leftMargin = 0;
	            		
	            		mScreenBoard.setPullWidth(screen[0] - lParams.leftMargin);
	            		break;
	            	}
	            	
	            	mScreenBoard.setLayoutParams(lParams);
	   
	                break;
	        }
			return true;
		}
	};
	
	/**
	 * Toggles the board: when at most the tab is showing, it opens to the last pulled width, and
	 * otherwise it collapses to the tab. Returning false leaves the long press unconsumed.
	 */
	private View.OnLongClickListener onScreenBoard_move_long = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View view)
		{
			int screenBoardMinWidth = (int)mContext.getResources().getDimension(R.dimen.ScreenBoard_Tab_width);
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)mScreenBoard.getLayoutParams();
			int[] screen = Utils.getScreenSize(mContext);
			
        	int location = mScreenBoard.getLocation();
        	switch(location)
        	{
        	case ScreenBoard.LEFT:
        		if(screen[0] + lParams.leftMargin <= screenBoardMinWidth)
        			lParams.leftMargin = -(screen[0] - mScreenBoard.getPullWidth());
        		else
        			lParams.leftMargin = -(screen[0]-screenBoardMinWidth);

           		break;
        		
        	default:
        		if(screen[0] - lParams.leftMargin <= screenBoardMinWidth)
        			lParams.leftMargin = screen[0] - mScreenBoard.getPullWidth();
        		else
        			lParams.leftMargin = screen[0] - screenBoardMinWidth;
        		
        		break;
        	}
        	mScreenBoard.setLayoutParams(lParams);
			return false;
		}
	};
	
	/**
	 * Each side button carries its dock side as an Integer tag, which is unboxed here, so a button
	 * without a tag throws. Choosing RIGHT also clears the left flag that selectMainScreenBoard
	 * checks.
	 */
	private View.OnClickListener onScreenBoard_move = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
            int tag = (Integer)view.getTag();
            
            switch(tag)
            {
            case ScreenBoard.LEFT:
            	mScreenBoard.setLocation(ScreenBoard.LEFT);
               	initLayoutScreenBoard(mScreenBoard.getLocation());
            	break;
            case ScreenBoard.RIGHT:
            	mScreenBoard.setLeft(false);
            	mScreenBoard.setLocation(ScreenBoard.RIGHT);
               	initLayoutScreenBoard(mScreenBoard.getLocation());
            	break;

            }
		}
	};
	
	/**
	 * Moves the screen block freely in both axes, using the offsets taken on ACTION_DOWN.
	 */
	private View.OnTouchListener onScreenBlock_move = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			final int X = (int)event.getRawX();
			final int Y = (int)event.getRawY();
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)mScreenBlock.getLayoutParams();
			switch(event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	            	_xScreenBlockDelta = X-lParams.leftMargin;
	            	_yScreenBlockDelta = Y-lParams.topMargin;
	                break;
	                
	            case MotionEvent.ACTION_UP:
	                break;

	            case MotionEvent.ACTION_POINTER_DOWN:
	                break;

	            case MotionEvent.ACTION_POINTER_UP:
	                break;

	            case MotionEvent.ACTION_MOVE:
	            	lParams.leftMargin = X - _xScreenBlockDelta;
	                lParams.topMargin = Y - _yScreenBlockDelta;
	                mScreenBlock.setLayoutParams(lParams);
	                break;
	        }
			
			return true;
		}
	};
	
	/**
	 * Resizes the screen block from the edge handle named by the view's tag. Left and top edges
	 * move the margin to the finger and grow the size by the old margin minus the finger position:
	 * width 300 at margin 500 with X 480 becomes 320 at margin 480. Right and bottom edges add the
	 * change since the last event.
	 */
	private View.OnTouchListener onScreenBlock_resize = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{

			final int X = (int)event.getRawX();
	        final int Y = (int)event.getRawY();
	        int action = event.getAction();
	        int tag = (Integer)view.getTag();
	        
	        switch(action)
	        {
	            case MotionEvent.ACTION_DOWN:
	            	_xScreenBlockDelta = X;
	            	_yScreenBlockDelta = Y;
	                break;

	            case MotionEvent.ACTION_MOVE:
	            	FrameLayout.LayoutParams layoutParams_new = null;
	            	int width, height;
	            	
	            	FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mScreenBlock.getLayoutParams();
	                switch(tag)
	                {
	                case ScreenBlock.LEFT:
	                	width = (layoutParams.width + (layoutParams.leftMargin - X));
	                	height = layoutParams.height;
	                	// A resize below the minimum is consumed without changing anything, and
	                	// the last-position fields are left as they were.
	                	if(width > ScreenBlock.MIN_WIDTH)
	                	{
	                		layoutParams_new = new FrameLayout.LayoutParams(width, height);
	                		layoutParams_new.leftMargin = X;
	                		layoutParams_new.topMargin = layoutParams.topMargin; 
	                	}
	                	else
	                		return true;
	                	break;
	                case ScreenBlock.RIGHT:
	                	width = (layoutParams.width - (_xScreenBlockDelta - X));
	                	height = layoutParams.height;
	                	if(width > ScreenBlock.MIN_WIDTH)
	                	{
	                		layoutParams_new = new FrameLayout.LayoutParams(width, height);
	                		layoutParams_new.leftMargin = layoutParams.leftMargin; 
	                		layoutParams_new.topMargin = layoutParams.topMargin; 
	                	}
	                	else
	                		return true;
	                	break;
	                case ScreenBlock.TOP:
	                	width = layoutParams.width;
	                	height = (layoutParams.height + (layoutParams.topMargin - Y));
	                	if(height > ScreenBlock.MIN_HEIGHT)
	                	{
	                		layoutParams_new = new FrameLayout.LayoutParams(width, height);
	                		layoutParams_new.leftMargin = layoutParams.leftMargin; 
	                		layoutParams_new.topMargin = Y; 
	                	}
	                	else
	                		return true;
	                	break;
	                case ScreenBlock.BOTTOM:
	                    width = layoutParams.width;
	                	height = (layoutParams.height - (_yScreenBlockDelta - Y));
	                	if(height > ScreenBlock.MIN_HEIGHT)
	                	{
	                		layoutParams_new = new FrameLayout.LayoutParams(width, height);
	                		layoutParams_new.leftMargin = layoutParams.leftMargin; 
	                		layoutParams_new.topMargin = layoutParams.topMargin; 
	                	}
	                	else
	                		return true;
	                	break;
	                }
	                
	                if(layoutParams_new != null)   
	                	mScreenBlock.setLayoutParams(layoutParams_new);

	                // Storing the current position makes the next MOVE measure only the change
	                // since this event.
	                _xScreenBlockDelta = X;
	                _yScreenBlockDelta = Y;
	                break;
	        }
	        
	        return true;
		}
	};
	
	/**
	 * Moves the crop box freely, using the offsets taken on ACTION_DOWN; the crop content is not
	 * told about moves here.
	 */
	private View.OnTouchListener onCropView_move = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			final int X = (int)event.getRawX();
			final int Y = (int)event.getRawY();
			FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)mCropView.getLayoutParams();
			switch(event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	            	_xCropViewDelta = X-lParams.leftMargin;
	            	_yCropViewDelta = Y-lParams.topMargin;
	                break;
	                
	            case MotionEvent.ACTION_UP:
	                break;

	            case MotionEvent.ACTION_POINTER_DOWN:
	                break;

	            case MotionEvent.ACTION_POINTER_UP:
	                break;

	            case MotionEvent.ACTION_MOVE:
	                lParams.leftMargin = X - _xCropViewDelta;
	                lParams.topMargin = Y - _yCropViewDelta;
	                mCropView.setLayoutParams(lParams);
	                break;
	        }
			
			return true;
		}
	};
	
	/**
	 * Crop box size at touch-down, passed to the crop draw view in modes 1 and 3 so that it can
	 * scale from the start size to the end size.
	 */
	int first_width, first_height;
	
	/**
	 * Resizes the crop box from edge or corner handles, using the same geometry as the block
	 * resize. It tells the crop draw view to record the start size on DOWN, to refresh on each
	 * MOVE and to finish on UP.
	 */
	private View.OnTouchListener onCropView_resize = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int X = (int) event.getRawX();
			final int Y = (int) event.getRawY();
			
			int action = event.getAction();
			int tag = (Integer) view.getTag();
			
			
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
				first_width = mCropView.getWidth();
				first_height = mCropView.getHeight();
				
				_xCropViewDelta = X;
				_yCropViewDelta = Y;
				
				// mode 1: remember the initial size
				mCropView.getDraw().reSized(-1, -1, first_width, first_height, 1, mCropView.getMarginLeft(), mCropView.getMarginTop());
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
				int width3 = layoutParams3.width;
				int height3 = layoutParams3.height;
				
				// mode 3: finish resizing
				mCropView.getDraw().reSized(width3, height3, first_width, first_height, 3, 0, 0);
				break;
			}
	
			case MotionEvent.ACTION_MOVE: {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCropView.getLayoutParams();
				int width, height;
				FrameLayout.LayoutParams layoutParams_new = null;
				switch (tag) {
				case CropView.LEFT:
					width = (layoutParams.width + (layoutParams.leftMargin - X));
					height = layoutParams.height;
					if (width > CropView.MIN_WIDTH) {
						layoutParams_new = new FrameLayout.LayoutParams(width,
								height);
						layoutParams_new.leftMargin = X;
						layoutParams_new.topMargin = layoutParams.topMargin;
					} else
						return true;
					break;

				case CropView.RIGHT:
					width = (layoutParams.width - (_xCropViewDelta - X));
					height = layoutParams.height;
					if (width > CropView.MIN_WIDTH) {
						layoutParams_new = new FrameLayout.LayoutParams(width,
								height);
						layoutParams_new.leftMargin = layoutParams.leftMargin;
						layoutParams_new.topMargin = layoutParams.topMargin;
					} else
						return true;
					break;
				case CropView.TOP:
					width = layoutParams.width;
					height = (layoutParams.height + (layoutParams.topMargin - Y));
					if (height > CropView.MIN_HEIGHT) {
						layoutParams_new = new FrameLayout.LayoutParams(width,
								height);
						layoutParams_new.leftMargin = layoutParams.leftMargin;
						layoutParams_new.topMargin = Y;
					} else
						return true;
					break;
				case CropView.BOTTOM:
					width = layoutParams.width;
					height = (layoutParams.height - (_yCropViewDelta - Y));
					if (height > CropView.MIN_HEIGHT) {
						layoutParams_new = new FrameLayout.LayoutParams(width,
								height);
						layoutParams_new.leftMargin = layoutParams.leftMargin;
						layoutParams_new.topMargin = layoutParams.topMargin;
					} else
						return true;
					break;
				case CropView.LT: // left-top;
					width = (layoutParams.width + (layoutParams.leftMargin - X));
					height = (layoutParams.height + (layoutParams.topMargin - Y));
					
					// Corner handles change both axes and reject the move when either side would
					// fall to its minimum or below.
					if( width <= CropView.MIN_WIDTH || height <= CropView.MIN_HEIGHT )
						return true;
					
					layoutParams_new = new FrameLayout.LayoutParams(width, height);
					layoutParams_new.leftMargin = X;
					layoutParams_new.topMargin = Y;
					break;
				case CropView.RT: // right-top;
					width = (layoutParams.width - (_xCropViewDelta - X));
					height = (layoutParams.height + (layoutParams.topMargin - Y));
					
					if( width <= CropView.MIN_WIDTH || height <= CropView.MIN_HEIGHT )
						return true;
					
					layoutParams_new = new FrameLayout.LayoutParams(width, height);
					layoutParams_new.leftMargin = layoutParams.leftMargin; 
					layoutParams_new.topMargin = Y; 
					break;
				case CropView.LB: // left-bottom;
					width = (layoutParams.width + (layoutParams.leftMargin - X));
					height = (layoutParams.height - (_yCropViewDelta - Y));
					if( width <= CropView.MIN_WIDTH || height <= CropView.MIN_HEIGHT )
						return true;
					
					layoutParams_new = new FrameLayout.LayoutParams(width, height);
					layoutParams_new.leftMargin = X;
					layoutParams_new.topMargin = layoutParams.topMargin; 
					break;
				case CropView.RB: // right-bottom;
					width = (layoutParams.width - (_xCropViewDelta - X));
					height = (layoutParams.height - (_yCropViewDelta - Y));
					if( width <= CropView.MIN_WIDTH || height <= CropView.MIN_HEIGHT )
						return true;
					
					layoutParams_new = new FrameLayout.LayoutParams(width, height);
					layoutParams_new.leftMargin = layoutParams.leftMargin; 
					layoutParams_new.topMargin = layoutParams.topMargin; 
					break;
				}

				if (layoutParams_new != null)
					mCropView.setLayoutParams(layoutParams_new);

				// mode 2: refresh while resizing
				mCropView.getDraw().reSized(mCropView.getWidth() + (X - _xCropViewDelta),
						mCropView.getHeight() + (Y - _yCropViewDelta),
						-1, -1, 2, 0, 0);

				_xCropViewDelta = X;
				_yCropViewDelta = Y;
				
				break;
			}
			}

			return true;
		}
	};
	
	/**
	 * Forwards conversion results to mHandler, so they are handled on the handler's thread. The
	 * ArrayList payload is not a String, so it skips URL decoding. onCreateFile results are
	 * ignored.
	 */
	private PdfConvert.onPdfConvertListener onPdfConvertListen = new PdfConvert.onPdfConvertListener(){
		@Override
		public void onConvertPDF(int requestCode, int resultCode, Object data) 
		{
			Message msg = new Message();
			msg.arg1 = requestCode; 
			msg.arg2 = resultCode; 
			msg.obj = (ArrayList<Object>)data;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onCreateFile(int requestCode, int resultCode, Object data)
		{
		}
	};
	
	/**
	 * Created in onCreate; a Handler built with no arguments is bound to the looper of the thread
	 * that runs the constructor.
	 */
	private Handler mHandler = null;
	/**
	 * Unpacks the request code, result code and payload from a message and calls
	 * onActivityResult2.
	 */
	class OnActivityResultHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg!=null)
			{
				int requestCode = msg.arg1;
				int resultCode = msg.arg2;
				Object path = msg.obj;
				try {
					// A String path is URL-decoded as UTF-8 before dispatch. Null, or the
					// PDF page list, is passed on as it is.
					if(!(path instanceof String))
						onActivityResult2(requestCode, resultCode, path);
					else
						onActivityResult2(requestCode, resultCode, URLDecoder.decode((String)path, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Registered with PowerPen in onCreate; it packs each activity result into a message so that
	 * onActivityResult2 runs from the handler's queue rather than inside the caller.
	 */
	PowerPen.onActivityResult onActivityResultListener = new PowerPen.onActivityResult()
	{
		@Override
		public void onActivityResult(int requestCode, int resultCode, String path)
		{
			Message msg = new Message();
			msg.arg1 = requestCode;
			msg.arg2 = resultCode;
			msg.obj = path;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Runs the progress chain: a *_PRE code shows the layer and posts the work code, and the work
	 * code does the job and posts MAIN_PROGRESS_HIDE. For an attached image,
	 * MAIN_FUNC_MAKE_IMAGE_PROCESS_PRE leads to MAIN_FUNC_MAKE_IMAGE_PROCESS, which saves the
	 * page, adds a page, sets file_uri_makepage as background and hides the layer.
	 */
	class OnProgressHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Capture does not post MAIN_PROGRESS_HIDE here; the camera callback hides the layer
			// once the picture has been taken.
			case PowerPen.SUB_FUNC_CAMERA_CAPTURE: // camera capture
				mCameraPreview.capture();
				break;
				
			case PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT: // next page
				showPage(PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT);
				sendMsg(PowerPen.MAIN_PROGRESS_HIDE);
				break;
				
			case PowerPen.MAIN_FUNC_CENTER_PAGE_PRV: // previous page
				showPage(PowerPen.MAIN_FUNC_CENTER_PAGE_PRV);
				sendMsg(PowerPen.MAIN_PROGRESS_HIDE);
				break;
				
			case PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG_PRE:
				showProgress();
				sendMsg(PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG_PROCESS);
				
				break;
				
			case PowerPen.SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG_PROCESS:
				saveAllPagesPng(save_all_path);
				sendMsg(PowerPen.MAIN_PROGRESS_HIDE);
				
				break;

			case PowerPen.MAIN_FUNC_MAKE_IMAGES_PROCESS:
				mDraw.makeImageProcess(folder_uri_makepage); 

				sendMsg(PowerPen.MAIN_PROGRESS_HIDE);
				break;
			case PowerPen.MAIN_FUNC_MAKE_IMAGES_PROCESS_PRE:
				showProgress();
				sendMsg(PowerPen.MAIN_FUNC_MAKE_IMAGES_PROCESS);

				break;
			case PowerPen.MAIN_FUNC_MAKE_IMAGE_PROCESS_PRE: //이미지첨부
				showProgress();
				sendMsg(PowerPen.MAIN_FUNC_MAKE_IMAGE_PROCESS);
				
				break;
				
			case PowerPen.MAIN_FUNC_MAKE_IMAGE_PROCESS: //변경
				// The current page is saved before a new one is added, so the image never lands on
				// top of existing strokes.
				mDraw.savePageAndInit();
				mDraw.addPage();
				mDraw.setBackgroundImage(file_uri_makepage);
				sendMsg(PowerPen.MAIN_PROGRESS_HIDE);
				
				break;
				
			case PowerPen.MAIN_PROGRESS_HIDE: // hide progress
				mLayout_progress.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Created during field initialization, so it is bound to the looper of the thread that
	 * constructs the view.
	 */
	private Handler mProgressHandler= new OnProgressHandler();
	
	/**
	 * Runs on the UI thread and places the photo on a new page after saving the current one.
	 * Errors, including OutOfMemoryError, are only logged, and the preview is hidden and progress
	 * cleared in every case.
	 */
	private CameraPreview.onCallbackListener onCallback_camera = new CameraPreview.onCallbackListener() {
		@Override
		public void onTakePicture(int resultCode, final String path)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run()
				{
					try
					{
						mDraw.savePageAndInit();
						mDraw.addPage();
	
						mDraw.setBgBitmapTest(path);
					
					} catch (OutOfMemoryError err)
					{
						Log.e(TAG, err.getMessage(), err);
						err.printStackTrace();
	
					} catch (Exception e)
					{
						Log.e(TAG, e.getMessage(), e);
						e.printStackTrace();
					}
					
					mCameraPreview.hidden();
					mCPMM.selectMainCamera(false); 
					sendMsg(PowerPen.MAIN_PROGRESS_HIDE);
				}
			});
		}
	};
	
	/**
	 * Toggles the spotlight zoom. Opening it captures the current page to a temporary file and
	 * hands the decoded bitmap to the zoom view; a missing capture or a decoding exception closes
	 * the panel and clears its control-panel selection.
	 */
	private void selectMainScreenZoom()
	{
		if(mScreenZoom.getVisibility() == View.GONE)
		{
			mScreenZoom.setVisibility(View.VISIBLE);
			
			String path = currentPageCapture();
			if(path != null)
			{
				Bitmap bmp = null;
				try
				{
					bmp = BitmapFactory.decodeFile(path);
					mScreenZoom.setImage(bmp);
				}
				catch (Exception e)
				{
					Logger.e(TAG, "Exception="+e);
					mScreenZoom.setVisibility(View.GONE);
					mCPMM.selectSpotLight(false);
					return;
				}
				finally
				{
					Utils.gcBitmap(bmp);
				}
			}
			else
			{
				mScreenZoom.setVisibility(View.GONE);
				mCPMM.selectSpotLight(false);
			}
		}
		else
		{
			mScreenZoom.setVisibility(View.GONE);
			mCPMM.selectSpotLight(false);
		}
	}
	
	/**
	 * Toggles the screen block and keeps the control-panel selection in step with its visibility.
	 */
	private void selectMainScreenBlock()
	{
		if(mScreenBlock.getVisibility() == View.GONE)
		{
			mScreenBlock.setVisibility(View.VISIBLE);
			mCPMM.selectScreenBlock(true);
		}
		else
		{
			mScreenBlock.setVisibility(View.GONE);
			mCPMM.selectScreenBlock(false);
		}
	}

	/**
	 * Stores the box geometry in the application object, truncating the floats to int, because
	 * initLayoutCropView reads it from there; hiding keeps the last geometry.
	 */
	private void showCropView(boolean show, float x, float y, float w, float h)
	{
		mCropView.setShow(show);
		if(show == true)
		{
			mCropView.setVisibility(View.VISIBLE);
			mPowerPen.cropview_x = (int)x;
			mPowerPen.cropview_y = (int)y;
			mPowerPen.cropview_w = (int)w;
			mPowerPen.cropview_h = (int)h;
			initLayoutCropView();
		}
		else
		{
			mCropView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the help PDF under BASIC_PATH in external storage. The file name is DOC_HELP[0] or the
	 * OEM override for Korean and for any language other than English, and DOC_HELP[1] for
	 * English. A missing file is copied first, and a missing PDF viewer produces a toast.
	 */
	private void actionHelp()
	{
		
		String basePath = Environment.getExternalStorageDirectory() + PowerPen.BASIC_PATH;
		String filename = PowerPen.DOC_HELP[0];

		if(PowerPen.mOemInfo.getOemInfo07().length() != 0 ){
			filename = PowerPen.mOemInfo.getOemInfo07();
		}
		
		String language =  mPowerPen.getLanguage();
		
		if (language.equals("ko")){
			filename = PowerPen.DOC_HELP[0];
			if(PowerPen.mOemInfo.getOemInfo07().length() != 0 ){
				filename = PowerPen.mOemInfo.getOemInfo07();
			}
		}else if (language.equals("en")){
			filename = PowerPen.DOC_HELP[1];
		}
		
		String fileFullPath = basePath +"/"+ filename;

		final File file = new File(fileFullPath);
		
		if(!file.exists()) {
			mPowerPen.copyHelpDoc();	
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try
		{
			((Activity) mContext).startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select)), PowerPen.SUB_FUNC_DETAIL_HELP);
		} catch(ActivityNotFoundException e)
		{
			String viewName = getResources().getString(R.string.pdf_viewer);
			String text = String.format(getResources().getString(R.string.view_not_installed), viewName);
			Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * Start folder for the save pickers; it holds the placeholder "location" until a file has been
	 * opened through SUB_FUNC_DOC_OPEN_PPT.
	 */
	private String mLastPath = "location";
	
	/**
	 * Opens the folder picker in path-selection mode at mLastPath; the chosen folder returns
	 * through onActivityResult2 under the given request code.
	 */
	private void saveGetFolderForPageJpg(int what)
	{
		final Bundle bundle = new Bundle();
		bundle.putString("select_path", "select_path");
		bundle.putString("location", mLastPath);
		
		Utils.actionFileManager((Activity) mContext, what, bundle);

	}
	
	/**
	 * mDraw.savePng returns the saved file path or null on failure, and that decides the toast
	 * text.
	 */
	private void savePagePng(String folder)
	{
		String savedFile = mDraw.savePng(folder);
		if(savedFile == null)
		{
			Toast.makeText(mContext, mContext.getString(R.string.fail_saved_to_file), Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(mContext, mContext.getString(R.string.success_saved_to_file), Toast.LENGTH_LONG).show();
			Logger.d(TAG, "savedFile="+savedFile);
		}
		
	}
	
	/**
	 * Same contract as savePagePng, applied to every page through mDraw.savePngAll.
	 */
	private void saveAllPagesPng(String folder)
	{
		String savedFile = mDraw.savePngAll(folder);
		if(savedFile == null)
		{
			Toast.makeText(mContext, mContext.getString(R.string.fail_saved_to_file), Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(mContext, mContext.getString(R.string.success_saved_to_file), Toast.LENGTH_LONG).show();
			Logger.d(TAG, "savedFile="+savedFile);
		}
		
	}

	/**
	 * Returns the absolute path of the temporary page capture only when that file exists on disk,
	 * otherwise null.
	 */
	private String currentPageCapture()
	{
		String path = mDraw.caputreTemp();
		if(path != null)
		{
        	File imgFile = new File(path);

        	if(imgFile.exists())
        	{
        		return imgFile.getAbsolutePath();
        	}
			
		}

		return null;
	}

	/**
	 * Starts a su shell, writes a screencap command to its standard input and waits for it to
	 * exit; closing the stream lets the shell reach end of input and exit, so waitFor can return.
	 * Failures, including a missing su binary, are only logged.
	 */
	public void takeScreenShot() {
		String filename = "screen.jpg";
		try{
			Process sh = Runtime.getRuntime().exec("su", null,null);

			OutputStream os = sh.getOutputStream(); 
			String order = "/system/bin/screencap -p \"/sdcard\"/" + filename;
			Logger.d(TAG, "order=" + order);
			os.write(order.getBytes("ASCII"));
			os.flush(); 
			os.close(); 

			sh.waitFor(); 
		}catch(Exception e){
			Logger.e(TAG, "Exception=" + e);
		}
	}
	
	
	
	/**
	 * Writes a 640x480 JPEG at quality 100 of the control-panel view, taken from its drawing
	 * cache, to screen.jpg in the external storage root. The drawing cache is switched off again
	 * right after the copy.
	 */
	public void takeScreenShot3() {
		

		try {
			
				
			java.lang.Process localProcess = Runtime.getRuntime().exec(
							"su -c cat /dev/graphics/fb0");
			java.io.InputStream localInputStream = localProcess.getInputStream();
			// the frame buffer is not read: the shot below comes from the drawing cache
			localInputStream.close();
			localProcess.destroy();

		} catch (Exception e) {
			Logger.e(TAG, "Exception="+e);
		}
		
		String mPath;
		Random generator = new Random();

		generator.nextInt();

		mPath = Environment.getExternalStorageDirectory().toString();
		View v1 = mView.findViewById(R.id.main_layout_ControlPanelMain);
		v1.setDrawingCacheEnabled(true);
		Bitmap resultBitmap = Bitmap.createScaledBitmap(
				Bitmap.createBitmap(v1.getDrawingCache()), 640, 480, false);
		v1.setDrawingCacheEnabled(false);

		File imageFile = new File(mPath);

		imageFile.mkdirs();

		File imageFile1 = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "screen.jpg");
		FileOutputStream fout;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();

			fout = new FileOutputStream(imageFile1);
			try {
				fout.write(bitmapdata);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (FileNotFoundException e) {
			Logger.e(TAG, "FileNotFoundException="+e);
			
		} catch (IOException e) {
			Logger.e(TAG, "IOException="+e);
			
		}

	}
	
	/**
	 * Asks the user to allow installs from unknown sources; yes opens the security settings for
	 * result NON_MARKET_APPS_ALLOWED, which reruns the update check, and no finishes the activity.
	 */
	private void showNonMarketAppsAllowedPopup()
	{
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
		alert_confirm.setTitle(PowerPen.POWERPEN_NAME);
		alert_confirm.setMessage(getResources().getString(R.string.msg_non_market_apps_allowed));
		alert_confirm.setCancelable(true);

		alert_confirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
					((Activity) mContext).startActivityForResult(intent, PowerPen.NON_MARKET_APPS_ALLOWED);
				}
		 });
		
		alert_confirm.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				actionFinish(null);
			}
		});
		
		AlertDialog alert = alert_confirm.create();
		alert.show();
	}

	/**
	 * Handles each step of the update flow: check, checksum, download, install and file
	 * comparison. Any failure flag or null reply finishes the activity with a toast naming the
	 * failed step.
	 */
	private PowerPenServer.onPowerServerResult mPowerServerResultListen = new PowerPenServer.onPowerServerResult()
	{
		@Override
		public void onResponseAuth(boolean resultCode, String result)
		{
			Logger.d(TAG, "resultCode="+resultCode);
		}
		
		@Override
		public void onResponseUpdateCheck(boolean resultCode, String result)
		{
			Logger.d(TAG, "resultCode="+resultCode+", result="+result);
			strUpdateCheckResult = result;
			if(resultCode == false)
			{
				// 업데이트 확인중 실패(업데이트 없습니다.)
				actionFinish(mContext.getResources().getString(R.string.err_fail_update_check));
				return;
			}
			
			if(result == null)
			{
				// 업데이트 확인중 실패(업데이트 없습니다.)
				actionFinish(mContext.getResources().getString(R.string.err_fail_update_check));
				return;
			}
			
			// The reply, with newlines removed, counts as a version only when it has as many
			// digits as BUILD_NO; a larger number opens the update popup on the UI thread, and
			// anything else finishes the activity after clearing the static page data.
			String strResult = Utils.removeNewLine(result);
			if(strResult.length() == PowerPen.BUILD_NO.length())
			{
				long lResult = Long.parseLong(strResult);
				long lBuildNo = Long.parseLong(PowerPen.BUILD_NO);
				if(lResult > lBuildNo)
				{
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run()
						{
							showUpdatePopup(strUpdateCheckResult);
						}
					});
				}
				else
				{
					PowerpenDraw.staticPagesDto = null;
					((Activity) mContext).finish();
				}
			}
			else
			{
				PowerpenDraw.staticPagesDto = null;
				((Activity) mContext).finish();
			}
		}
		
		// A checksum reply starts the download of the version stored in strNewesUpdateVer, which
		// showUpdatePopup sets before requesting the checksum; the receiver is registered first,
		// so the download result can arrive.
		@Override
		public void onResponseUpdateCheckSum(boolean resultCode, String result)
		{
			Logger.d(TAG, "resultCode="+resultCode+", result="+result);
			if(resultCode == false)
			{
				// 업데이트를 위해 파일 사이즈 확인중 실패
				actionFinish(mContext.getResources().getString(R.string.err_fail_update_checksum));
				return;
			}
			
			if(result == null)
			{
				// 업데이트를 위해 파일 사이즈 확인중 실패
				actionFinish(mContext.getResources().getString(R.string.err_fail_update_checksum));
				return;
			}
			
			// 파일 다운로드 다이얼로그 표시
			Logger.d(TAG, "result="+result);
			mPowerPenServer.registerReceiver();
			mPowerPenServer.actionDownloadNewApp(mPowerPen.strNewesUpdateVer, result);
		}
		
		// After a download the receiver is unregistered, the installer is launched with the
		// downloaded file and the activity finishes.
		@Override
		public void onResponseDownloadNewApp(boolean resultCode, String result)
		{
			Logger.d(TAG, "resultCode="+resultCode);
			if(resultCode == false)
			{
				// 업데이트 파일 다운로드중 실패
				actionFinish(mContext.getResources().getString(R.string.err_fail_update_download_newapp));
				return;
			}
			
			if(result == null)
			{
				// 업데이트 파일 다운로드중 실패
				actionFinish(mContext.getResources().getString(R.string.err_fail_update_download_newapp));
				return;
			}
			
			// 파일 다운로드 완료 및 어플리케이션 설치 페이지 실행
			Logger.d(TAG, "result="+result);
			Toast.makeText(mContext, mContext.getString(R.string.completed_download), Toast.LENGTH_SHORT).show();
			mPowerPenServer.unregisterReceiver();
			mPowerPenServer.actionInstaller(result);
			actionFinish(null);
			
		}
		
		@Override
		public void onResponseInstall(boolean resultCode, String result)
		{
			Logger.d(TAG, "resultCode="+resultCode);
			if(resultCode == false)
			{
				actionFinish(mContext.getResources().getString(R.string.err_fail_update_install));
				return;
			}
			
			actionFinish(null);
		}
		
		@Override
		public void onResponseFileNotSame(boolean resultCode, String result)
		{
			Logger.d(TAG, "resultCode="+resultCode);
			if(resultCode == false)
			{
				actionFinish(mContext.getResources().getString(R.string.err_fail_server_client_not_same));
				return;
			}
			
			actionFinish(null);
		}
	};
	
	
	
	/**
	 * Offers the update only when installs from unknown sources are allowed and bExeUpdate is set;
	 * otherwise it asks for the permission or finishes. Saying yes stores the cleaned version
	 * string and asks the server for its checksum.
	 */
	private void showUpdatePopup(final String result)
	{
		if(Utils.isNonMarketAppsAllowed(mContext))
		{
			if(mPowerPen.bExeUpdate == true)
			{
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mContext);
				alert_confirm.setTitle(PowerPen.POWERPEN_NAME);
				alert_confirm.setMessage(getResources().getString(R.string.quest_update_app));
				alert_confirm.setCancelable(false);

				alert_confirm.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {						
							Logger.d(TAG, "result="+result);
							mPowerPen.strNewesUpdateVer = Utils.removeNewLine(result);
							mPowerPenServer.actionCheckChecksum(mPowerPen.strNewesUpdateVer);
						}
				 });
				
				alert_confirm.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionFinish(null);
					}
				});
				
				AlertDialog alert = alert_confirm.create();
				alert.show();
			}
			else
			{
				actionFinish(null);
			}
		}
		else
		{
			showNonMarketAppsAllowedPopup();
		}
	}
	
	/**
	 * The toast is posted to the UI thread, but finish() is called directly on the calling thread.
	 */
	private void actionFinish(final String msg)
	{
		if(msg != null)
		{
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run()
				{
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show(); 
				}
			});
		}
		
		((Activity) mContext).finish();
	}
	
	private void actionWriteMode()
	{
		// 쓰기 모드 시작(필기와 화면 필기 선택 했다가 다시 쓰기모드를 선택 하기 위해)
		mCPMM.goneAllSubFunc();
		setMode(PowerPen.MODE_WRITING);
		selectMainPen(PowerPen.PEN_REGULAR);
	}
	
	/**
	 * Switches to writing mode only from MODE_INIT or MODE_WINDOW; writing and overlay modes are
	 * left as they are.
	 */
	private void changeWriteMode() {
		if (isWindowMode()) {
			setMode(PowerPen.MODE_WRITING);
		}
	}
	
	/**
	 * Same reset as actionWriteMode but into overlay (PT) mode.
	 */
	private void actionPTMode()
	{
		mCPMM.goneAllSubFunc();
		setMode(PowerPen.MODE_PT);
		selectMainPen(PowerPen.PEN_REGULAR);
	}
	
	/**
	 * Starts the floating widget service that matches the control-panel side and sends the task to
	 * the background; if moveTaskToBack reports failure, the home screen is opened instead.
	 */
	public void actionWindowMode()
	{
        int position = mCPMM.getControlPanelMainPosition();  
		switch(position){
        case PowerPen.CONTROL_PANEL_POSITION_RIGHT:
            MainActivity.optionPopup = false;
            mPowerPen.isStartServiceState = true;
            mContext.startService(new Intent(mContext, PowerPenWidgetServiceRight.class));
            break;
        default:
            MainActivity.optionPopup = false;
            mPowerPen.isStartServiceState = true;
            mContext.startService(new Intent(mContext, PowerPenWidgetService.class));
            break;
		}

		// moveTaskToBack(true) also moves a task whose root is not this activity.
		boolean isBackground = ((Activity) mContext).moveTaskToBack(true);
		if (isBackground == false) {

			goHome();

		}
	}
	
	private void currentPageSave()
	{
		mDraw.saveCurrentPage();
	}
	
	private void goHome()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		mContext.startActivity(intent);			
	}

	/**
	 * Initial mode counts as window mode together with MODE_WINDOW, so changeWriteMode leaves it
	 * for writing mode.
	 */
	private boolean isWindowMode()
	{
		return mPowerPen.getControlPanelMode() == PowerPen.MODE_INIT || mPowerPen.getControlPanelMode() == PowerPen.MODE_WINDOW;
	}

	private void showProgress()
	{
		mLayout_progress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts the code to the progress handler; the work runs on a later turn of the handler's loop,
	 * not inside this call.
	 */
	public void sendMsg(int what)
	{
		Message msg = new Message(); 
		msg.what = what;
		mProgressHandler.sendMessage(msg); 
	}
	
	/**
	 * Records the mode in the application, shows the draw view for writing and overlay and hides
	 * it for MODE_INIT, tells the draw view, and then refreshes the undo/redo buttons through
	 * showPage. Other mode values leave visibility unchanged.
	 */
	private void setMode(int mode)
	{
		Logger.d(TAG, "mode="+mode+", mControlPanel_Mode="+mPowerPen.getControlPanelMode());
		mPowerPen.setControlPanelMode(mode);
		
		switch (mode)
		{
		case PowerPen.MODE_INIT:
			mDraw.setVisibility(View.GONE);
			break;
		case PowerPen.MODE_WRITING: // writing
			mDraw.setVisibility(View.VISIBLE);
			break;
		case PowerPen.MODE_PT: // overlay
			mDraw.setVisibility(View.VISIBLE);
			break;
		}
		mDraw.setMode(mode);
		
		showPage(PowerPen.MAIN_FUNC_CENTER_PAGE_NONE);
	}
	
	
	/**
	 * Page moves and the undo/redo refresh happen only in writing mode; in any other mode this
	 * call does nothing.
	 */
	private void showPage(int value)
	{
		if(mPowerPen.getControlPanelMode() == PowerPen.MODE_WRITING)
		{
			switch(value)
			{
			case PowerPen.MAIN_FUNC_CENTER_PAGE_PRV:
				mDraw.movePrePage();
				break;
			case PowerPen.MAIN_FUNC_CENTER_PAGE_NEXT:
				mDraw.moveNextPage();
				break;
			}
			
			setUndoRedoProcess();
		}
	}
	
	/**
	 * The command stack is fetched from the ink canvas shown at this moment, so calling this after
	 * a page or background change attaches the button logic to the right stack; fireUndoRedoState
	 * then pushes the current counts at once.
	 */
	private void setUndoRedoProcess()
	{
		mDraw.getInkCanvasView().get_cmdStack().setOnStackCountChangedListener(new UndoRedoCS.OnStackCountChangedListener() {
			@Override
			public void OnStackCountChange(UndoRedoCS.StackType stackType, int count) {
				switch(stackType){
				case UndoStackType:
					if(count<1){
						showPenUndoRedo(PowerPen.UNDO_GONE);
					}else{
						showPenUndoRedo(PowerPen.UNDO_VIEW);
					}
					break;
				case RedoStackType:
					if(count<1){
						showPenUndoRedo(PowerPen.REDO_GONE);
					}else{
						showPenUndoRedo(PowerPen.REDO_VIEW);
					}
					break;
				}
			}
		});
		mDraw.getInkCanvasView().get_cmdStack().fireUndoRedoState();
	}
	
	/**
	 * Captures the current page and passes the file path to the Kakao helper; when no capture
	 * exists, only an error is logged.
	 */
	private void actionSendImageForKakao()
	{
		String path = currentPageCapture();
		if(path != null)
			Kakao.getInstance().actionSendImage(mContext, path);
		else
			Logger.e(TAG, "저장 오류");
	}
	
	/**
	 * Switches between regular and highlight pen and settles their colors. With
	 * bKeep_highlight_color each pen keeps its own index. Without it both pens share one color: if
	 * regular is red (2) and highlight uses the picker (4), choosing the regular pen sets the
	 * highlight index to 2 and syncs red. When the picker slot is involved and slots 4 and 5
	 * differ, one picker color is copied over the other. Type, free line and thickness are
	 * reapplied last.
	 */
	private void selectMainPen(int value)
	{
		mPenType = value;

		if (mPowerPen.bKeep_highlight_color)
		{
			if (mPenType == PowerPen.PEN_HIGHLIGHT)
			{
				selectSubPenColor(mHighlightColorIdx, false);
			}
			else
			{
				selectSubPenColor(mPenColorIdx, false);
			}
		}
		else
		{
			if ((mPenType == PowerPen.PEN_REGULAR && mPenColorIdx == 4) || (mPenType == PowerPen.PEN_HIGHLIGHT && mHighlightColorIdx == 4))
			{
				if (mPowerPen.nPen_color[4] != mPowerPen.nPen_color[5])
				{
					if (mHighlightColorIdx == 4)
					{
						mPowerPen.nPen_color[4] = mPowerPen.nPen_color[5];
						
						mPenColorIdx = mHighlightColorIdx;
					}
					else if (mPenColorIdx == 4)
					{
						mPowerPen.nPen_color[5] = mPowerPen.nPen_color[4];
						
						mHighlightColorIdx = mPenColorIdx;
					}

					mDraw.setSyncPenColor(mPowerPen.nPen_color[mPenColorIdx]);

					selectSubPenColor(mPenColorIdx, false);
				}
				else
				{
					selectSubPenColor(mPenColorIdx, false);
				}
			}
			else
			{
				if (mPenColorIdx != mHighlightColorIdx)
				{
					if (mPenType == PowerPen.PEN_HIGHLIGHT)
					{
						mPenColorIdx = mHighlightColorIdx;
					}
					else
					{
						mHighlightColorIdx = mPenColorIdx;
					}

					mDraw.setSyncPenColor(mPowerPen.nPen_color[mPenColorIdx]);

					selectSubPenColor(mPenColorIdx, true);
				}
				else
				{
					selectSubPenColor(mPenColorIdx, false);
				}
			}
		}
		
		mDraw.setPenType(mPenType);
		mDraw.setDrawType(PowerPen.LINE_FREE);
		selectSubPenThick(mPenThickIdx, true);

		mCPMM.selectMainPen(value);
	}

	/**
	 * Stores the index, updates the panel and persists it. With apply, the stroke width is the
	 * thickness entry, multiplied by HIGHLIGHTPEN_MAGNIFICATION_X3 for the highlight pen, so a
	 * base of 4 becomes 12; without apply, the draw view is untouched.
	 */
	private void selectSubPenThick(int value, boolean apply)
	{
		mPenThickIdx = value;
		Logger.d(TAG, "mPenThick="+mPenThickIdx);
		mCPMM.selectSubPenThick(value, apply);
		
		PowerPenPreference mPref = mPowerPen.getPreferences();
		mPref.putInt(mContext, "LATEST_PEN_THICK_IDX3", value);
		
		int mPenStrokeWidth = mPowerPen.nPen_line_thicks[mPenThickIdx];
		
		if(apply)
		{
			switch(mPenType)
			{
			case PowerPen.PEN_HIGHLIGHT: // highlight pen is three times thicker
				 mPenStrokeWidth = mPowerPen.nPen_line_thicks[mPenThickIdx] * PowerPen.HIGHLIGHTPEN_MAGNIFICATION_X3;
				break;
			}
			mDraw.setStrokeWidth(mPenStrokeWidth);
		}
	}

	/**
	 * Records the chosen index for the current pen, or for both pens when colors are shared, then
	 * applies the color. The picker index with apply opens the dialog and stores the picked color
	 * in slot 4, 5 or both; without apply it restores the last saved color from preferences.
	 */
	private void selectSubPenColor(int colorIdx, boolean apply)
	{
		if (mPowerPen.bKeep_highlight_color)
		{
			if (mPenType == PowerPen.PEN_HIGHLIGHT)
			{
				mHighlightColorIdx = colorIdx;
			}
			else
			{
				mPenColorIdx = colorIdx;
			}
		}
		else
		{
			mHighlightColorIdx = colorIdx;
			mPenColorIdx = colorIdx;
		}

		mCPMM.selectSubPenColor(colorIdx, apply);

		// index 4: custom color from the color picker
		if (colorIdx == 4)
		{
			if (apply)
			{
				ColorPickerDialog.getInstance(mContext).setOnSelectedColorListener(new OnSelectedColorListener() {
					@Override
					public void onSelectdColor(int color)
					{
						if (mPowerPen.bKeep_highlight_color)
						{
							if (mPenType == PowerPen.PEN_HIGHLIGHT)
							{
								mDraw.setHighlightColor(color);
								mPowerPen.nPen_color[5] = color;
							}
							else
							{
								mDraw.setPenColor(color);
								mPowerPen.nPen_color[4] = color;
							}
						}
						else
						{
							mDraw.setPenColor(color);

							mPowerPen.nPen_color[4] = color;
							mPowerPen.nPen_color[5] = color;
						}
						ColorPickerDialog.getInstance(mContext).dismiss();
					}
				});
				ColorPickerDialog.getInstance(mContext).show();
			}
			else
			{
				PowerPenPreference mPref = mPowerPen.getPreferences();

				if (mPowerPen.bKeep_highlight_color)
				{
					if (mPenType == PowerPen.PEN_HIGHLIGHT)
					{
						mDraw.setHighlightColor(mPref.getInt(mContext, "LATEST_HPEN_COLOR" ,Color.YELLOW));
					}
					else
					{
						mDraw.setPenColor(mPref.getInt(mContext, "LATEST_NPEN_COLOR" ,Color.BLUE));
					}
				}
				else
				{
					mDraw.setPenColor(mPref.getInt(mContext, "LATEST_NPEN_COLOR", Color.BLUE));
				}
			}
		}
		else
		{
			if (mPenType == PowerPen.PEN_HIGHLIGHT)
			{
				if (mHighlightColorIdx != 4)
				{
					mDraw.setHighlightColor(mPowerPen.nPen_color[mHighlightColorIdx]);
				}
			}
			else
			{
				if (mPenColorIdx != 4)
				{
					mDraw.setPenColor(mPowerPen.nPen_color[mPenColorIdx]);
				}
			}
		}
	}

	/**
	 * Reapplies the remembered figure type, so the figure tool resumes with the last shape.
	 */
	private void selectMainFigure()
	{
		selectSubFigure(mFigureType);
	}

	private void selectSubFigure(int value)
	{
		mFigureType = value;
		mDraw.setDrawType(PowerPen.DRAW_FIGURE[mFigureType]);

		mCPMM.selectSubFigure(value);
	}
	
	/**
	 * Entering the eraser tool always selects ERASER_TYPE[3] and marks entry 3 in the panel.
	 */
	private void selectMainEraser()
	{
		mEraserType = 3;
		
		mDraw.setDrawType(PowerPen.ERASER_TYPE[mEraserType]);
		if (mEraserType == 5) {
			mDraw.clearDraw();
		}

		mCPMM.selectSubEraser(mEraserType);
	}
	
	/**
	 * Index 5 clears the page and then returns to the current pen, because a whole-page erase has
	 * nothing left to erase afterwards.
	 */
	private void selectSubEraser(int value)
	{
		mEraserType = value; 
		Logger.d(TAG, "mEraserType="+mEraserType);
		mCPMM.selectSubEraser(value);

		mDraw.setDrawType(PowerPen.ERASER_TYPE[mEraserType]);
		// index 5 erases the whole page
		if(mEraserType == 5)
		{
			mDraw.clearDraw();
			
			selectMainPen(mPenType);
		}
	}
	
	private void selectMainSelect()
	{
		mDraw.setDrawType(PowerPen.SELECTION);
		mCPMM.selectMainSelect();
	}

	/**
	 * When the control panel is on the right (moveControlPanelMain sets the left flag) and the
	 * board is docked right, the board is re-docked to the left before it is shown.
	 */
	private void selectMainScreenBoard()
	{
		if(mScreenBoard.getVisibility() == View.GONE)
		{
			if(mScreenBoard.getLocation() == ScreenBoard.RIGHT && mScreenBoard.isLeft())
			{
				mScreenBoard.setLocation(ScreenBoard.LEFT);
				initLayoutScreenBoard(mScreenBoard.getLocation());
			}
			mScreenBoard.setVisibility(View.VISIBLE);
			mCPMM.selectMainScreenBoard(true);
		}
		else
		{
			mScreenBoard.setVisibility(View.GONE);
			mCPMM.selectMainScreenBoard(false);
		}
	}
	
	/**
	 * Entry position p becomes id p + 701, and any id outside the listed cases throws
	 * RuntimeException; nBg_board is indexed with id - 701, which is p again. Color entries store
	 * the current page and start a blank one; image and picker entries skip that here. The picker
	 * starts its new page in its callback, and the gallery result starts one in onActivityResult2.
	 */
	private void selectSubBGBoard(int value)
	{
		final PowerPenPreference ppp = PowerPenPreference.getInstance();
		
		value = value + 700 + 1;
		switch(value)
		{
		case PowerPen.SUB_FUNC_SCREEN_COLOR_BLACK:
		case PowerPen.SUB_FUNC_SCREEN_COLOR_BLUE:
		case PowerPen.SUB_FUNC_SCREEN_COLOR_GREEN:
		case PowerPen.SUB_FUNC_SCREEN_COLOR_ORANGE:
		case PowerPen.SUB_FUNC_SCREEN_COLOR_WHITE:
		case PowerPen.SUB_FUNC_SCREEN_COLOR_LATEST: // latest background color
			mDraw.replacePage(mDraw.getCurrentPage());
			mDraw.addPage();
			mDraw.getInkCanvasView().isInitColor = true;
			mDraw.clearDraw();
			break;
		case PowerPen.SUB_FUNC_SCREEN_IMAGE: // background image
		case PowerPen.SUB_FUNC_SCREEN_COLOR_RAINBOW: // background color picker
			break;
		default:
			throw new RuntimeException("Not Implementationed!");
		}
		
		
		if(value == PowerPen.SUB_FUNC_SCREEN_COLOR_LATEST)
        {
			mDraw.setBgColor(mPowerPen.nLatest_background_color);
        }
		else if(value == PowerPen.SUB_FUNC_SCREEN_IMAGE)
        {
			mDraw.setBgImage((String)mPowerPen.nBg_board[value - 700 - 1]);
        }
		else if(value == PowerPen.SUB_FUNC_SCREEN_COLOR_RAINBOW)
        {
			ColorPickerDialog.getInstance(mContext).setOnSelectedColorListener(new OnSelectedColorListener() {
				@Override
				public void onSelectdColor(int color)
				{
					mDraw.savePageAndInit();
					mDraw.addPage();

					mDraw.setBgColor(color);
					
					mPowerPen.nLatest_background_color = color;
					
					ppp.putInt(mContext, "LATEST_BACKGROUND_COLOR" ,mPowerPen.nLatest_background_color);
					
					selectMainPen(mPenType);
					
					ColorPickerDialog.getInstance(mContext).dismiss();
				}
			});
			ColorPickerDialog.getInstance(mContext).show();
        }
        else
        {
        	mPowerPen.nLatest_background_color = (Integer)mPowerPen.nBg_board[value - 700 - 1];
			
			ppp.putInt(mContext, "LATEST_BACKGROUND_COLOR" ,mPowerPen.nLatest_background_color);

			mDraw.setBgColor(mPowerPen.nLatest_background_color);
        }
		
		// The pen is reselected after the background change, so color and thickness are applied to
		// the new page's canvas.
		selectMainPen(mPenType);
		
		if(value == PowerPen.SUB_FUNC_SCREEN_IMAGE)
		{
			Utils.actionIntentImage((Activity) mContext, PowerPen.SUB_FUNC_SCREEN_IMAGE);
		}
	}
	
	/**
	 * Opens the camera preview only when the device reports camera hardware, and the panel
	 * selection reflects whether it opened.
	 */
	private void selectMainCamera()
	{
		boolean bRet = false;

		if(PowerCamera.checkCameraHardware(mContext))
		{
			mCameraPreview.show();
			mCameraPreview.setVisibility(View.VISIBLE);
			bRet = true;
		}
		else
		{
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_camera_device), Toast.LENGTH_SHORT).show();
		}
		
		mCPMM.selectMainCamera(bRet);
	}

	private void showSubFunction(int mainFunc)
	{
		mCPMM.showSubFunction(mainFunc);
	}

	public void showPenUndoRedo(int value)
	{
		mCPMM.showPenUndoRedo(value);
	}

	/**
	 * Does nothing when the panel is already at the requested position. Right placement centers it
	 * vertically on the right edge and sets the screen board's left flag; any other value places
	 * it at the bottom center and clears the flag.
	 */
	private void moveControlPanelMain(int position)
	{
        if(mCPMM.getControlPanelMainPosition() != position)
        {
        	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCPMM.getLayoutParams();  
        	switch(position){
	        case PowerPen.CONTROL_PANEL_POSITION_RIGHT :
        		mScreenBoard.setLeft(true);
	        	params.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);  	
	    		break;
	        default :
        		mScreenBoard.setLeft(false);
	        	params.gravity = (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ); 
	    		break;
        	}
    		mCPMM.setLayoutParams(params);  
        	mCPMM.moveControlPanelMain(position);
        }
    }

	/**
	 * When the crop box is visible, switches to the selection tool and makes sure the unselect
	 * listener exists. A NullPointerException, for example after onDestroy cleared the fields,
	 * ends the check with whatever retVal holds, which is false when mCropView itself is null.
	 */
	public boolean isCropViewVisibleAndDoAutoSet() {
		boolean retVal = false;
		try{
			retVal = mCropView.getVisibility() == View.VISIBLE;
			if(retVal){
				selectMainSelect();
				if(mCPMM.getSelectedFalsedListener() == null)
				{
					mCPMM.setSelectedFalsedListener(new SelectedFalsedListener() {
						@Override
						public void unSelected() {
							if(mCropView.getVisibility() == View.VISIBLE)
							{
								mCropView.setVisibility(View.GONE);
								mDraw.unSelected();
							}
						}
					});
				}
			}
		}catch(NullPointerException ex){
			//Do nothing
		}
		return retVal;
	}

	/**
	 * Public entry for the host to persist the page being edited, delegated to mDraw.
	 */
	public void saveCurrentPage() {
		mDraw.saveCurrentPage();
	}

	public int getPenType() { return mPenType; }
}
