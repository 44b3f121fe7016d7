/*
 * Keeps the app's settings in one private SharedPreferences file named by PREFERENCES_NAME and
 * reaches it through a lazily created singleton. The key constants name each setting. putAllDef
 * writes defaults for most of them, and getAll reads them back into fields of the PowerPen
 * application object, with a fallback default for every key. Narrower methods handle the update
 * dates, the update-run flag, the install flag, the palette colors and the rainbow colors, while
 * the generic put and get methods work with any key. Every write opens its own editor and calls
 * commit, so each change is saved before the method returns.
 */
package kr.co.lorsatra.powerpen.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;

public class PowerPenPreference {
	
	
	public static final String HELP_OPENED_VALUE = "HELP_OPENED_VALUE";
	public static final int HELP_OPENED_VALUE_DEF = 0;
	
	/**
	 * The class has no instance fields, so every instance behaves the same; distory clears this
	 * reference and the next getInstance builds a new one.
	 */
	private static PowerPenPreference mInstance = null;
	
	public static PowerPenPreference getInstance() {
		if (mInstance == null) { 
			mInstance = new PowerPenPreference();
		}
		
		return mInstance;
	}
	
	private static final String TAG = "PowerPenPreference";
	
	/* Preferences 저장된 Data "KEY" */
	public static final String PREFERENCES_NAME = "PrefName";
	public static final String LATEST_BACKGROUND_COLOR = "LATEST_BACKGROUND_COLOR";
	public static final String LATEST_NPEN_COLOR = "LATEST_NPEN_COLOR";
	public static final String LATEST_HPEN_COLOR = "LATEST_HPEN_COLOR";
	public static final String LATEST_PEN_THICK_IDX3 = "LATEST_PEN_THICK_IDX3"; // 0 ~ 4

	
	/* POWERPEN - 설정 */ 
		/*설정/교시 프로그램*/
		public static final String KEEP_HIGHLIGHT_COLOR = "keep_highlight_color"; // 형광펜색 유지
		public static final String USE_DRAW_FRAME = "use_draw_frame"; // 영상프레임 사용
		public static final String BASIC_PROGRAM_SORT = "basic_program_sort";

		/*펜 굵기*/
		public static final String PEN_LINE_THICK_1 = "pen_line_thick_1";
		public static final String PEN_LINE_THICK_2 = "pen_line_thick_2";
		public static final String PEN_LINE_THICK_3 = "pen_line_thick_3";
		public static final String PEN_LINE_THICK_4 = "pen_line_thick_4";
		public static final String PEN_LINE_THICK_5 = "pen_line_thick_5";
		/**
		 * Order matters: index i pairs with PowerPen.PEN_LINE_THICK_DEF[i] in putAllDef and
		 * getAll, so reordering these keys changes which default each one gets.
		 */
		public static final String[] PEN_LINE_THICKS = new String[] 
			{PEN_LINE_THICK_1, PEN_LINE_THICK_2, PEN_LINE_THICK_3, PEN_LINE_THICK_4, PEN_LINE_THICK_5};
		
		/*지우개크기*/
		public static final String ERASER_SIZE = "eraser_size"; /* 지우개 싸이즈 */
		
		
		/*화이트보드*/
		public static final String SCREEN_BOARD_BG_1 = "screen_board_bg_1";
		public static final String SCREEN_BOARD_BG_2 = "screen_board_bg_2";
		public static final String SCREEN_BOARD_BG_3 = "screen_board_bg_3";
		public static final String SCREEN_BOARD_BG_4 = "screen_board_bg_4";
		public static final String SCREEN_BOARD_BG_5 = "screen_board_bg_5";
		public static final String SCREEN_BOARD_BG_6 = "screen_board_bg_6";
		public static final String SCREEN_BOARD_BG_7 = "screen_board_bg_7";
		/**
		 * Seven keys, copied by getAll into an array of PowerPen.SCREEN_BOARD_BG_COUNT slots, so
		 * that count must be at least 7.
		 */
		public static final String[] SCREEN_BOARD_BGS = new String[]
			{SCREEN_BOARD_BG_1, SCREEN_BOARD_BG_2, SCREEN_BOARD_BG_3, SCREEN_BOARD_BG_4, SCREEN_BOARD_BG_5, SCREEN_BOARD_BG_6, SCREEN_BOARD_BG_7};
	
	
		public static final String SCREEN_BOARD_DELETE_DATA = "screenboard_deleteData"; /* WhiteBoard 데이터 삭제 */
		
		public static final String SERIAL_NUMBER = "serial_number"; /* USB 시리얼 번호 */
		
	    /*펜커서 모양*/
		public static final String HIDDEN_CURSOR = "hidden_cursor";
		public static final String USE_STYLUS = "use_stylus";
		public static final String COLOR_PICKER_USER = "color_picker_user"; /* 팔레트창 사용자색상 */ 
		public static final String PEN_RAINBOW_RAINBOW_COLOR = "pen_rainbow_color";
		
		public static final String SET_AUTO_UPDATE = "set_auto_update"; /* powerpen 업데이트 경고창 보임-안보임 */
		public static final String SET_AUTO_UPDATE_SELECT = "set_auto_update_select"; /* powerpen 업데이트 경고창에서 체크박스에 따라 분기 수정되는 값 */
		public static final String SET_AUTO_UPDATE_SELECT_CHANGE = "set_auto_update_select_change";
		/**
		 * Both dates are millisecond timestamps, written together by putUpdateDate and putAllDef.
		 */
		public static final String SET_UPDATE_DATE = "set_update_date";
		public static final String SET_DUE_UPDATE_DATE = "set_due_update_date";
		public static final String EXE_UPDATE = "exe_update";
		
		/**
		 * Reads as false while absent, and is set true by putAllDef and putInstalled.
		 */
		public static final String INSTALLED = "installed"; /* powerpendb 최초 설치 여부 */

	
	/* 모든 Preference 값을 기본값으로 저장 */
	public void putAllDef(Context ctx) {
		// This overwrites the listed keys only. USE_STYLUS, the
		// LATEST_* colors, the palette colors and the rainbow colors keep any stored values, and
		// readers fall back to their own defaults for them.
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(HIDDEN_CURSOR, false);
        editor.putBoolean(KEEP_HIGHLIGHT_COLOR, true);
        editor.putBoolean(USE_DRAW_FRAME, true);
        editor.putInt(BASIC_PROGRAM_SORT, PowerPen.BASIC_PROGRAM_SORT_DEF);
		
        
        // Runs five times, so PowerPen.PEN_LINE_THICK_DEF needs at least five entries or the read
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < PEN_LINE_THICKS.length; i++) {
        	editor.putInt(PEN_LINE_THICKS[i], PowerPen.PEN_LINE_THICK_DEF[i]);
        }
		editor.putInt(ERASER_SIZE, PowerPen.ERASER_SIZE_DEF);
		
		// The empty string stored here is also getAll's fallback, so a reset background reads the
		// same as one that was never set.
		for (int i = 0; i < SCREEN_BOARD_BGS.length; i++) {
        	editor.putString(SCREEN_BOARD_BGS[i], "");
        }
		editor.putBoolean(SCREEN_BOARD_DELETE_DATA, true);
		
		editor.putString(SERIAL_NUMBER, "");
		
		editor.putBoolean(SET_AUTO_UPDATE, true);
		editor.putInt(SET_AUTO_UPDATE_SELECT, PowerPen.SET_AUTO_UPDATE_SELECT_DEF);
		editor.putBoolean(SET_AUTO_UPDATE_SELECT_CHANGE, false);
		
		// A single timestamp is taken for both keys, so right after a reset the update date and
		// the due date are equal, both the current time.
		long UPDATE_DATE_DEF = System.currentTimeMillis();
		editor.putLong(SET_UPDATE_DATE, UPDATE_DATE_DEF);
		editor.putLong(SET_DUE_UPDATE_DATE, UPDATE_DATE_DEF);
		
		
		editor.putBoolean(EXE_UPDATE, false);
		
		// Marks the install as done, so getInstalled returns true after any reset.
		editor.putBoolean(INSTALLED, true);

		// commit writes all queued keys at once and synchronously; its boolean result is ignored
		// here.
		editor.commit();		
	}

	public void getAll(Context ctx) {
		// The application object must be a PowerPen, or this cast throws ClassCastException.
		PowerPen mPowerPen = (PowerPen) ctx.getApplicationContext();
		
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		mPowerPen.bHidden_cursor = pref.getBoolean(HIDDEN_CURSOR, false);
		mPowerPen.bUse_stylus = pref.getBoolean(USE_STYLUS, true);

		mPowerPen.bKeep_highlight_color = pref.getBoolean(KEEP_HIGHLIGHT_COLOR, true);
		
		mPowerPen.nLatest_background_color = pref.getInt(LATEST_BACKGROUND_COLOR, Color.WHITE);
		mPowerPen.nLatest_npen_color = pref.getInt(LATEST_NPEN_COLOR, Color.BLUE);
		mPowerPen.nLatest_hpen_color = pref.getInt(LATEST_HPEN_COLOR, Color.YELLOW);
		mPowerPen.nLatest_pen_thick_idx3 = pref.getInt(LATEST_PEN_THICK_IDX3, PowerPen.LATEST_PEN_THICK_IDX3_DEF);
		
        mPowerPen.bUse_draw_frame = pref.getBoolean(USE_DRAW_FRAME, true);
        
        mPowerPen.nBasic_program_sort = pref.getInt(BASIC_PROGRAM_SORT, PowerPen.BASIC_PROGRAM_SORT_DEF);
        
        if (mPowerPen.nPen_line_thicks != null) mPowerPen.nPen_line_thicks = null;
        // A new array is made on each call, so a reference to the old array taken before this call
        // keeps the old values.
        mPowerPen.nPen_line_thicks = new int[PowerPen.PEN_LINE_THICK_DEF.length];
        	
        // Five keys are read into an array sized by PEN_LINE_THICK_DEF.length, which must be at
        // least 5.
        for (int i = 0; i < PEN_LINE_THICKS.length; i++) {
        	mPowerPen.nPen_line_thicks[i] = pref.getInt(PEN_LINE_THICKS[i], PowerPen.PEN_LINE_THICK_DEF[i]);
        }

    	mPowerPen.nEraser_size = pref.getInt(ERASER_SIZE, PowerPen.ERASER_SIZE_DEF);
    	
		if (mPowerPen.sScreen_board_bgs != null) mPowerPen.sScreen_board_bgs = null;
		// A new array is sized by SCREEN_BOARD_BG_COUNT and filled from seven keys; a missing key
		// gives an empty string, as putAllDef stores.
		mPowerPen.sScreen_board_bgs = new String[PowerPen.SCREEN_BOARD_BG_COUNT];
        for (int i = 0; i < SCREEN_BOARD_BGS.length; i++) {
        	mPowerPen.sScreen_board_bgs[i] = pref.getString(SCREEN_BOARD_BGS[i], "");
        }
    	mPowerPen.bScreenboard_deleteData = pref.getBoolean(SCREEN_BOARD_DELETE_DATA, true);
    	
    	mPowerPen.sSerial_number = pref.getString(SERIAL_NUMBER, "");
		
    	mPowerPen.bSet_autoUpdate = pref.getBoolean(SET_AUTO_UPDATE, true);
    	mPowerPen.mSet_autoUpdateSelect = pref.getInt(SET_AUTO_UPDATE_SELECT, PowerPen.SET_AUTO_UPDATE_SELECT_DEF);
    	mPowerPen.bSet_autoUpdateSelectChange = pref.getBoolean(SET_AUTO_UPDATE_SELECT_CHANGE, false);
    	// The fallback is the current time, so when the keys were never stored both dates look
    	// like an update made just now.
    	long UPDATE_DATE_DEF = System.currentTimeMillis();
    	mPowerPen.lSetUpdateDate = pref.getLong(SET_UPDATE_DATE, UPDATE_DATE_DEF);
    	mPowerPen.lSetDueUpdateDate = pref.getLong(SET_DUE_UPDATE_DATE, UPDATE_DATE_DEF);
    	
    	mPowerPen.bExeUpdate = pref.getBoolean(EXE_UPDATE, false);
	}
	
	
	/* powerpendb 최초설치 여부값을 가져온다  */
	public boolean getInstalled(Context ctx)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		// False when the key is absent, that is before putAllDef or putInstalled has run, or after
		// removeAll.
		return pref.getBoolean(INSTALLED, false);
	}
	
	/*업데이트 날짜 데이터를 저장한다.*/
	public void putUpdateDate(Context ctx, long date1, long date2)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		// date1 becomes the update date and date2 the due date; getUpdateDate reads them back into
		// lSetUpdateDate and lSetDueUpdateDate in that order.
		editor.putLong(SET_UPDATE_DATE, date1);
		editor.putLong(SET_DUE_UPDATE_DATE, date2);
		
		editor.commit();	
		
	}
	
	/*업데이트 테이터를 가져온다.*/
	public void getUpdateDate(Context ctx)  {
		PowerPen mPowerPen = (PowerPen) ctx.getApplicationContext();
		
		// The default is taken before reading, so absent keys both fall back to the same current
		// time, as in getAll.
		long UPDATE_DATE_DEF = System.currentTimeMillis();
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		
		mPowerPen.lSetUpdateDate = pref.getLong(SET_UPDATE_DATE, UPDATE_DATE_DEF);
    	mPowerPen.lSetDueUpdateDate = pref.getLong(SET_DUE_UPDATE_DATE, UPDATE_DATE_DEF);
		
	}
	
	/* 업데이트 파일 실행 여부 값을 저장한다. */
	public void putExeUpdate(Context ctx, boolean ExeUpdate)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		// getExeUpdate and getAll read this key with a fallback of false.
		editor.putBoolean(EXE_UPDATE, ExeUpdate);
		
		editor.commit();		
	}
	
	/* 업데이트 파일 실행 여부 값을 가져온다. */
	public boolean getExeUpdate(Context ctx)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		return pref.getBoolean(EXE_UPDATE, false);
	}
	
	/*Basic - 설정 - 팔레트창 */
	public void putColorPickerUser(Context ctx, List<Integer> col)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		int i;
		// Stores exactly nine entries under keys "color_picker_user0" to "color_picker_user8"; col
		// needs at least nine non-null items or get or unboxing throws, and items past the ninth
		// are ignored.
		for (i = 0; i < 9; i++) {
			editor.putInt(COLOR_PICKER_USER + i, col.get(i));
		}
		
		editor.commit();		
	}
	
	/*Basic - 설정 - 팔레트창 */
	public List<Integer> getColorPickerUser(Context ctx)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);

		List<Integer> value = new ArrayList<Integer>();
		
		// One resource color serves as the fallback for every slot, so with nothing stored all
		// nine entries are the same dark blue.
		int def = ctx.getResources().getColor(R.color.darkblue);
		for (int i = 0; i < 9; i++) {
			value.add(pref.getInt(COLOR_PICKER_USER + i, def));
		}
		
		return value;
	}
	
	/* 파워펜 - 설정 - 펜 색에서 "무지개" 사용자 설정 */
	public void putPenRainbowColor(Context ctx, int[] value)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		// 사용자 색상은 value[4], value[5] 두 개
		for (int i = 0; i < 2; i++) {
			// With i = 0 value[4] goes under "pen_rainbow_color0" and with i = 1 value[5] goes
			// under "pen_rainbow_color1", so value must have at least six elements.
			editor.putInt(PEN_RAINBOW_RAINBOW_COLOR + i, value[i + 4]);
		}
		
		editor.commit();		
	}
	
	/* 파워펜 - 설정 - 펜 색에서 "무지개" 사용자 설정 */
	public int[] getPenRainbowColor(Context ctx)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);

		// Returns only the two user colors: index 0 matches value[4] and index 1 matches value[5]
		// from putPenRainbowColor, with darkblue and palette_yellow used when a key is absent.
		int[] value = new int[] 
		                      {
			pref.getInt(PEN_RAINBOW_RAINBOW_COLOR + 0, ctx.getResources().getColor(R.color.darkblue)),
			pref.getInt(PEN_RAINBOW_RAINBOW_COLOR + 1, ctx.getResources().getColor(R.color.palette_yellow))
		};
		
		return value;
	}
	
	/* 최초 설치 완료 저장  */
	public void putInstalled(Context ctx)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		// Sets the same flag putAllDef sets, but leaves every other key as it is.
		editor.putBoolean(INSTALLED, true);
		
		editor.commit();	
		
	}
	
	/**
	 * boolean형 Preference에 값을 저장한다
	 * @param ctx
	 * @param key
	 * @param value
	 */
	public void putBoolean(Context ctx, String key, boolean value)  {
		// Logs the key and value at debug level before writing; the get methods log only the
		// value.
		Logger.d(TAG, "key=" + key + " , value=" + value);
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		editor.putBoolean(key, value);
		
		editor.commit();		
	}

	/**
	 * Preference로부터 boolean형 변수값을 불러온다
	 * @param ctx
	 * @param key
	 * @param defValue
	 */
	public boolean getBoolean(Context ctx, String key, boolean defValue)  {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME , Context.MODE_PRIVATE);
		// Gives defValue when the key is absent; SharedPreferences throws ClassCastException if
		// the key holds a non-boolean.
		boolean value = pref.getBoolean(key, defValue);
		Logger.d(TAG, "value=" + value);
		return value;
	}
	
	/**
	 * int형 상수를 Preference에 저장
	 * @param ctx
	 * @param key
	 * @param value
	 */
	public void putInt(Context ctx, String key, int value) {
		Logger.d(TAG, "key=" + key + " , value=" + value);
		
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		// Overwrites any earlier value for this key; an existing value of another type under the
		// same key is replaced.
		editor.putInt(key, value);
		
		editor.commit();
	}
	
	/**
	 * preference로 int형 상수를 가져온다
	 * @param ctx
	 * @param key
	 * @param defValue
	 */
	public int getInt(Context ctx, String key, int defValue) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		int value = pref.getInt(key, defValue);
		Logger.d(TAG, "value=" + value);
		return value;
	}
	
	/**
	 * long형 상수를 Preference에 저장
	 * @param ctx
	 * @param key
	 * @param value
	 */
	public void putLong(Context ctx, String key, long value) {
		Logger.d(TAG, "key=" + key + " , value=" + value);
		
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		editor.putLong(key, value);
		
		editor.commit();
	}
	
	/**
	 * preference로 long형 상수를 가져온다
	 * @param ctx
	 * @param key
	 * @param defValue
	 */
	public long getLong(Context ctx, String key, int defValue) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The int defValue widens to long, so a fallback can only take int-range values, for
		// example 0 or -1.
		long value = pref.getLong(key, defValue);
		Logger.d(TAG, "value=" + value);
		return value;
	}
	
	/**
	 * string값을 Preference에 저장
	 * @param ctx
	 * @param key
	 * @param value
	 */
	public void putString(Context ctx, String key, String value) {
		Logger.d(TAG, "key=" + key + " , value=" + value);
		
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		editor.putString(key, value);
		
		editor.commit();
	}
	
	/**
	 * Preference에 저장된 string값을 가져온다
	 * @param ctx
	 * @param key
	 * @param defValue
	 */
	public String getString(Context ctx, String key, String defValue) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A null defValue is passed through, so a missing key can return null to the caller.
		String value = pref.getString(key, defValue);
		
		Logger.d(TAG, "getString=" + value);
		
		return value;
	}
	
	/**
	 * Preference에 저장된 값을 삭제한다
	 * @param ctx
	 * @param key
	 */
	
	private void removeString(Context ctx, String key) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		// remove deletes the key whatever type its value has, not only strings; the next read
		// gives the caller's default.
		editor.remove(key);
		
		editor.commit();
	}
	
	/**
	 * Preferece에 저장된 모든 값을 삭제한다.
	 * @param ctx
	 */
	private void removeAll(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pref.edit();
		
		// clear drops every key in the file, INSTALLED included, so getInstalled returns false
		// afterwards until putAllDef or putInstalled runs.
		editor.clear();
		
		editor.commit();
	}
	
	public void distory() {
		// Only the static reference is cleared; an instance already held by a caller still works
		// because it has no state of its own.
		if (mInstance != null) {
			mInstance = null;
		}
	}
}
