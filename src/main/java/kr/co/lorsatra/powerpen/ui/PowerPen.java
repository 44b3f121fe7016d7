/*
 * Serves as the process-wide Application object: the constructor stores itself in the static
 * instance, and the public fields and integer codes that the rest of the app shares are reached
 * through that handle. onCreate must keep its order, taking the context and the preference helper
 * first, then loading the install flag and saved settings, then building the pen-color and
 * screen-board tables from resources. Activity results are forwarded into onActivityResult, which
 * picks a path string for each request code and passes it through returnResult to the single
 * static listener; the data reaches the listener only on RESULT_OK. The remaining helpers cover
 * update scheduling, MD5 checksums and files kept in the BASIC_PATH folder on external storage.
 */
package kr.co.lorsatra.powerpen.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import lorsatra.cert.Natives;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.lorsatra.oem.OEM_00;
import kr.co.lorsatra.oem.OEMpowerpen_v99;
import kr.co.lorsatra.powerpen.data.PowerPenPreference;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

public class PowerPen extends Application {

	private static final String					TAG							= "PowerPen";

	public static final boolean					UPDATE_AUTO					= true;
	public static final boolean					UPDATE_MANUAL				= false;

	public static final boolean					DOWLNOAD_LOCTION1			= false;

	public static final boolean					SKIP_CERT					= false;
	public static final boolean					SKIP_UPDATE					= false;

	public static final boolean					DEBUG						= true;
	public static final boolean					TEST_MODE					= false;

	public static final String					REQUEST_CODE				= "linker_request_code";

	public static final String					SELECT						= "linker_select";
	public static final String					SELECT_SETTINGS				= "select_settings";
	public static final String					BDF							= "bdf";

	/**
	 * Assigned by the constructor, so it points at whichever PowerPen was built last. getInstance
	 * creates an object only while this is null, and such an object has not run onCreate, so its
	 * context, preferences and tables stay unset.
	 */
	public static PowerPen						instance;

	private Context								mContext;

	private PowerPenPreference					preferences;

	/**
	 * Drops only the static handle. The fields of this object are left as they are, and nothing
	 * else is released.
	 */
	public void distory() {

		if(instance != null) {

			instance = null;

		}

	}

	/**
	 * Normally returns the framework's own Application object, because its constructor already
	 * filled the handle. A new one is built only after the handle has been cleared.
	 */
	public static PowerPen getInstance() {

		if(instance == null) {

			instance = new PowerPen();

		}

		return instance;

	}

	/**
	 * Holds only the codes CONTROL_PANEL_POSITION_BOTTOM (0) and CONTROL_PANEL_POSITION_RIGHT (1);
	 * the TOP and LEFT codes are not in it.
	 */
	public int[]								CONTROL_PANEL_POSITION		= { 0, 1 };
	/**
	 * Current panel position code. onCreate sets it to CONTROL_PANEL_POSITION_RIGHT, and
	 * get/setControlPanelMode read and replace it without a range check.
	 */
	public int									mControlPanel_Mode;

	public static final int						CONTROL_PANEL_POSITION_INIT	= -1;

	// 메뉴얼 모드
	public static final int						MODE_INIT					= 0;
	public static final int						MODE_WINDOW					= 1;
	public static final int						MODE_WRITING				= 2;
	public static final int						MODE_PT						= 3;
	public static final int						MODE_WRITING_ADD			= 4;
	public static final int						MODE_WINDOW_SELECTE			= 5;

	public static final int						MODE_SCREENBOARD			= 9;
	public static final int						MODE_POPUP_VIEW				= 10;
	public static final int						MODE_CROP_VIEW				= 11;

	public static final int						UNDO_REDO_INIT				= 0;

	public static final int						NONE						= 0;
	public static final int						UNDO_ONLY					= 1;
	public static final int						UNDO_REDO					= 2;
	public static final int						REDO_ONLY					= 3;

	public static final int						ACTION_UNDO					= 0;
	public static final int						ACTION_REDO					= 1;

	public static final int						UNDO_GONE					= 12;
	public static final int						UNDO_VIEW					= 11;	// Undo만 보여준다
	public static final int						REDO_GONE					= 14;
	public static final int						REDO_VIEW					= 13;

	public static final int						BACKGROUND					= 0;
	public static final int						DEVICE_IMAGE				= 3;
	public static final int						DEVICE_MOVIE				= 4;

	public static String						BUILD_NO					= "190208194";
	public static String						POWERPEN_NAME				= "PowerPen2013";
	public static String						POWERPEN_PRODUCT_VER		= "2014";

	public static String						BUILD_APP_NAME				= "powerandroid";
	public static String						BASIC_PATH					= "/PowerPen";
	/**
	 * Evaluated when this declaration runs, which is ahead of the static block, so the later
	 * reassignment of BASIC_PATH does not reach it.
	 */
	public static final String					BDF_PATH					= BASIC_PATH
			+ "/Board Data File";

	/**
	 * Static initializers run in source order, so this object already exists when the static block
	 * below reads the OEM values from it.
	 */
	public static OEM_00						mOemInfo					= new OEMpowerpen_v99();

	// OEM values replace the defaults above; BDF_PATH keeps the default base path
	static {
		POWERPEN_NAME = mOemInfo.getOemInfo02();
		POWERPEN_PRODUCT_VER = mOemInfo.getOemInfo12();
		BUILD_APP_NAME = mOemInfo.getOemInfo10();
		BASIC_PATH = mOemInfo.getOemInfo05();
	}

	public String								sSerial_number;

	/**
	 * Asset names that copyHelpDoc and deleteHelpDoc both walk. Entry 0 is replaced by the OEM
	 * manual name whenever getOemInfo07 returns a non-empty string.
	 */
	public static final String[]				DOC_HELP					= { "Android_Quick_Manual_kor.pdf",
			"Android_Quick_Manual_eng.pdf", "whiteboard_line.jpg", "blackboard.jpg", "blackboard_line.jpg",
			"english_notes.jpg", "graph_paper.jpg", "manuscript.jpg", "music_notes.jpg", "stationery01.jpg",
			"stationery02.jpg", "stationery03.jpg", "stationery04.jpg", "whiteboard.jpg" };

	public static final String					STR_FORMAT_PPT				= "ppt";
	public static final String					STR_FORMAT_PDF				= "pdf";

	/**
	 * checkFormat matches these extension lists without regard to case.
	 */
	public static final String[]				STR_FORMATS_DOCS			= { STR_FORMAT_PPT, STR_FORMAT_PDF };
	public static final String[]				STR_FORMATS_IMAGE			= { "jpg", "jpeg", "png", "gif", "bmp" };
	public static final String[]				STR_FORMATS_VIDEO			= { "3gp", "mp4", "avi" };

	public static final int						FIGURE_START				= 11;
	public static final int						FIGURE_POLYGON				= 51;
	public static final int						FIGURE_DIAGRAM_REVISION		= 61;

	public static final int						FIGURE_RECTANGLE			= 21;

	public static final int						LINE_FREE					= 11;
	public static final int						LINE_HORIZONTAL				= 12;
	public static final int						LINE_VERTICAL				= 13;
	public static final int						LINE_STRAIT					= 14;
	public static final int						LINE_WAVE					= 15;

	public static final int						FIGURE_CIRCLE				= 31;
	public static final int						FIGURE_TRIANGLE_EQUILATERA	= 41;
	public static final int						FIGURE_TRIANGLE_RIGHTANGLE	= 42;

	/**
	 * LINE_FREE shares the value 11 with FIGURE_START, so this list begins at the first figure
	 * code and then mixes line and shape codes in menu order.
	 */
	public static final int[]					DRAW_FIGURE					= { LINE_FREE, FIGURE_RECTANGLE,
			FIGURE_CIRCLE, LINE_HORIZONTAL, LINE_VERTICAL, LINE_STRAIT, LINE_WAVE, FIGURE_TRIANGLE_EQUILATERA,
			FIGURE_TRIANGLE_RIGHTANGLE, FIGURE_POLYGON, FIGURE_DIAGRAM_REVISION };

	public static final int						FILE_MANAGER_SELECT_FILE	= 1;
	public static final int						FILE_MANAGER_SELECT_FOLDER	= 2;

	/**
	 * ERASER_START equals ERASER_NORMAL_1 (81), and ERASER_TYPE below runs through 81 to 86 in
	 * order.
	 */
	public static final int						ERASER_START				= 81;
	public static final int						ERASER_NORMAL_1				= 81;

	public static final int						ERASER_NORMAL_2				= 82;
	public static final int						ERASER_NORMAL_3				= 83;

	public static final int						ERASER_STROKE				= 84;

	public static final int						ERASER_CERTAIN_AREA			= 85;
	public static final int						ERASER_WHOLE_AREA			= 86;

	public static final int[]					ERASER_TYPE					= { ERASER_NORMAL_1, ERASER_NORMAL_2,
			ERASER_NORMAL_3, ERASER_STROKE, ERASER_CERTAIN_AREA, ERASER_WHOLE_AREA };

	public static final int						SELECTION					= 90;

	public static final int						SETTINGS					= 99;
	public static final int						SETTINGS_USER_ACCOUNT		= 3;

	/**
	 * Base request code for setting a screen-board background. onActivityResult adds a
	 * SCREEN_BOARD_* index (0–6) to it, giving the codes 4010 to 4016.
	 */
	public static final int						SIDE_SCREEN_BOARD_SET_BG	= 4010;

	public static final int						SUB_FUNC_DOC_DOC_VIEWER		= 103;
	public static final int						SUB_FUNC_DOC_IMAGE_VIEWER	= 104;
	public static final int						SUB_FUNC_DOC_MOVIE_VIEWER	= 105;

	public static final int						CONTROL_PANEL_POSITION_BOTTOM	= 0;
	public static final int						CONTROL_PANEL_POSITION_RIGHT	= 1;
	public static final int						CONTROL_PANEL_POSITION_TOP		= 2;
	public static final int						CONTROL_PANEL_POSITION_LEFT	= 3;

	// 메인 메뉴
	public static final int						MAIN_FUNC_NONE				= 0;

	public static final int						MAIN_FUNC_DOC				= 100;

	public static final int						MAIN_FUNC_REGULAR_PEN		= 200;

	public static final int						MAIN_FUNC_HIGHLIGHT_PEN		= 300;

	public static final int						MAIN_FUNC_FIGURE			= 400;

	public static final int						MAIN_FUNC_ERASER			= 500;

	public static final int						MAIN_FUNC_SELECT			= 600;

	public static final int						MAIN_FUNC_BG_BOARD			= 800;
	public static final int						MAIN_FUNC_SCREEN_BOARD		= 700;

	public static final int						MAIN_FUNC_CAMERA			= 900;

	public static final int						MAIN_FUNC_FUNC_DETAILS		= 1000;
	public static final int						MAIN_FUNC_CENTER			= 2000;

	/**
	 * Shares the value 2000 with MAIN_FUNC_CENTER, so the two cannot be told apart as switch
	 * cases.
	 */
	public static final int						MAIN_FUNC_CENTER_PAGE_NONE	= 2000;
	public static final int						MAIN_FUNC_CENTER_PAGE_PRV	= 2001;
	public static final int						MAIN_FUNC_CENTER_PAGE_NEXT	= 2002;
	public static final int						MAIN_FUNC_CENTER_PAGE_LIST	= 2003;

	public static final int						MAIN_FUNC_CENTER_PAGE_OPEN	= 2004;
	public static final int						MAIN_FUNC_CENTER_PAGE_CLOSE	= 2005;
	public static final int						MAIN_FUNC_CENTER_ANDROID_MODE	= 2006;
	public static final int						MAIN_FUNC_CENTER_MOVE_BOTTOM	= 2007;
	public static final int						MAIN_FUNC_CENTER_MOVE_RIGHT	= 2008;
	public static final int						MAIN_FUNC_CENTER_EXIT		= 2009;

	public static final int						MAIN_FUNC_MAKE_IMAGES_PROCESS	= 5000;
	public static final int						MAIN_FUNC_MAKE_IMAGES_PROCESS_PRE = 5001;
	public static final int						MAIN_FUNC_MAKE_IMAGE_PROCESS_PRE = 5002;
	public static final int						MAIN_FUNC_MAKE_IMAGE_PROCESS = 5003;

	public static final int						SUB_FUNC_DOC_EXT_DOC		= 101;
	public static final int						SUB_FUNC_DOC_OPEN_PPT		= 102;
	public static final int						SUB_FUNC_DOC_SAVE_PAGE_JPG	= 106;
	public static final int						SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG	= 107;
	public static final int						SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG_PRE = 109;
	public static final int						SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG_PROCESS = 110;
	public static final int						SUB_FUNC_DOC_SEND_KAKAO		= 108;

	public static final int						SUB_FUNC_REGULAR_PEN_THICKNESS_1	= 201;
	public static final int						SUB_FUNC_REGULAR_PEN_THICKNESS_2	= 202;
	public static final int						SUB_FUNC_REGULAR_PEN_THICKNESS_3	= 203;
	public static final int						SUB_FUNC_REGULAR_PEN_THICKNESS_4	= 204;
	public static final int						SUB_FUNC_REGULAR_PEN_THICKNESS_5	= 205;
	public static final int						SUB_FUNC_REGULAR_PEN_COLOR_WHITE	= 206;
	public static final int						SUB_FUNC_REGULAR_PEN_COLOR_BLACK	= 207;
	public static final int						SUB_FUNC_REGULAR_PEN_COLOR_RED	= 208;
	public static final int						SUB_FUNC_REGULAR_PEN_COLOR_BLUE	= 209;
	public static final int						SUB_FUNC_REGULAR_PEN_COLOR_RAINBOW	= 210;
	public static final int						SUB_FUNC_REGULAR_PEN_UNDO	= 211;
	public static final int						SUB_FUNC_REGULAR_PEN_REDO	= 212;

	public static final int						SUB_FUNC_FIGURE_LINE_FREE	= 401;
	public static final int						SUB_FUNC_FIGURE_LINE_REGULAR	= 402;
	public static final int						SUB_FUNC_FIGURE_LINE_CIRCLE	= 403;
	public static final int						SUB_FUNC_FIGURE_LINE_HORIZON	= 404;
	public static final int						SUB_FUNC_FIGURE_LINE_VERTICAL	= 405;
	public static final int						SUB_FUNC_FIGURE_LINE_STRAIT	= 406;
	public static final int						SUB_FUNC_FIGURE_LINE_WAVE	= 407;
	public static final int						SUB_FUNC_FIGURE_LINE_EQUILATRA_TRIANGLE	= 408;
	public static final int						SUB_FUNC_FIGURE_LINE_RIGHTANGLE_TRIANGLE	= 409;
	public static final int						SUB_FUNC_FIGURE_LINE_POLYGON	= 410;
	public static final int						SUB_FUNC_FIGURE_LINE_DIAGRAM_REVISION	= 411;

	public static final int						SUB_FUNC_ERASER_PART_001	= 501;
	public static final int						SUB_FUNC_ERASER_PART_002	= 502;
	public static final int						SUB_FUNC_ERASER_PART_003	= 503;
	public static final int						SUB_FUNC_ERASER_STROKE		= 504;
	public static final int						SUB_FUNC_ERASER_CERTAIN_AREA	= 505;
	public static final int						SUB_FUNC_ERASER_WHOLE_AREA	= 506;

	public static final int						SUB_FUNC_SCREEN_COLOR_BLACK	= 701;
	public static final int						SUB_FUNC_SCREEN_COLOR_BLUE	= 702;
	public static final int						SUB_FUNC_SCREEN_COLOR_GREEN	= 703;
	public static final int						SUB_FUNC_SCREEN_COLOR_ORANGE	= 704;
	public static final int						SUB_FUNC_SCREEN_COLOR_WHITE	= 705;
	public static final int						SUB_FUNC_SCREEN_IMAGE		= 706;
	public static final int						SUB_FUNC_SCREEN_COLOR_RAINBOW	= 707;
	public static final int						SUB_FUNC_SCREEN_COLOR_LATEST	= 708;

	public static final int						SUB_FUNC_DETAIL_SPOT_LIGHT	= 1003;
	public static final int						SUB_FUNC_DETAIL_SCREEN_BLOCK	= 1004;
	public static final int						SUB_FUNC_DETAIL_HELP		= 1005;
	public static final int						SUB_FUNC_DETAIL_CONFIGURE	= 1006;

	public static final int						SUB_FUNC_CAMERA_CAPTURE		= 902;
	public static final int						SUB_FUNC_CAMERA_CANCEL		= 903;

	public static final int						MAIN_PROGRESS_HIDE			= 3000;

	// 스크린 보드
	public static final int						SCREEN_BOARD				= 4000;

	/**
	 * These indices address slots of nBg_board, and SCREEN_BOARD_BG_COUNT (7) must stay one more
	 * than the highest index, 6.
	 */
	public static final int						SCREEN_BOARD_COLOR_BLACK	= 0;
	public static final int						SCREEN_BOARD_COLOR_BLUE		= 1;
	public static final int						SCREEN_BOARD_COLOR_GREEN	= 2;
	public static final int						SCREEN_BOARD_COLOR_ORANGE	= 3;
	public static final int						SCREEN_BOARD_COLOR_WHITE	= 4;
	public static final int						SCREEN_BOARD_IMAGE			= 5;
	public static final int						SCREEN_BOARD_COLOR_RAINBOW	= 6;

	public static final int						SCREEN_BOARD_BG_COUNT		= 7;

	/**
	 * Seven tab colors, one for each SCREEN_BOARD_* index 0–6.
	 */
	public static final int[]					SCREENBOARD_TOOLS_BG		= { R.color.screenboard_tab1,
			R.color.screenboard_tab2, R.color.screenboard_tab3, R.color.screenboard_tab4, R.color.screenboard_tab5,
			R.color.screenboard_tab6, R.color.screenboard_tab7 };

	// default
	public static final boolean					SET_AUTO_UPDATE_DEF			= true;
	public static final int						ERASER_SIZE_DEF				= 30;
	public static final int						HIGHLIGHTPEN_MAGNIFICATION_X3	= 3;
	public static final int						BASIC_PROGRAM_SORT_DEF		= 0;
	public static final boolean					KEEP_HIGHLIGHT_COLOR_DEF	= true;
	public static final boolean					HIDDEN_CURSOR_DEF			= false;
	public static final boolean					SCREEN_BOARD_DELETE_DATA_DEF	= true;
	/**
	 * Opaque ARGB colors: the highlight pen defaults to 0xffffff00 (yellow), the regular pen to
	 * 0xff0000ff (blue), and the background below to 0xffffffff (white).
	 */
	public static final int						LATEST_HPEN_COLOR_DEF		= 0xffffff00;
	public static final int						LATEST_NPEN_COLOR_DEF		= 0xff0000ff;
	public static final int						LATEST_PEN_THICK_IDX3_DEF	= 3;
	public static final int						LATEST_BACKGROUND_COLOR_DEF	= 0xffffffff;
	public static final boolean					USE_STYLUS_DEF				= true;
	public static final boolean					USE_DRAW_FRAME_DEF			= true;
	/**
	 * Through getDueUpdateMoveDate, the default value 7 maps to ((7 % 7) + 1) * 7 = 7 days.
	 */
	public static final int						SET_AUTO_UPDATE_SELECT_DEF	= 7;

	// variable
	public boolean								bExeUpdate;
	public String								strNewesUpdateVer;
	public long									lSetUpdateDate;
	public long									lSetDueUpdateDate;
	public int									mSet_autoUpdateSelect;
	public boolean								bSet_autoUpdate;
	public boolean								bSet_autoUpdateSelectChange;
	public int									nEraser_size;
	/**
	 * initPenColor fills this array, indexed by the PEN_COLOR_* constants 0–5.
	 */
	public int									nPen_color[];
	public int									nBasic_program_sort;
	public boolean								bKeep_highlight_color;
	public boolean								bHidden_cursor;
	public boolean								bScreenboard_deleteData;
	public int									nLatest_hpen_color;
	public int									nLatest_npen_color;
	public int									nLatest_pen_thick_idx3;
	public int									nLatest_background_color;
	public boolean								bUse_stylus;
	public boolean								bUse_draw_frame;
	public boolean								bInstalled;
	public boolean								bConfirmAuth;
	public int									mAccountState;
	public float								scale						= 1.0F;

	public static final int						PEN_COLOR_WHITE				= 0;
	public static final int						PEN_COLOR_BLACK				= 1;
	public static final int						PEN_COLOR_RED				= 2;
	public static final int						PEN_COLOR_BLUE				= 3;
	public static final int						PEN_COLOR_RAINBOW_REGULAR	= 4;
	public static final int						PEN_COLOR_RAINBOW_HIGHLIGHT	= 5;

	public static final int						PEN_REGULAR					= 0;
	public static final int						PEN_HIGHLIGHT				= 1;
	public static final int						PEN_HIGHLIGHT_THICK			= 10;
	public static final int						PENTHICKNESS_3X				= 3;
	public static final int						PENTHICKNESS_5X				= 5;
	public static final int						PEN_LINE_THICK				= 5;
	public static final int						PEN_LINE_THICK_MIN			= 1;
	public static final int						PEN_LINE_THICK_MAX			= 99;
	public static final int						ERASER_SIZE_MAX				= 99;
	public static final int						ERASER_SIZE_MIN				= 1;
	public int[]								nPen_line_thicks;
	/**
	 * Five preset line thicknesses, ordered from thinnest to thickest.
	 */
	public static final int[]					PEN_LINE_THICK_DEF			= { 1, 3, 5, 7, 11 };

	public static final int						POPUP_PEN_THICK				= 5;
	public static final int						SCREENBOARD_PEN_THICK		= 5;

	public static final int						POPUP_PEN_THICK_STEP		= 1;
	public static final int						SCREENBOARD_PEN_THICK_STEP	= 1;
	public static final int						POPUP_DRAW_BG_COLOR			= R.color.white;
	public static final int						SCREENBOARD_DRAW_BG_COLOR	= R.color.white;

	public static final int						SCREENBOARD_PEN_COLOR		= R.color.darkblue;

	public static final int						SNS_KAKAO_SEND_IMAGE		= 70001;

	public static final int						NON_MARKET_APPS_ALLOWED		= 60001;

	// 카메라 영역 정보
	public int									cropview_w;
	public int									cropview_h;
	public int									cropview_x;
	public int									cropview_y;

	public static final int						ACCOUNT_NONE				= 0;
	public static final int						ACCOUNT_CONFIRM				= 1;
	public static final int						ACCOUNT_MENUAL				= 3;
	public static final int						ACCOUNT_TEST				= 4;
	public boolean								isStartServiceState;
	public static final int						ACCOUNT_CONFIRM_AUTH		= 1991;

	public boolean								doNotKillService;

	/**
	 * Typed as Object because the SCREEN_BOARD_IMAGE slot holds a String path while every other
	 * slot holds a boxed color int. getImageBoard casts that slot to String.
	 */
	public Object								nBg_board[];
	/**
	 * releaseResource writes element 0, so the array must already hold at least one element when
	 * it runs.
	 */
	public String								sScreen_board_bgs[];
	/**
	 * Holds the connection from the latest scanPhoto call; each call replaces it.
	 */
	private MediaScannerConnection				msConn;

	private Thread.UncaughtExceptionHandler		mUncaughtExceptionHandler;

	/**
	 * The framework constructs the Application before onCreate, so the static handle is set before
	 * any lifecycle callback runs.
	 */
	public PowerPen() {
		super();

		instance = this;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		Logger.d(TAG, "");
		// mContext and preferences must be set before loadInstalled and loadPreferences, because
		// both of those pass mContext to the preference helper.
		mContext = this;

		preferences = PowerPenPreference.getInstance();

		mControlPanel_Mode = CONTROL_PANEL_POSITION_RIGHT;

		loadInstalled();

		loadPreferences();

		// The color tables need getResources, which is first usable here and not in the
		// constructor.
		initPenColor();

		initScreenBoard();

	}

	@Override
	public void onTerminate() {

		Logger.d(TAG, "");
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Logger.d(TAG, "");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {

		Logger.d(TAG, "");
		super.onLowMemory();
	}

	public PowerPenPreference getPreferences() {

		return preferences;

	}

	protected boolean isPauseState = false;

	/**
	 * Clears the auth flag and sets the account state to ACCOUNT_NONE on every call, whatever the
	 * stored install flag says.
	 */
	public void loadInstalled() {
		bInstalled = preferences.getInstalled(mContext);
		bConfirmAuth = false;
		mAccountState = ACCOUNT_NONE;

		// On a first run the install flag reads false, and every default is written through
		// putAllDef before onCreate goes on to loadPreferences.
		if(!bInstalled) {

			// Default 1번 실행
			// Preference 값
			// Insatll 값
			preferences.putAllDef(mContext);

		}
	}

	/**
	 * Also reused by releaseResource, so settings can be reloaded at any time after onCreate.
	 */
	public void loadPreferences() {

		preferences.getAll(mContext);

	}

	/**
	 * 다음 업데이트 기준 날짜를 리턴한다.
	 */
	public int getDueUpdateMoveDate() {

		// Values below 7 are returned unchanged. From 7 upward they become whole weeks: 7 → 7, 8 →
		// 14, 13 → (6 + 1) * 7 = 49, and 14 wraps back to 7.
		int date = mSet_autoUpdateSelect;

		if(mSet_autoUpdateSelect >= 7) {

			date = ((mSet_autoUpdateSelect % 7) + 1) * 7;

		}
		return date;
	}

	/**
	 * 다음 업데이트 날짜를 리턴한다.
	 */
	public String getDueUpdateDate(int move) {

		// When no due date is stored (a value ≤ 0), the resource format is filled with an empty
		// string instead of a date.
		String getDate = "";

		if(lSetDueUpdateDate > 0) {

			getDate = Utils.getMoveDateString(lSetDueUpdateDate, move);
		}

		return String.format(getString(R.string.settings_update_due_date), getDate);

	}

	public void setInitByPref() {

		bExeUpdate = false;

		// This runs before the checks below, which read bSet_autoUpdate, mSet_autoUpdateSelect and
		// lSetDueUpdateDate.
		preferences.getUpdateDate(mContext);

		if(bSet_autoUpdate) {

			if(mSet_autoUpdateSelect == 0) {

				// 프로그램 시작시
				bExeUpdate = true;
				preferences.putExeUpdate(mContext, bExeUpdate);

			} else {

				// The stored due time is compared with the current epoch milliseconds, so a due
				// date that has passed marks an update. The flag is written back only when it
				// becomes true and is never written as false here.
				if(lSetDueUpdateDate <= (System.currentTimeMillis())) {

					// 실행시간이 맞으면
					bExeUpdate = true;
					preferences.putExeUpdate(mContext, bExeUpdate);
				}
			}
		}
	}

	/**
	 * Each call builds a fresh six-entry table. Both rainbow slots start as fixed colors: dark
	 * blue for the regular pen and palette yellow for the highlight pen.
	 */
	public void initPenColor() {

		if(nPen_color != null) {
			nPen_color = null;
		}

		nPen_color = new int[6];

		nPen_color[PEN_COLOR_WHITE] = getResources().getColor(R.color.white);
		nPen_color[PEN_COLOR_BLACK] = getResources().getColor(R.color.black);
		nPen_color[PEN_COLOR_RED] = getResources().getColor(R.color.red);
		nPen_color[PEN_COLOR_BLUE] = getResources().getColor(R.color.blue);
		nPen_color[PEN_COLOR_RAINBOW_REGULAR] = getResources().getColor(R.color.darkblue);
		nPen_color[PEN_COLOR_RAINBOW_HIGHLIGHT] = getResources().getColor(R.color.palette_yellow);
	}

	/**
	 * Rebuilds all seven background slots, which throws away any image path set earlier through
	 * setImageBoard.
	 */
	public void initScreenBoard() {

		nBg_board = new Object[SCREEN_BOARD_BG_COUNT];

		nBg_board[SCREEN_BOARD_COLOR_BLACK] = getResources().getColor(R.color.black);
		nBg_board[SCREEN_BOARD_COLOR_BLUE] = getResources().getColor(R.color.blue);
		nBg_board[SCREEN_BOARD_COLOR_GREEN] = getResources().getColor(R.color.green);
		nBg_board[SCREEN_BOARD_COLOR_ORANGE] = getResources().getColor(R.color.orange);
		nBg_board[SCREEN_BOARD_COLOR_WHITE] = getResources().getColor(R.color.white);
		// The image slot starts as an empty String rather than a color, so the cast in
		// getImageBoard holds from the start.
		nBg_board[SCREEN_BOARD_IMAGE] = "";
		nBg_board[SCREEN_BOARD_COLOR_RAINBOW] = getResources().getColor(R.color.darkblue);

	}

	/**
	 * Reloads the saved settings and then clears the values kept for the current session: the
	 * first board background, the auth flag and the newest update version.
	 */
	public void releaseResource() {

		loadPreferences();

		sScreen_board_bgs[0] = "";
		bConfirmAuth = false;

		strNewesUpdateVer = "";
	}

	public String getImageBoard() {
		return (String) nBg_board[SCREEN_BOARD_IMAGE];
	}

	/**
	 * Keep only Strings in this slot; anything else would make the cast in getImageBoard throw
	 * ClassCastException.
	 */
	public void setImageBoard(String path) {
		this.nBg_board[SCREEN_BOARD_IMAGE] = path;
	}

	/**
	 * 포멧을 리턴한다.
	 */
	public int checkFormat(String path) {

		// The checks run in this order: the extension tried as a path, the full path as a
		// directory, then ppt, pdf, the image list and the video list. An image or video match
		// returns at once, and anything unmatched stays FORMAT_NONE (0). For example, the
		// extension "PDF" gives FORMAT_PDF (20).
		int check = FORMAT_NONE;

		String format = Utils.getFormat(path);

		File f = new File(format);

		if(f.isDirectory()) {

			check = FORMAT_FOLDER;

		} else if(new File(path).isDirectory()) {

			check = FORMAT_FOLDER;

		} else if(format.equalsIgnoreCase(STR_FORMAT_PPT)) {

			check = FORMAT_PPT;

		} else if(format.equalsIgnoreCase(STR_FORMAT_PDF)) {

			check = FORMAT_PDF;

		} else {

			for (int i = 0; i < STR_FORMATS_IMAGE.length; i++) {

				if(format.equalsIgnoreCase(STR_FORMATS_IMAGE[i])) {

					return FORMAT_IMAGE;
				}

			}

			for (int i = 0; i < STR_FORMATS_VIDEO.length; i++) {

				if(format.equalsIgnoreCase(STR_FORMATS_VIDEO[i])) {

					return FORMAT_VIDEO;
				}

			}

		}

		return check;
	}

	public static final int	FORMAT_NONE		= 0;
	public static final int	FORMAT_PPT		= 11;
	public static final int	FORMAT_PDF		= 20;
	public static final int	FORMAT_IMAGE	= 30;
	public static final int	FORMAT_VIDEO	= 40;
	public static final int	FORMAT_FOLDER	= 50;

	public int getControlPanelMode() {
		return mControlPanel_Mode;
	}

	public void setControlPanelMode(int mode) {
		mControlPanel_Mode = mode;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
	 * context and not from an Activity. Any failure is logged and ignored.
	 */
	public void actionForegroundApp() {
		try {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
	}

	/**
	 * 언어를 가져와 리턴한다.
	 */
	public String getLanguage() {

		// 시스템의 언어 설정 값을 텍스트 형태로 가져옴

		String language = getResources().getConfiguration().locale.getLanguage();

		return language;
	}

	/**
	 * Only "ko" and "en" keep the system's own display name. Any other language, for example "ja",
	 * falls back to the settings_language_en string resource.
	 */
	public String getDisplayLanguage() {

		// 시스템의 언어 설정 값을 텍스트 형태로 가져옴

		String language = getResources().getConfiguration().locale.getLanguage();
		String display = getResources().getConfiguration().locale.getDisplayLanguage();

		if(!language.equals("ko") && !language.equals("en")) {

			display = getString(R.string.settings_language_en);
		}

		return display;
	}

	/**
	 * Only one listener is held at a time. setOnActivityResult replaces it, and passing null stops
	 * delivery.
	 */
	private static onActivityResult	mActivityResultListener;

	public interface onActivityResult {
		public void onActivityResult(int requestCode, int resultCode, String io_data);
	}

	/**
	 * Returns the stored listener as is, which is null when none is set.
	 */
	public static onActivityResult getActivityResultListener() {
		if(mActivityResultListener == null) {
			return null;
		}
		return mActivityResultListener;
	}

	public static void setOnActivityResult(onActivityResult listener) {

		mActivityResultListener = listener;

	}

	/**
	 * Application has no such callback, so this is a plain method that screens call to forward
	 * their results. Every branch ends in returnResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

		Logger.d(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode);

		String real = null;

		if(data != null) {
			Logger.d(TAG, "---> data.getData()=" + data.getData() + "\n real=" + real);
		}

		switch (requestCode) {

			// The polygon request never carries data, whatever its result code.
			case SUB_FUNC_FIGURE_LINE_POLYGON:
			returnResult(requestCode, resultCode, null);
			break;

			case SUB_FUNC_DOC_EXT_DOC: {

				// On RESULT_OK the returned Uri, as a string, becomes the listener's data; any
				// other result code passes null.
				if(resultCode == Activity.RESULT_OK) {

					String path = data.getData().toString();
					returnResult(requestCode, resultCode, path);

				} else {

					returnResult(requestCode, resultCode, null);

				}

			}
			break;

			// 문서 열기
			case SUB_FUNC_DOC_OPEN_PPT:
			case SUB_FUNC_DOC_DOC_VIEWER:
			case SUB_FUNC_DOC_SAVE_PAGE_JPG:
			case SUB_FUNC_DOC_SAVE_PAGE_TOTLA_JPG: {

				// These four request codes share the same handling as the external-document case
				// above.
				if(resultCode == Activity.RESULT_OK) {

					String path = data.getData().toString();
					returnResult(requestCode, resultCode, path);

				} else {

					returnResult(requestCode, resultCode, null);

				}

			}
			break;

			case SUB_FUNC_DOC_IMAGE_VIEWER:
			case SUB_FUNC_DOC_MOVIE_VIEWER:
			// These labels resolve to the constant codes 4010–4016. For example, 4010 +
			// SCREEN_BOARD_IMAGE (5) gives 4015.
			case (SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_COLOR_BLACK):
			case (SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_COLOR_BLUE):
			case (SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_COLOR_GREEN):
			case (SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_COLOR_ORANGE):
			case (SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_COLOR_WHITE):
			case (SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_IMAGE):
			case (SIDE_SCREEN_BOARD_SET_BG + SCREEN_BOARD_COLOR_RAINBOW):
			case SUB_FUNC_SCREEN_IMAGE: {

				// This group accepts a missing Intent or Uri and then reports null with the
				// original result code. returnResult therefore still signals RESULT_OK, only with
				// null data.
				if(resultCode == Activity.RESULT_OK) {

					if(data != null) {
						if(data.getData() != null) {

							String path = data.getData().toString();

							returnResult(requestCode, resultCode, path);
						} else {

							returnResult(requestCode, resultCode, null);
						}
					} else {

						returnResult(requestCode, resultCode, null);
					}

				} else {

					returnResult(requestCode, resultCode, null);

				}

			}
			break;

			// The image-sharing request and every code not listed above end here and always report
			// null data.
			case SUB_FUNC_DOC_SEND_KAKAO:
			default:
			returnResult(requestCode, resultCode, null);
			break;

		}

	}

	/**
	 * When a listener is set, it is called for every result. It receives the path only when
	 * resultCode is RESULT_OK; otherwise it gets null. With no listener the result is dropped
	 * after a log line.
	 */
	public void returnResult(int requestCode, int resultCode, String data) {

		boolean bResult = false;

		if(getActivityResultListener() != null) {

			if(resultCode == Activity.RESULT_OK) {

				Logger.d(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode);
				bResult = true;
			} else {
				Logger.d(TAG, "resultCode != Activity.RESULT_OK");
			}

			if(bResult) {

				getActivityResultListener().onActivityResult(requestCode, resultCode, data);

			} else {

				getActivityResultListener().onActivityResult(requestCode, resultCode, null);
			}

		} else {
			Logger.d(TAG, "mListener == null");
		}

	}

	/**
	 * Returns null when no MAC address is available. Otherwise the native library derives the GUID
	 * from the MAC string.
	 */
	public String getMachineGUID() {
		String strMGuid = null;

		String mac = Utils.getMacAddress(mContext);
		if(mac != null) {
			strMGuid = Natives.getInstance().getNativeMachineGUIDfromMAC(mac);
		}
		return strMGuid;
	}

	/**
	 * Used as a connectivity check: if no MAC address can be read, the user is told that Wi-Fi is
	 * not connected and is sent to the Wi-Fi settings.
	 */
	public void isCheckMacAddress() {

		String mac = Utils.getMacAddress(mContext);

		if(mac == null) {
			connectNetwork();
		}
	}

	public void connectNetwork() {

		Toast.makeText(mContext, mContext.getResources().getString(R.string.wifi_not_connect), Toast.LENGTH_LONG)
				.show();
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// mContext is the Application, so the intent needs FLAG_ACTIVITY_NEW_TASK to start an
		// activity.
		mContext.startActivity(intent);
	}

	public static String getCheckMD5(String encTarget) {

		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.e(TAG, "NoSuchAlgorithmException=" + e);
		}

		// getBytes uses the platform's default charset, so the digest depends on that encoding as
		// well as on the text.
		byte[] bytes = encTarget.getBytes();
		mdEnc.update(bytes, 0, bytes.length);
		// BigInteger with signum 1 reads the digest as a positive number, but toString(16) drops
		// leading zero digits. A digest starting with byte 0x0f gives only 31 hex characters.
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);

		// Pads back to the full 32 hex digits of a 128-bit digest; the 31-character case above
		// gains one "0".
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}

		return md5;
	}

	/**
	 * Returns null if MD5 is unavailable or the file cannot be opened. A read error is rethrown as
	 * RuntimeException, and the stream is closed in the finally block either way.
	 */
	public static String getCheckMD5_file(File updateFile) {

		String output = null;

		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return output;
		}

		final InputStream is;
		try {
			is = new FileInputStream(updateFile);
		} catch (FileNotFoundException e) {
			return output;
		}

		// The file is hashed in 8 KB chunks, so memory use does not grow with file size.
		final byte[] buffer = new byte[8192];
		int read;

		try {
			while ((read = is.read(buffer)) > 0) {

				digest.update(buffer, 0, read);
			}

			byte[] md5sum = digest.digest();
			final BigInteger bigInt = new BigInteger(1, md5sum);

			// "%32s" right-aligns the hex string in 32 columns, and replacing the spaces with '0'
			// gives the same zero padding as the loop in getCheckMD5.
			output = String.format("%32s", bigInt.toString(16)).replace(' ', '0');

		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {

			try {

				is.close();

			} catch (IOException e) {
				// Nothing to do here.
			}
		}

		return output;

	}

	/**
	 * listFiles returns null when the download folder is missing or cannot be read, so callers
	 * must check for null, as deleteApkFile does.
	 */
	public File[] getApkList() {

		File folder = new File(getDownloadPath());

		File[] list = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {

				// Only the file name is lowercased, so a match needs BUILD_APP_NAME in lower case.
				// A name like "<BUILD_APP_NAME>_2.APK" matches.
				return (filename.toLowerCase().startsWith(PowerPen.BUILD_APP_NAME) && filename.toLowerCase().endsWith(
						".apk"));
			}
		});

		return list;

	}

	/**
	 * The two parts are joined directly, so BASIC_PATH must carry its own leading separator, as
	 * the default "/PowerPen" does. After class setup it holds the OEM value.
	 */
	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + BASIC_PATH;
	}

	/**
	 * The result of each delete is ignored. An exception stops the loop, leaving the remaining
	 * files, and is only logged.
	 */
	public void deleteApkFile() {

		File[] list = getApkList();

		if((list != null) && (list.length > 0)) {

			try {

				Logger.d(TAG, "count=" + list.length);
				for (int i = 0; i < list.length; i++) {

					list[i].delete();
				}

			} catch (Exception e) {
				Logger.e(TAG, "Exception=" + e);
			}

		}

	}

	/**
	 * Copies each help asset into the BASIC_PATH folder, creating the folder first. A file that
	 * already exists is never overwritten, so a changed asset does not replace an older copy. A
	 * failure on one asset is logged, and the loop moves on to the next.
	 */
	public void copyHelpDoc() {
		String copyPath = Environment.getExternalStorageDirectory() + BASIC_PATH + "/";
		File outDir = new File(copyPath);
		outDir.mkdirs();

		for (int i = 0; i < DOC_HELP.length; i++) {

			String filename = DOC_HELP[i];

			// Entry 0 goes through the same OEM substitution in deleteHelpDoc, so both methods
			// work on the same file names.
			if(i == 0) {

				if(mOemInfo.getOemInfo07().length() != 0) {

					filename = mOemInfo.getOemInfo07();
				}
			}

			try {
				InputStream input = getAssets().open(filename);
				try {
					int size = input.available();

					byte[] buffer = new byte[size];

					File outfile = new File(outDir + "/" + filename);
					if(!outfile.exists()) {
						FileOutputStream fos = new FileOutputStream(outfile);
						try {
							// Copies in chunks until read returns -1 at the end of the asset.
							int c = input.read(buffer);
							while (c != -1) {

								fos.write(buffer, 0, c);
								c = input.read(buffer);
							}
						} finally {
							fos.close();
						}
					}
				} finally {
					// closed also when the file is already there, or a write fails
					input.close();
				}
			} catch (Exception e) {
				Logger.e(TAG, "Exception=" + e);
			}

		}
	}

	/**
	 * Removes exactly the set of files that copyHelpDoc writes, including the OEM manual name, and
	 * skips names that are not present.
	 */
	public void deleteHelpDoc() {
		String copyPath = Environment.getExternalStorageDirectory() + BASIC_PATH + "/";
		File outDir = new File(copyPath);
		outDir.mkdirs();

		for (int i = 0; i < DOC_HELP.length; i++) {

			String filename = DOC_HELP[i];

			if(i == 0) {

				if(mOemInfo.getOemInfo07().length() != 0) {

					filename = mOemInfo.getOemInfo07();
				}
			}

			try {

				File outfile = new File(outDir + "/" + filename);

				if(outfile.exists()) {

					outfile.delete();
				}

			} catch (Exception e) {
				Logger.e(TAG, "Exception=" + e);
			}

		}

	}

	/**
	 * Both callbacks reach their own call's connection (msConn is the latest one, which a next
	 * call replaces). The scan is requested only once connected, and the connection is dropped
	 * when the scan completes.
	 */
	public void scanPhoto(final String imageFileName) {

		try {
			// A local variable captured by the anonymous callback must be effectively final, yet
			// the connection is created after the callback object exists. The one-element array
			// lets the callback read the connection once it has been built.
			final MediaScannerConnection[] conn = new MediaScannerConnection[1];
			msConn = conn[0] = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {

				@Override
				public void onMediaScannerConnected() {
					conn[0].scanFile(imageFileName, null);
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					conn[0].disconnect();
				}
			});

			// connect returns at once; the scan request and the disconnect both happen later in
			// the callbacks above.
			msConn.connect();
		} catch (IllegalStateException exc) {
			Toast.makeText(mContext, exc.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only logs one of two messages, chosen by whether the external storage state equals
	 * MEDIA_MOUNTED; nothing is returned.
	 */
	public void getExtStorageMounted() {

		String msg = "";

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			msg = "외장 메모리 있음";
		} else {
			msg = "외장 메모리 없음";
		}

		Logger.d(TAG, " " + msg);
	}
}
