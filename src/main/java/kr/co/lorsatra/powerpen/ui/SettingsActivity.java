/*
 * Drives a settings screen where a list on one side picks which of six option panels is shown:
 * basic program, pen, screen board images, user account, program info and update. onCreate builds
 * every control, copies the current values from the PowerPen application object into them
 * (loadedPreference), then shows the panel named by the "select_settings" intent extra.
 * actionConfirm writes the controls back into PowerPenPreference and reloads the application
 * object. actionResult then sets the activity result from whether authentication has succeeded.
 * Serial checks, server authentication and update checks go through a PowerPenServer whose answers
 * arrive in mPowerServerResultListen. Those answers feed back into the account panel and the
 * update messages.
 */
package kr.co.lorsatra.powerpen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import kr.co.lorsatra.powerpen.data.PowerPenPreference;
import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.svr.PowerPenServer;
import kr.co.lorsatra.powerpen.ui.NumberPicker.OnValueChangeListener;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

/**
 * Must be the Application class of type PowerPen, because onCreate casts getApplicationContext()
 * to it and reads and writes its public fields directly.
 */
public class SettingsActivity extends FragmentActivity {
    private static final String TAG = "SettingsActivity";
    
    /**
     * Static, so it outlives this activity and is shared by every instance. -1 means no update
     * state is stored yet. displayUpdateInfo writes it only while it is -1 and resets it to -1
     * only for states 2 and 3, so an earlier state can stick across later calls.
     */
    private static int getState_latest = -1;
    
    /**
     * Read once in onCreate from the "linker_request_code" extra, with -1 when the extra is
     * absent.
     */
    private int mRequestCode;
    private SettingsActivity mActivity = null;
    private SettingsAdapter mAdapter;
    
    /**
     * One index serves both the title list (mListData) and the panel list (mLayout_subIds), so the
     * two lists must stay in the same order.
     */
    private int mCurrentListPosition = 0;
    /**
     * Titles loaded from R.array.settings_list. The position passed in "select_settings" must be a
     * valid index here, because onCreate calls get() on it without a guard.
     */
    private ArrayList<String> mListData;
    private ListView mListview;
    /**
     * Panels in the order initControls adds them. showSubFunction shows the one at the list
     * position and hides the rest.
     */
    private ArrayList<LinearLayout> mLayout_subIds;
    private ArrayList<String> mData_basic_sort;
    private ArrayList<String> mData_update_auto_select;
    
    private TextView mTxt_titleSub;
    private LinearLayout mLayout_sub_basicProgram;
    private LinearLayout mLayout_sub_pen;
    private LinearLayout mLayout_sub_screenBoardImage;
    private LinearLayout mLayout_sub_userAccount;
    private LinearLayout mLayout_sub_programInfo;
    private LinearLayout mLayout_sub_update;
    
    private CheckBox mCheck_basic_hiddenCursor;
    private CheckBox mCheck_pen_useStylus;
    private CheckBox mCheck_basic_keepHighlightColor;
    private CheckBox mCheck_basic_useDrawFrame;
    private SpinnerAdapter mSpinnerAdapter_basic_sort;
    private Spinner mSpinner_basic_sort;
    /**
     * Last position chosen in the sort spinner. actionConfirm saves it as "basic_program_sort".
     */
    private int mCurrentPosition_basic_sort;
    
    private SpinnerAdapter mSpinnerAdapter_update_auto_select;
    private Spinner mSpinner_update_auto_select;
    
    private TextView mText_language;
    /**
     * One picker per entry of RESID_THICK. Picker i is loaded from nPen_line_thicks[i] and saved
     * under PowerPenPreference.PEN_LINE_THICKS[i].
     */
    private NumberPicker[] mNumPicker_thicks;
    private NumberPicker mNumPicker_eraser;
    /**
     * Five thickness pickers. IME "next" moves focus along this order, and the last one hands
     * focus to the eraser picker.
     */
    private static final int[] RESID_THICK = {
        R.id.settings_pen_numpicker_thick_1,
        R.id.settings_pen_numpicker_thick_2,
        R.id.settings_pen_numpicker_thick_3,
        R.id.settings_pen_numpicker_thick_4,
        R.id.settings_pen_numpicker_thick_5
    };
    /**
     * Tapping tab i asks to clear background slot i, so this array lines up index for index with
     * RESID_SCREEN_BOARD_BG.
     */
    private static final int[] RESID_SCREEN_BOARD_TAB = {
        R.id.settings_screenboard_tab_1,
        R.id.settings_screenboard_tab_2,
        R.id.settings_screenboard_tab_3,
        R.id.settings_screenboard_tab_4,
        R.id.settings_screenboard_tab_5,
        R.id.settings_screenboard_tab_6
    };
    /**
     * The base request code. Background slot i opens the image picker with code 100 + i, and
     * setScreenBoardBg recovers i with % 100. Both depend on there being fewer than 100 slots.
     */
    private static final int REQUEST_CODE_SCREEN_BOARD_BG = 100;
    private static final int[] RESID_SCREEN_BOARD_BG = {
        R.id.settings_screenboard_bg_1,
        R.id.settings_screenboard_bg_2,
        R.id.settings_screenboard_bg_3,
        R.id.settings_screenboard_bg_4,
        R.id.settings_screenboard_bg_5,
        R.id.settings_screenboard_bg_6
    };
    private ImageView[] mImgview_screenboard_tabs;
    private ImageView[] mImgview_screenboard_bgs;
    /**
     * Image path for each background slot, where "" means the slot is empty. Slot i is stored
     * under preference key SCREEN_BOARD_BGS[i+1].
     */
    private String[] mStr_screenboard_bgs;
    private CheckBox mCheck_screenboard_deleteData;
    private Button mBtn_screenboard_add;
    
    private Button mBtn_account_confirm;
    private TextView mTxt_account_confirm;
    private EditText mEdit_account_serial;
    private LinearLayout mLayout_account_machineGUID;
    private EditText mEdit_account_machineGUID;
    private LinearLayout mLayout_account_menual_cert;
    private EditText mEdit_account_menual_cert;
    private Button mBtn_account_menual_cert_confirm;
    
    private TextView mTxt_programInfo_version;
    private TextView mTxt_programInfo_buildNo;
    private TextView mTxt_programInfo_copyright;
    private TextView mTxt_update_currentVer;
    private TextView mTxt_update_newestVer;
    private TextView mTxt_update_msg;
    /**
     * Static, so the last non-empty update message persists across calls and instances. A call to
     * displayUpdateInfo that produces no message, such as state 0, leaves the old text in place.
     */
    private static String strServerVersionGetMsg = "";
    private TextView mTxt_update_latelyDate;
    private TextView mTxt_update_dueDate;
    private Button mBtn_confirmVer;
    private RadioGroup mRadiogroup_update;
    private RadioButton mRadio_manual, mRadio_auto;
    /**
     * Mirrors the update radio group: true when "auto" is checked. Only the group listener sets
     * it, and actionConfirm stores it as "set_auto_update".
     */
    private boolean mRadioSelection;
    private CheckBox mCheck_update_exe;
    
    private ImageView mImg_setting_config_logo;
    
    private PowerPenPreference mPref;
    private PowerPen mPowerPen;
    private PowerPenServer mPowerPenServer;
    
    /**
     * Rejects an edit unless every inserted character is an ASCII letter or digit. Returning ""
     * drops the whole inserted chunk; returning null keeps it as typed. A chunk with even one
     * other character, e.g. "AB-1", is discarded entirely rather than filtered.
     */
    public InputFilter filterAlphaNum = new InputFilter() {
        public  CharSequence filter(CharSequence source, 
                                        int start, 
                                        int end, 
                                        Spanned dest, 
                                        int dstart, 
                                        int dend) 
        {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$"); 
            
            // An empty source, as on a deletion, also fails "+" and returns "". That matches the
            // empty replacement, so deletions still work.
            if (!ps.matcher(source).matches())  return ""; 
            
            return null;    
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        mActivity = SettingsActivity.this;
        // The cast succeeds only when the manifest's application class is PowerPen; otherwise
        // onCreate throws ClassCastException.
        mPowerPen = (PowerPen) getApplicationContext();
        mPowerPenServer = new PowerPenServer(mActivity);
        // The listener is attached before any server call can be made from this screen, so auth
        // and update replies always reach mPowerServerResultListen.
        mPowerPenServer.setOnPowerServerResult(mPowerServerResultListen);
        
        mRequestCode = getIntent().getIntExtra("linker_request_code", -1);
        // mPref has to be set before loadedPreference and actionConfirm, which both read and write
        // through it.
        mPref = mPowerPen.getPreferences();
        
        // initValues creates mListData and the empty mLayout_subIds that initControls then fills,
        // so this order is required.
        initValues();
        initControls();
        
        // Overwrites the 0 from initValues with the requested panel. An index at or past
        // mListData.size() makes the get() below throw.
        mCurrentListPosition = getIntent().getIntExtra("select_settings", 0);
        Logger.d(TAG, "mCurrentListPosition="+mCurrentListPosition);
        setTitleSub(mListData.get(mCurrentListPosition));
        showSubFunction(mCurrentListPosition);
        
        // Runs after initControls, because it writes into the controls that call creates.
        loadedPreference();
        
        // account state: 1 = confirmed, 0 = not confirmed
        if(mPowerPen.bConfirmAuth) {
            // Any state other than confirmed is collapsed to 0 here. The manual (3) and expired
            // (4) screens therefore appear only after later auth calls in this activity.
            mPowerPen.mAccountState = 1;
        }
        else {
            mPowerPen.mAccountState = 0;
        }
        showAccountScreen();
        
        // Sets the due-date text before displayUpdateInfo(0). With no stored update state, that
        // call hides the update message.
        mTxt_update_dueDate.setText(mPowerPen.getDueUpdateDate(0));
        displayUpdateInfo(0);
        
        // Starts this visit with the flag cleared. The update spinner listener sets it again on
        // any selection, and actionConfirm stores whatever it holds.
        mPowerPen.bSet_autoUpdateSelectChange = false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Logger.d(TAG, "requestCode="+requestCode+", resultCode="+resultCode);
        // Only the six background-picker codes, 100 to 105, are handled; other results are
        // ignored.
        switch(requestCode) {
            case REQUEST_CODE_SCREEN_BOARD_BG+0: 
            case REQUEST_CODE_SCREEN_BOARD_BG+1: 
            case REQUEST_CODE_SCREEN_BOARD_BG+2:
            case REQUEST_CODE_SCREEN_BOARD_BG+3:
            case REQUEST_CODE_SCREEN_BOARD_BG+4:
            case REQUEST_CODE_SCREEN_BOARD_BG+5:
                if(resultCode == Activity.RESULT_OK) {
                    // Assumes a RESULT_OK reply carries a data Intent; a null one would throw
                    // here.
                    String path = Utils.getRealImagePath(mActivity, data.getData());
                    // Passes the raw request code, e.g. 103, and setScreenBoardBg reduces it to
                    // slot 103 % 100 = 3.
                    setScreenBoardBg(requestCode, path);
                }
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        // Back acts like Confirm for preferences, without the authentication attempt and the
        // draw-frame update done by the Confirm button. Running actionResult after actionConfirm
        // lets a missing authentication replace the RESULT_OK with RESULT_CANCELED.
        actionConfirm();
        actionResult();
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if(mAdapter != null) {
            try {
                // finalize() is called directly only to run the adapter's free(), which drops its
                // references. Any Throwable it declares is logged rather than rethrown from
                // onDestroy.
                mAdapter.finalize();
            }
            catch(Throwable e) {
                Logger.e(TAG, "Throwable="+e);
            }
            mAdapter = null;
        }
        if(mListData != null) {
            mListData = null;
        }
        if(mLayout_subIds != null) {
            mLayout_subIds = null;
        }
        if(mData_basic_sort != null) {
            mData_basic_sort = null;
        }
        if(mNumPicker_thicks != null) {
            mNumPicker_thicks = null;
        }
        if(mImgview_screenboard_tabs != null) {
            mImgview_screenboard_tabs = null;
        }
        if(mImgview_screenboard_bgs != null) {
            mImgview_screenboard_bgs = null;
        }
        if(mStr_screenboard_bgs != null) {
            mStr_screenboard_bgs = null;
        }
        if(mPowerPenServer != null) {
            // Lets the server helper release its own resources before the reference is dropped.
            mPowerPenServer.destroy();
            mPowerPenServer = null;
        }
    }
    
    private void initValues() {
        mCurrentListPosition = 0;
        mListData = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
                R.array.settings_list)));
        mLayout_subIds = new ArrayList<LinearLayout>();
    }
    
    private void initControls() {
        mAdapter = new SettingsAdapter(mActivity, mListData);
        mListview = (ListView) findViewById(R.id.settings_list);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(onItemClick);
        mListview.setOnItemSelectedListener(onItemSelected);
        
        mLayout_sub_basicProgram = (LinearLayout) findViewById(R.id.settings_basic_program);
        // Insertion order defines panel indices 0 to 5, which must match the order of the titles
        // in R.array.settings_list.
        mLayout_subIds.add(mLayout_sub_basicProgram);
        mLayout_sub_pen = (LinearLayout) findViewById(R.id.settings_pen);
        mLayout_subIds.add(mLayout_sub_pen);
        mLayout_sub_screenBoardImage = (LinearLayout) findViewById(R.id.settings_screen_board_image);
        mLayout_subIds.add(mLayout_sub_screenBoardImage);
        mLayout_sub_userAccount = (LinearLayout) findViewById(R.id.settings_user_account);
        mLayout_subIds.add(mLayout_sub_userAccount);
        mLayout_sub_programInfo = (LinearLayout) findViewById(R.id.settings_program_info);
        mLayout_subIds.add(mLayout_sub_programInfo);
        mLayout_sub_update = (LinearLayout) findViewById(R.id.settings_update);
        mLayout_subIds.add(mLayout_sub_update);
        
        mTxt_titleSub = (TextView) findViewById(R.id.settings_title_sub);
        mCheck_basic_hiddenCursor = (CheckBox) findViewById(R.id.settings_basic_hidden_cursor);
        mCheck_pen_useStylus = (CheckBox) findViewById(R.id.settings_pen_use_stylus);
        mCheck_basic_keepHighlightColor = (CheckBox) findViewById(R.id.settings_basic_keep_highlight_color);
        mCheck_basic_useDrawFrame = (CheckBox) findViewById(R.id.settings_basic_use_draw_frame);
        // Toggling this box shows or hides the drawing frame at once, before any confirm. That is
        // why actionCancel may have to toggle it back.
        mCheck_basic_useDrawFrame.setOnClickListener(new DrawFramwHandler());
        
        mData_basic_sort = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
                R.array.settings_sort)));
        mSpinnerAdapter_basic_sort = new SpinnerAdapter(mActivity, R.layout.spinner_tablerow, R.id.settings_spinner_item, mData_basic_sort);
        mSpinner_basic_sort = (Spinner) findViewById(R.id.Settings_basic_sort);
        mSpinner_basic_sort.setAdapter(mSpinnerAdapter_basic_sort);
        mSpinner_basic_sort.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // Only the index is kept, and it is saved on confirm. The getItem result is
                // discarded.
                mCurrentPosition_basic_sort = position;
                mSpinnerAdapter_basic_sort.getItem(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        
        mText_language = (TextView) findViewById(R.id.Settings_basic_language);
        mText_language.setText(mPowerPen.getDisplayLanguage());
        
        mNumPicker_thicks = new NumberPicker[RESID_THICK.length];
        // Labels "1" to "99", where label k sits at index k-1. They are assigned to every
        // thickness picker as its displayed values.
        String [] mNumPicker_thick_dp = new String[99];
        for (int i = 1; i <= 99; i++) {
            mNumPicker_thick_dp[i-1] = Integer.toString(i);
        }
        for (int i = 0; i < RESID_THICK.length; i++) {
            final int position = i;
            mNumPicker_thicks[i] = (NumberPicker) findViewById(RESID_THICK[i]);
            mNumPicker_thicks[i].setMaxValue(PowerPen.PEN_LINE_THICK_MAX);
            mNumPicker_thicks[i].setMinValue(PowerPen.PEN_LINE_THICK_MIN);
            mNumPicker_thicks[i].setWrapSelectorWheel(false);
            // Displayed values replace the numeric labels. Their count has to fit the picker's
            // min..max range set just above.
            mNumPicker_thicks[i].setDisplayedValues(mNumPicker_thick_dp);
            mNumPicker_thicks[i].setOnValueChangedListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                }
            });
            // Limits typed input to two characters, in line with the two-digit labels.
            mNumPicker_thicks[i].setMaxLength(2);
            mNumPicker_thicks[i].setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Lets the keyboard's Next key step through the thickness pickers in array order and
            // then on to the eraser picker. Returning true marks the action as consumed, so the
            // default focus search does not also run.
            mNumPicker_thicks[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (position < RESID_THICK.length - 1) {
                            mNumPicker_thicks[position+1].requestFocus();
                        } else {
                            mNumPicker_eraser.requestFocus();
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        
        mNumPicker_eraser = (NumberPicker) findViewById(R.id.settings_pen_numpicker_eraser);
        mNumPicker_eraser.setMaxValue(PowerPen.ERASER_SIZE_MAX);
        mNumPicker_eraser.setMinValue(PowerPen.ERASER_SIZE_MIN);
        // A default only, replaced by nEraser_size in loadedPreference.
        mNumPicker_eraser.setValue(PowerPen.ERASER_SIZE_DEF);
        mNumPicker_eraser.setWrapSelectorWheel(false);
        String [] mNumPicker_eraser_dp = new String[99];
        for (int i = 1; i <= 99; i++) {
            mNumPicker_eraser_dp[i-1] = Integer.toString(i);
        }
        mNumPicker_eraser.setDisplayedValues(mNumPicker_eraser_dp);
        mNumPicker_eraser.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
        mNumPicker_eraser.setMaxLength(2);
        
        mImgview_screenboard_tabs = new ImageView[RESID_SCREEN_BOARD_TAB.length];
        for (int i = 0; i < RESID_SCREEN_BOARD_TAB.length; i++) {
            final int position = i;
            mImgview_screenboard_tabs[i] = (ImageView) findViewById(RESID_SCREEN_BOARD_TAB[i]);
            mImgview_screenboard_tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each closure captures its own position, so tab i always targets background
                    // slot i.
                    removeScreenBoardBg(position);
                }
            });
        }
        
        mImgview_screenboard_bgs = new ImageView[RESID_SCREEN_BOARD_BG.length];
        mStr_screenboard_bgs = new String[RESID_SCREEN_BOARD_BG.length];
        
        for (int i = 0; i < RESID_SCREEN_BOARD_BG.length; i++) {
            final int position = i;
            mImgview_screenboard_bgs[i] = (ImageView) findViewById(RESID_SCREEN_BOARD_BG[i]);
            mImgview_screenboard_bgs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens an image picker whose result comes back through onActivityResult with
                    // code 100 + i.
                    Utils.actionIntentImage(mActivity,
                            REQUEST_CODE_SCREEN_BOARD_BG + position);
                }
            });
            // Starts every slot empty; loadedPreference fills them from preferences afterwards.
            mStr_screenboard_bgs[i] = "";
        }
        
        mCheck_screenboard_deleteData = (CheckBox) findViewById(R.id.settings_screenboard_check);
        mBtn_screenboard_add = (Button) findViewById(R.id.settings_screenboard_btn);
        
        mEdit_account_serial = (EditText) findViewById(R.id.settings_account_edit_serial);
        mBtn_account_confirm = (Button) findViewById(R.id.settings_account_btn_confirm);
        
        mLayout_account_machineGUID = (LinearLayout) findViewById(R.id.settings_account_layout_machineGUID);
        mEdit_account_machineGUID = (EditText) findViewById(R.id.settings_account_edit_machineGUID);
        
        mLayout_account_menual_cert = (LinearLayout) findViewById(R.id.settings_account_layout_menual_cert);
        mEdit_account_menual_cert = (EditText) findViewById(R.id.settings_account_edit_menual_cert);
        mBtn_account_menual_cert_confirm = (Button) findViewById(R.id.settings_account_btn_menual_cert_confirm);
        
        mTxt_account_confirm = (TextView) findViewById(R.id.settings_account_text_confirm);
        
        mTxt_programInfo_version = (TextView) findViewById(R.id.settings_program_text_version);
        // Version line built from the app name and the package version name read by
        // Utils.getVersionName.
        String str_version = String.format(getString(R.string.settings_program_info_version), 
                PowerPen.POWERPEN_NAME, Utils.getVersionName(mActivity));
        mTxt_programInfo_version.setText(str_version);
        
        mTxt_programInfo_buildNo = (TextView) findViewById(R.id.settings_program_text_buildNo);
        String str_buildNo = String.format(getString(R.string.settings_program_info_build_no), PowerPen.BUILD_NO);
        mTxt_programInfo_buildNo.setText(str_buildNo);
        
        mTxt_programInfo_copyright = (TextView) findViewById(R.id.settings_program_text_copyright);
        String str_copyright = String.format(getString(R.string.settings_program_info_copyright), 
                PowerPen.mOemInfo.getOemInfo03(), PowerPen.mOemInfo.getOemInfo12());
        mTxt_programInfo_copyright.setText(str_copyright);
        
        mRadio_manual = (RadioButton) findViewById(R.id.settings_update_radio_manual);
        mRadio_auto = (RadioButton) findViewById(R.id.settings_update_radio_auto);
        mRadiogroup_update = (RadioGroup) findViewById(R.id.settings_update_radiogroup);
        // Also fires when loadedPreference checks a button in code, so mRadioSelection starts out
        // matching the stored auto-update setting.
        mRadiogroup_update.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(group.getCheckedRadioButtonId() == R.id.settings_update_radio_auto) {
                    mRadioSelection = true;
                } else {
                    mRadioSelection = false;
                }
            }
        });
        
        mData_update_auto_select = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
                R.array.settings_update_auto)));
        mSpinnerAdapter_update_auto_select = new SpinnerAdapter(mActivity, R.layout.spinner_tablerow, R.id.settings_spinner_item, mData_update_auto_select);
        mSpinner_update_auto_select = (Spinner) findViewById(R.id.settings_update_spinner_auto);
        mSpinner_update_auto_select.setAdapter(mSpinnerAdapter_update_auto_select);
        mSpinner_update_auto_select.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // Writes straight into the application object, so the choice takes effect even if
                // this screen is later cancelled. Only persisting it to preferences waits for
                // actionConfirm.
                mPowerPen.mSet_autoUpdateSelect = position;
                mSpinnerAdapter_update_auto_select.getItem(position);
                mPowerPen.bSet_autoUpdateSelectChange = true;
            }

            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        // Reapplies the stored choice. Any listener call this causes sets the change flag, which
        // onCreate clears at its end.
        mSpinner_update_auto_select.setSelection(mPowerPen.mSet_autoUpdateSelect);
        
        mTxt_update_latelyDate = (TextView) findViewById(R.id.settings_update_text_lately_date);
        // Shows the last update date from lSetUpdateDate, formatted by Utils.getMoveDateString
        // with an offset of 0.
        String str_latelyDate = String.format(getString(R.string.settings_update_lately_date), 
                Utils.getMoveDateString(mPowerPen.lSetUpdateDate, 0));
        mTxt_update_latelyDate.setText(str_latelyDate);
        
        mTxt_update_dueDate = (TextView) findViewById(R.id.settings_update_text_due_date);
        mBtn_confirmVer = (Button) findViewById(R.id.settings_update_btn_confirmVer);
        
        mTxt_update_currentVer = (TextView) findViewById(R.id.settings_update_text_currentVer);
        // The current version is "V", then the version name, a dot, and BUILD_NO. The
        // newest-version line uses the same layout, so the two can be compared by eye.
        String str_currentVer = String.format(getString(R.string.settings_update_current_version), 
                "V"+Utils.getVersionName(mActivity)+"."+PowerPen.BUILD_NO);
        mTxt_update_currentVer.setText(str_currentVer);
        
        mTxt_update_newestVer = (TextView) findViewById(R.id.settings_update_text_newestVer);
        mTxt_update_newestVer.setText(getNewesVersionString());
        
        mTxt_update_msg = (TextView) findViewById(R.id.settings_update_text_msg);
        // Hidden until displayUpdateInfo has a state to show.
        mTxt_update_msg.setVisibility(View.INVISIBLE);
        mCheck_update_exe = (CheckBox) findViewById(R.id.settings_update_check_exe);
        
        mImg_setting_config_logo = (ImageView)findViewById(R.id.img_setting_config_logo);
        // The logo is an OEM-specific drawable resource taken from mOemInfo.
        mImg_setting_config_logo.setBackgroundResource(PowerPen.mOemInfo.getOemInfo11());
        mImg_setting_config_logo.invalidate();
    }
    
    /**
     * Decides the result the caller sees. Without authentication it forces account state 0 and
     * RESULT_CANCELED, overriding the RESULT_OK from actionConfirm. With authentication it copies
     * the draw-frame box into the application object.
     */
    public void actionResult() {
        if(mPowerPen.bConfirmAuth == false) {
            mPowerPen.mAccountState = 0;
            setResult(RESULT_CANCELED, null);
        }
        else {
            setResult(RESULT_OK, null);
            mCheck_basic_useDrawFrame = (CheckBox) findViewById(R.id.settings_basic_use_draw_frame);
            mPowerPen.bUse_draw_frame = mCheck_basic_useDrawFrame.isChecked();
        }
    }
    
    /**
     * Splits the serial on "-" and requires exactly four parts. It then divides part 3 (decimal)
     * by part 0 (hexadecimal) as integers, XORs the quotient with part 2 (hexadecimal), and
     * accepts only if the result is 0x47. Part 1 is never checked.
     */
    public boolean confirmSerialG(String serial) {
        boolean retVal = false;
        try {
            String[] arr = serial.split("-");
            if(arr.length == 4) {
                try {
                    // Both operands are int, so the division truncates before the double
                    // conversion. A part 0 of zero throws ArithmeticException, and a non-numeric
                    // part throws NumberFormatException. Both are caught and give false.
                    double dByteSum = (Integer.parseInt(arr[3])/Integer.parseInt(arr[0], 16));
                    int nByteSum = (int) dByteSum;
                    if(((nByteSum) ^ Integer.parseInt(arr[2], 16)) == 0x47) {
                        retVal = true;
                    }
                }
                catch(Exception e) {
                    Logger.e(TAG, "Exception="+e);
                }
            }
        }
        catch(Exception e) {
            // The outer catch covers a null serial, whose split would throw NullPointerException.
            Logger.e(TAG, "Exception="+e);
        }
        Logger.d(TAG, "("+retVal+") "+serial);
        return retVal;
    }
    
    /**
     * Same arithmetic as confirmSerialG, but the XOR result must equal 0x48. This is the variant
     * actionAuth checks before contacting the server.
     */
    public boolean confirmSerialH(String serial) {
        boolean retVal = false;
        try {
            String[] arr = serial.split("-");
            if(arr.length == 4) {
                try {
                    double dByteSum = (Integer.parseInt(arr[3])/Integer.parseInt(arr[0], 16));
                    int nByteSum = (int) dByteSum;
                    if(((nByteSum) ^ Integer.parseInt(arr[2], 16)) == 0x48) {
                        retVal = true;
                    }
                }
                catch(Exception e) {
                    Logger.e(TAG, "Exception="+e);
                }
            }
        }
        catch(Exception e) {
            Logger.e(TAG, "Exception="+e);
        }
        Logger.d(TAG, "("+retVal+") "+serial);
        return retVal;
    }
    
    /**
     * Sets the account widgets' visibility from mAccountState. State 3 shows the machine GUID and
     * manual-certificate rows but leaves the confirm button as it was. Unknown values are treated
     * like 0.
     */
    private void showAccountScreen() {
        // 0 = not confirmed, 1 = confirmed, 3 = manual authentication, 4 = expired
        switch(mPowerPen.mAccountState) {
            case 1:
                mBtn_account_confirm.setVisibility(View.GONE);
                mLayout_account_machineGUID.setVisibility(View.GONE);
                mLayout_account_menual_cert.setVisibility(View.GONE);
                mTxt_account_confirm.setVisibility(View.VISIBLE);
                break;
            case 0:
                mBtn_account_confirm.setVisibility(View.VISIBLE);
                mLayout_account_machineGUID.setVisibility(View.GONE);
                mLayout_account_menual_cert.setVisibility(View.GONE);
                mTxt_account_confirm.setVisibility(View.GONE);
                break;
            case 3:
                mLayout_account_machineGUID.setVisibility(View.VISIBLE);
                mLayout_account_menual_cert.setVisibility(View.VISIBLE);
                mTxt_account_confirm.setVisibility(View.GONE);
                
                // Pre-fills the GUID so it can be read off the screen; a null GUID leaves the
                // field as it was.
                String strMGuid = mPowerPen.getMachineGUID();
                if(strMGuid != null) {
                    mEdit_account_machineGUID.setText(strMGuid);
                }
                break;
            case 4:
                mBtn_account_confirm.setVisibility(View.GONE);
                mLayout_account_machineGUID.setVisibility(View.GONE);
                mLayout_account_menual_cert.setVisibility(View.GONE);
                
                mTxt_account_confirm.setVisibility(View.GONE);
                break;
            default:
                mBtn_account_confirm.setVisibility(View.VISIBLE);
                mLayout_account_machineGUID.setVisibility(View.GONE);
                mLayout_account_menual_cert.setVisibility(View.GONE);
                mTxt_account_confirm.setVisibility(View.GONE);
                break;
        }
    }
    
    /**
     * Copies current values from the application object into the controls. It does not read
     * preferences, except for the background paths, which come from mPref.
     */
    private void loadedPreference() {
        mCheck_basic_hiddenCursor.setChecked(mPowerPen.bHidden_cursor);
        mCheck_pen_useStylus.setChecked(mPowerPen.bUse_stylus);
        mCheck_basic_keepHighlightColor.setChecked(mPowerPen.bKeep_highlight_color);
        mCheck_basic_useDrawFrame.setChecked(mPowerPen.bUse_draw_frame);
        
        mCurrentPosition_basic_sort = mPowerPen.nBasic_program_sort;
        mSpinner_basic_sort.setSelection(mCurrentPosition_basic_sort);
        
        int i = 0;
        // The loop bound comes from PEN_LINE_THICK_DEF, so that array must not be longer than
        // RESID_THICK (five), or mNumPicker_thicks[i] goes out of range.
        for (i = 0; i < PowerPen.PEN_LINE_THICK_DEF.length; i++) {
            mNumPicker_thicks[i].setValue(mPowerPen.nPen_line_thicks[i]);
        }
        mNumPicker_eraser.setValue(mPowerPen.nEraser_size);
        
        for (i = 0; i < RESID_SCREEN_BOARD_BG.length; i++) {
            // Key SCREEN_BOARD_BGS[i+1] matches the offset actionConfirm writes with. The default
            // "" marks an empty slot.
            mStr_screenboard_bgs[i] = mPref.getString(mActivity, PowerPenPreference.SCREEN_BOARD_BGS[i+1], "");
            // Passing slot i as the request code works because i % 100 == i for slots 0 to 5.
            setScreenBoardBg(i, mStr_screenboard_bgs[i]);
        }
        mCheck_screenboard_deleteData.setChecked(mPowerPen.bScreenboard_deleteData);
        
        try {
            mEdit_account_serial.setText(mPowerPen.sSerial_number);
        }
        catch(Exception e) {
            Logger.e(TAG, "Exception="+e);
        }
        
        // Checking one button fires the group listener, which sets mRadioSelection.
        boolean bAutoUpdate = mPowerPen.bSet_autoUpdate;
        if(bAutoUpdate == true) {
            mRadio_auto.setChecked(true);
        } else {
            mRadio_manual.setChecked(true);
        }
        
        mCheck_update_exe.setChecked(mPowerPen.bExeUpdate);
    }
    
    /**
     * Clears slot position only after the user answers yes. The change stays in memory and reaches
     * preferences only through actionConfirm.
     */
    private void removeScreenBoardBg(final int position) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mActivity);
        alert_confirm.setTitle(PowerPen.POWERPEN_NAME);
        alert_confirm.setMessage(getResources().getString(
                R.string.settings_screenboard_want_to_delete));
        alert_confirm.setCancelable(true);
        alert_confirm
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                mImgview_screenboard_bgs[position].setImageBitmap(null);
                                // "" marks the slot empty, and actionConfirm writes this "" to
                                // preferences.
                                mStr_screenboard_bgs[position] = "";
                            }
                        });
        alert_confirm.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = alert_confirm.create();
        alert.show();
    }
    
    /**
     * Takes either a slot index or a request code of 100 + slot; the modulo turns both into the
     * index. A null path is stored, but the image view is left unchanged.
     */
    public void setScreenBoardBg(int requestCode, String path) {
        int position = requestCode%REQUEST_CODE_SCREEN_BOARD_BG;
        mStr_screenboard_bgs[position] = path;
        
        if(path != null) {
            // getDimension returns pixels, which are truncated to int as the target size for
            // Utils.setImage.
            int dstWidth = (int) getResources().getDimension(R.dimen.Settings_screen_board_bg_width);
            int dstHeight = (int) getResources().getDimension(R.dimen.Settings_screen_board_bg_height);
            Utils.setImage(mImgview_screenboard_bgs[position], path, dstWidth, dstHeight);
        }
    }
    
    /**
     * Shared click handler for buttons whose layout names this method; it dispatches on the view
     * id.
     */
    public void onClick_button(View view) {
        switch(view.getId()) {
            case R.id.settings_button_help:
                actionHelp();
                break;
            case R.id.settings_button_confirm:
                // Tries authentication only when unauthenticated and a serial has been typed.
                // actionAuth can end in a server round trip, yet the screen still closes straight
                // away below.
                if(mPowerPen.bConfirmAuth==false) {
                    String getInputSerial = mEdit_account_serial.getText().toString();
                    if(getInputSerial.length() == 0) {
                    }
                    else {
                        actionAuth();
                    }
                }
                actionConfirm();
                actionResult();
                // Frame visibility is set after finish() from bUse_draw_frame. actionResult copied
                // that value from the checkbox only when authenticated, so otherwise the earlier
                // value is used.
                finish();
                if(PowerpenDraw.instance != null) {
                    if(mPowerPen.bUse_draw_frame) {
                        PowerpenDraw.instance.mLayoutFrame.setVisibility(View.VISIBLE);
                    } else {
                        PowerpenDraw.instance.mLayoutFrame.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.settings_button_cancel:
                actionCancel();
                actionResult();
                finish();
                break;
            case R.id.settings_update_btn_confirmVer:
                // Asks the server for the newest version. The reply comes back through
                // onResponseUpdateCheck.
                mPowerPenServer.actionCheckUpdate(true);
                break;
            case R.id.settings_account_btn_confirm:
                actionAuth();
                break;
            case R.id.settings_account_btn_menual_cert_confirm:
                try {
                    String strInputAuth = mEdit_account_menual_cert.getText().toString();
                    if(strInputAuth != null) {
                        // The certificate is upper-cased before being checked with the current
                        // serial by actionMakeAuth. A true result stores both through succesAuth.
                        strInputAuth = strInputAuth.toUpperCase();
                        String getSerial = mEdit_account_serial.getText().toString();
                        boolean bRet = mPowerPenServer.actionMakeAuth(getSerial, strInputAuth);
                        
                        if(bRet) {
                            succesAuth(getSerial, strInputAuth);
                        }
                        else {
                            Toast.makeText(mActivity, getString(R.string.settings_account_check_input_serial_and_auth_code), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(mActivity, getString(R.string.settings_account_input_auth_code), Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e) {
                    Logger.e(TAG, "Exception="+e);
                }
                break;
        }
    }
    
    private void actionAuth() {
        // Checks in order: a non-empty serial, a serial that passes confirmSerialH, and a non-null
        // machine GUID. Only then does it call the server; a null GUID ends here silently.
        String getInputSerial = mEdit_account_serial.getText().toString();
        if(getInputSerial.length() <= 0) {
            msgInvalidSerial();
        }
        else {
            if(confirmSerialH(getInputSerial) == false) {
                msgInvalidSerial();
            }
            else {
                String strMGuid = mPowerPen.getMachineGUID();
                if(strMGuid != null) {
                    // A false return means the server request could not be made. With no MAC
                    // address the app tries to connect to a network; otherwise the manual
                    // certificate screen is offered. A true return does nothing further here.
                    if(mPowerPenServer.actionConfirmAccount(getInputSerial, strMGuid) == false) {
                        String mac = Utils.getMacAddress(mActivity);
                        if(mac == null) {
                            mPowerPen.connectNetwork();
                        }
                        else {
                            actionAuthMenual();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Marks the account as confirmed only if saveAuthInfo stores the serial and code. Otherwise
     * nothing changes and no message is shown.
     */
    private void succesAuth(final String serial, final String auth) {
        if(mPowerPenServer.saveAuthInfo(serial, auth)) {
            mPowerPen.bConfirmAuth = true;
            mPowerPen.mAccountState = 1;
            
            // runOnUiThread lets this be reached from the server listener on any thread while
            // still touching views on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    showAccountScreen();
                }
            });
        }
    }
    
    private void actionAuthMenual() {
        // State 3 tells showAccountScreen to show the machine GUID and manual-certificate fields.
        mPowerPen.mAccountState = 3;
        runOnUiThread(new Runnable() {
            public void run() {
                showAccountScreen();
            }
        });
    }
    
    private void msgInvalidSerial() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Posted to the UI thread for the same reason as succesAuth, since it is also
                // called from the server listener.
                Toast.makeText(mActivity, 
                        getString(R.string.settings_account_invalid_serial_number), Toast.LENGTH_LONG).show();
            }
        });
    }
    //자동 업데이트가 아닌 매뉴얼 업데이트 진행
    private void actionGetUpdateInfo() {
        // Shows the up-to-date or update-needed text from what is already known, then asks the
        // server again.
        displayUpdateInfo(2);
        mPowerPenServer.actionCheckUpdate(true);
    }
    
    // state: 1 = connected to update server, 2 = up to date, 3 = update needed
    private void displayUpdateInfo(int state) {
        String msg = "";
        int setState = state;
        switch(state) {
            case 1:
                msg = getString(R.string.msg_connected_update_server);
                break;
            case 2:
            case 3:
                // Clearing the stored state lets the freshly computed 2 or 3 replace whatever was
                // there before.
                getState_latest = -1;
                int compairResult = 0;
                if(mPowerPen.strNewesUpdateVer != null) {
                 // BuildNumber Formatt Test
                    if(mPowerPen.strNewesUpdateVer.length()==PowerPen.BUILD_NO.length()) {
                        compairResult = mPowerPen.strNewesUpdateVer.compareTo(PowerPen.BUILD_NO);    
                    } else {
                        Logger.e(TAG, "Error BuildNumberFormat Error!");
                    }
                }
                // Equal or older newest builds both count as up to date, giving state 2 with the
                // blue message.
                if(compairResult <= 0) {
                    msg = getString(R.string.msg_last_updated);
                    setState = 2;
                }
                else {
                    msg = getString(R.string.msg_need_to_be_update);
                    setState = 3;
                }
                break;
        }
        // A state computed now is shown only if nothing is stored. State 1 therefore does not
        // replace an earlier 2 or 3, and state 0 is shown only on a fresh start.
        if(getState_latest == -1) {
            getState_latest = setState;
        }
        
        // An empty message, from state 0 or an unknown state, keeps the previous static message
        // instead of blanking it.
        if(!"".equals(msg)) {
            strServerVersionGetMsg = msg;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                // Reads the static state at run time, not the local one, so later calls before
                // this runs can change what is shown. States 1 and 2 are blue, 3 is red, and
                // anything else hides the message.
                switch(getState_latest) {
                case 1:
                case 2:
                    mTxt_update_msg.setText(strServerVersionGetMsg);
                    mTxt_update_newestVer.setText(getNewesVersionString());
                    mTxt_update_msg.setTextColor(getResources().getColor(R.color.blue));
                    mTxt_update_msg.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mTxt_update_newestVer.setText(getNewesVersionString());
                    mTxt_update_msg.setText(strServerVersionGetMsg);
                    mTxt_update_msg.setTextColor(getResources().getColor(R.color.red));
                    mTxt_update_msg.setVisibility(View.VISIBLE);
                    break;
                default:
                    mTxt_update_msg.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        });
    }
    
    /**
     * Builds "V", the app version name, a dot and the newest build string into the format string.
     * With no newest build the placeholder is filled with "".
     */
    private String getNewesVersionString() {
        String getVer = "";
        if(mPowerPen.strNewesUpdateVer != null) {
            if(mPowerPen.strNewesUpdateVer.length() > 0) {
                getVer = "V"+Utils.getVersionName(mActivity)+"."+mPowerPen.strNewesUpdateVer;
            }
        }
        return String.format(getString(R.string.settings_update_newest_version), getVer);
    }
    
    private void actionHelp() {
        
    }
    
    /**
     * Writes every control's value to preferences, then has the application object reload them, so
     * its fields match what was just saved.
     */
    private void actionConfirm() {
        mPref.putBoolean(mActivity, "hidden_cursor",
                mCheck_basic_hiddenCursor.isChecked());
        mPref.putBoolean(mActivity, "use_stylus",
                mCheck_pen_useStylus.isChecked());
        mPref.putBoolean(mActivity, "keep_highlight_color",
                mCheck_basic_keepHighlightColor.isChecked());
        mPref.putBoolean(mActivity, "use_draw_frame",
                mCheck_basic_useDrawFrame.isChecked());
        mPref.putInt(mActivity, "basic_program_sort",
                mCurrentPosition_basic_sort);
        
        int i = 0;
        // Loops over the preference key array, so it must not be longer than mNumPicker_thicks.
        for (i = 0; i < PowerPenPreference.PEN_LINE_THICKS.length; i++) {
            mPref.putInt(mActivity,
                    PowerPenPreference.PEN_LINE_THICKS[i],
                    mNumPicker_thicks[i].getValue());
        }
        mPref.putInt(mActivity, "eraser_size",
                mNumPicker_eraser.getValue());
        
        // Key 0 is always saved as empty; only keys 1 to 6 hold the slots shown on this screen.
        mPref.putString(mActivity, PowerPenPreference.SCREEN_BOARD_BGS[0], "");
        for (i = 0; i < RESID_SCREEN_BOARD_BG.length; i++) {
            mPref.putString(mActivity, PowerPenPreference.SCREEN_BOARD_BGS[i+1], mStr_screenboard_bgs[i]);
        }
        boolean bScreenBoard_deleteData = mCheck_screenboard_deleteData.isChecked();
        mPref.putBoolean(mActivity, "screenboard_deleteData", bScreenBoard_deleteData);
        
        // Stores the radio state kept by the group listener, not a fresh read of the buttons.
        mPref.putBoolean(mActivity, "set_auto_update", mRadioSelection);
        
        mPref.putInt(mActivity, "set_auto_update_select", mPowerPen.mSet_autoUpdateSelect);
        mPref.putBoolean(mActivity, "set_auto_update_select_change", mPowerPen.bSet_autoUpdateSelectChange);
        
        mPref.putBoolean(mActivity, "exe_update", mCheck_update_exe.isChecked());
        
        // Must come after the puts above, because it repopulates the application fields from what
        // was just written.
        mPowerPen.loadPreferences();
        
        // Set after loadPreferences, so the checkbox wins over whatever the reload put in this
        // field.
        mPowerPen.bExeUpdate = mCheck_update_exe.isChecked();
        
        setResult(RESULT_OK);
    }
    
    private void actionCancel() {
        // Cancel undoes a toggled draw-frame box and its shown frame, which actionResult would apply
        if(mCheck_basic_useDrawFrame.isChecked() != mPowerPen.bUse_draw_frame) {
            // performClick both flips the box and runs DrawFramwHandler, so the frame's visibility
            // returns to the stored state.
            mCheck_basic_useDrawFrame.performClick();
        }
        setResult(RESULT_CANCELED);
    }
    
    private void setTitleSub(final String text) {
        // Posted to the UI thread; a failure to set the text is only logged.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mTxt_titleSub.setText(text);
                }
                catch(Exception e) {
                    Logger.e(TAG, "Exception="+e);
                }
            }
        });
    }
    
    /**
     * Hides every panel, then shows the one at position. An out-of-range position throws inside
     * the try and leaves all panels hidden, with the exception logged.
     */
    private void showSubFunction(final int position) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    for(int i=0; i<mLayout_subIds.size(); i++) {
                        mLayout_subIds.get(i).setVisibility(View.GONE);
                    }
                    mLayout_subIds.get(position).setVisibility(View.VISIBLE);
                }
                catch(Exception e) {
                    Logger.e(TAG, "Exception="+e);
                }
            }
        });
    }
    
    /**
     * Tapping a list row switches the title and the panel to that row's index.
     */
    private OnItemClickListener onItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            mCurrentListPosition = position;
            setTitleSub(mAdapter.getItem(mCurrentListPosition));
            showSubFunction(mCurrentListPosition);
        }
    };
    
    /**
     * Marks the row under keyboard or trackball selection as selected, so its selected-state
     * drawable applies.
     */
    private OnItemSelectedListener onItemSelected = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            view.setSelected(true);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };
    
    /**
     * Applies the checkbox state to the drawing screen's frame right away, but only when a
     * PowerpenDraw instance exists; it does nothing otherwise.
     */
    class DrawFramwHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(PowerpenDraw.instance != null) {
                if( ((CheckBox)v).isChecked() ) {
                    PowerpenDraw.instance.mLayoutFrame.setVisibility(View.VISIBLE);
                } else {
                    PowerpenDraw.instance.mLayoutFrame.setVisibility(View.GONE);
                }
            }
        }
    };
    
    /**
     * Feeds the list of panel titles into the ListView, striping rows and reusing row views
     * through a tag-held ViewHolder. A null data list shows as an empty list.
     */
    class SettingsAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private ArrayList<String> mData = null;
        private ViewHolder mViewHolder = null;
        
        private Context mContext = null;
        
        public SettingsAdapter(Context context, ArrayList<String> arrays) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mData = arrays;
        }
        
        @Override
        public int getCount() {
            return (mData == null) ? 0 : mData.size();
        }
        
        @Override
        public String getItem(int position) {
            return (mData == null) ? null : mData.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // Ids are the positions themselves, or -1 once the data has been freed.
            return (mData == null) ? -1 : position;
        }
        
        public void setArrayList(ArrayList<String> arrays) {
            if(mData != null)
                mData = arrays;
        }
        
        public ArrayList<String> getArrayList() {
            return (mData == null) ? null : mData;
        }
        
        /**
         * Inflates a row only when no recycled view is passed in; otherwise it takes the holder
         * back from the view's tag. The alternating background has to be set on every call,
         * because recycled rows keep their old colour.
         */
        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            View view = convertview;
            
            if(view == null) {
                mViewHolder = new ViewHolder();
                view = mInflater.inflate(R.layout.settings_tablerow, null);
                mViewHolder.layout_bg = (LinearLayout) view.findViewById(R.id.settings_items);
                mViewHolder.tv_title = (TextView) view.findViewById(R.id.settings_list_item);
                view.setTag(mViewHolder);
            }
            else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // Even rows such as 0 and 2 get light cyan, and odd rows are transparent, giving
            // stripes.
            if(position % 2 == 0) {
                mViewHolder.layout_bg.setBackgroundColor(getResources().getColor(R.color.lightcyan));
            }
            else {
                mViewHolder.layout_bg.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            mViewHolder.tv_title.setText(getItem(position));
            
            return view;
        }
        
        /**
         * Called directly by onDestroy as well as by the garbage collector. free() only drops
         * references, so running it twice does no harm.
         */
        @Override
        protected void finalize() throws Throwable {
            free();
            super.finalize();
        }
        
        private void free() {
            this.mInflater = null;
            this.mData = null;
            this.mViewHolder = null;
            this.mContext = null;
        }
        
        class ViewHolder {
            public LinearLayout layout_bg = null;
            public TextView tv_title = null;
        }
    }
    
    /**
     * Server replies are routed here. Authentication and update-check replies update the screen,
     * and the other callbacks only log.
     */
    private PowerPenServer.onPowerServerResult mPowerServerResultListen = new PowerPenServer.onPowerServerResult() {
        @Override
        public void onResponseAuth(boolean resultCode, String result) {
            Logger.d(TAG, "resultCode="+resultCode);
            // A success flag with no body, or a failure flag, both lead to the manual certificate
            // screen. A success flag with a body is matched against the two error strings before
            // being treated as an auth code.
            if(resultCode) {
                if(result == null) {
                    actionAuthMenual();
                }
                else {
                    Logger.d(TAG, "result="+result);
                    // Matched without regard to case. This error string gets the invalid-serial
                    // toast.
                    if(result.equalsIgnoreCase("ErrorCode[1404]")) {
                        msgInvalidSerial();
                    }
                    else if(result.equalsIgnoreCase("ErrorCode[1500]")) {
                        // This error string shows the settings_account_over_installed message on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mActivity, 
                                        getString(R.string.settings_account_over_installed), 
                                        Toast.LENGTH_LONG).show();
                            };
                        });
                    }
                    else {
                        // Any other body is taken as the auth code. It is saved with the serial
                        // currently in the edit field, which may differ from the one sent if the
                        // user edited it meanwhile.
                        String getInputSerial = mEdit_account_serial.getText().toString();
                        succesAuth(getInputSerial, result);
                    }
                }
            }
            else {
                actionAuthMenual();
            }
        }

        // Stores the newest build with line breaks removed, then recomputes the state through
        // displayUpdateInfo(2). A failure or a null body changes nothing.
        @Override
        public void onResponseUpdateCheck(boolean resultCode, String result) {
            Logger.d(TAG, "resultCode="+resultCode);
            if(resultCode == true) {
                if(result != null) {
                    Logger.d(TAG, "result="+result);
                    mPowerPen.strNewesUpdateVer = Utils.removeNewLine(result);
                    displayUpdateInfo(2);
                }
            }
        }

        // Only logged on this screen, with no effect on the UI.
        @Override
        public void onResponseUpdateCheckSum(boolean resultCode, String result) {
            Logger.d(TAG, "resultCode="+resultCode);
        }

        @Override
        public void onResponseDownloadNewApp(boolean resultCode, String result) {
            Logger.d(TAG, "resultCode="+resultCode);
        }

        @Override
        public void onResponseInstall(boolean resultCode, String result) {
            Logger.d(TAG, "resultCode="+resultCode);
        }

        @Override
        public void onResponseFileNotSame(boolean resultCode, String result) {
            Logger.d(TAG, "resultCode="+resultCode);
        }
    };
}
