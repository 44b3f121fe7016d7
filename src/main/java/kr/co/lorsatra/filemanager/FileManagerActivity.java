/*
 * Shows a browsable list of the current folder and decides what each tap on an entry does. Taps on
 * folders navigate, office documents go to a document extraction service, and other files are
 * either handed back to the caller or opened in a matching viewer, depending on mReturnIntent.
 * FileManager holds the current folder, and EventHandler with its TableRow adapter draws the list
 * and performs file operations; both are shared by the key, context-menu and dialog callbacks.
 * Extraction progress comes back as text messages on MainHandler. When the final message arrives,
 * the rendered page images are renamed into a fresh timestamped folder and that folder's path is
 * returned as the activity result.
 */
package kr.co.lorsatra.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedor.office.b2b.common.Constants;
import com.lordedor.office.b2b.common.UIUpdateAdaptor;
import com.lordedor.office.b2b.service.DocumentExtract;
import com.lordedor.office.service.HOfficeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.ui.PowerPenMain;
import kr.co.lorsatra.powerpen.v99.R;

/**
 * The main class in charge of displaying a filemanager-like interface.
 */
public final class FileManagerActivity extends ListActivity {
	/**
	 * Keys in the private preferences file; onCreate reads them at start-up and onActivityResult
	 * rewrites them from the settings screen's reply.
	 */
	private static final String PREFS_NAME = "ManagerPrefsFile";
	private static final String PREFS_SORT = "sort";
	private static final String PREFS_HIDDEN = "hidden";
	private static final String PREFS_THUMBNAIL = "thumbnail";
	private static final String PREFS_COLOR = "color";
	private static final String PREFS_STORAGE = "sdcard space";
	/**
	 * Request code that onActivityResult matches before it accepts settings extras from the
	 * returned intent.
	 */
	private static final int SETTING_REQ = 16;

	private static final int MENU_MKDIR = 0;
	private static final int MENU_SETTING = 1;
	private static final int MENU_SEARCH = 2;
	private static final int MENU_SPACE = 3;
	private static final int MENU_QUIT = 4;
	/**
	 * Dialog id shared by the search key in onKeyDown and onCreateDialog, which builds a search
	 * box instead of a rename box for it.
	 */
	private static final int SEARCH_B = 9;

	/**
	 * Item ids for the folder menu. They must not collide with the F_MENU ids, because
	 * onContextItemSelected handles both menus in one switch; Menu.FIRST is 1, so these run from 5
	 * upward.
	 */
	private static final int D_MENU_DELETE = Menu.FIRST + 4;
	private static final int D_MENU_RENAME = Menu.FIRST + 5;
	private static final int D_MENU_COPY = Menu.FIRST + 6;
	private static final int D_MENU_PASTE = Menu.FIRST + 7;
	private static final int D_MENU_ZIP = Menu.FIRST + 13;
	private static final int D_MENU_UNZIP = Menu.FIRST + 14;
	private static final int D_MENU_MOVE = Menu.FIRST + 47;

	private static final int F_MENU_DELETE = Menu.FIRST + 9;
	private static final int F_MENU_RENAME = Menu.FIRST + 10;
	private static final int F_MENU_COPY = Menu.FIRST + 12;
	private static final int F_MENU_ATTACH = Menu.FIRST + 11;
	private static final int F_MENU_MOVE = Menu.FIRST + 31;

	private FileManager mFileMag;
	private SharedPreferences mSettings;
	private EventHandler mHandler;

	/**
	 * Name of the entry that was long-pressed, relative to the current folder. It is set in
	 * onCreateContextMenu and read by every context action and by the rename dialog.
	 */
	private String mSelectedListItem;
	/**
	 * Full path recorded by Copy or Move; a later "Paste into folder" copies from it while
	 * mHoldingFile is true.
	 */
	private String mCopiedTarget;
	/**
	 * Full path of the zip last tapped in browsing mode; "Extract here" on a folder unpacks it
	 * there once mHoldingZip is set.
	 */
	private String mZippedTarget;
	private String saved_item;
	private int saved_position;
	private boolean saved_multiSelect;
	/**
	 * True when a tapped file should be returned to the caller through setResult, false when it
	 * should be opened in a viewer; onCreate derives it from the intent action.
	 */
	private boolean mReturnIntent = true;
	/**
	 * Set by Copy/Move and cleared by any paste, so the paste item is enabled only after something
	 * was picked.
	 */
	private boolean mHoldingFile = false;
	/**
	 * Set only by the "Extract to..." choice of the zip dialog and cleared after any extract-here
	 * action.
	 */
	private boolean mHoldingZip = false;
	/**
	 * Becomes false after the first back press at "/", so that a second press there finishes the
	 * activity; entering any folder sets it back to true.
	 */
	private boolean mUseBackKey = true;

	private TextView mPathLabel;
	private TextView mDetailLabel;
	private TextView mStorageLabel;
	private EventHandler.TableRow mTable;
	private ImageView mPageRenderView;
	private TextView mProcessingInfoView;
	/**
	 * Static, so once it is switched off (no supported document types, or a failed conversion) it
	 * stays off for the rest of the process. After that, office files fall through to the viewer
	 * branches of fileOpenMainProcess.
	 */
	private static boolean USE_HANGUL_OFFICE_LIB = true;

	/**
	 * In path-picking mode (mReturnPath) the caller gets the current folder instead of the tapped
	 * file. That flag is cleared here, so it applies to one return only.
	 */
	private void returnIntentResults(File data) {
		mReturnIntent = false;
		Intent ret = new Intent();
		if (mReturnPath) {
			mReturnPath = false;
			ret.setData(Uri.parse(mFileMag.getCurrentDir()));
		} else {
			ret.setData(Uri.fromFile(data));
		}
		setResult(RESULT_OK, ret);
		finish();
	}
	
	/**
	 * Returns a raw path string, which MainHandler uses to report the folder that holds the
	 * converted page images.
	 */
	private void returnIntentResults2(String filePath) {
		mReturnIntent = false;
		Intent ret = new Intent();
		ret.setData(Uri.parse(filePath));
		setResult(RESULT_OK, ret);
		finish();
	}

	/**
	 * Used by both header buttons to return the folder being shown. mode does not change the
	 * result code.
	 */
	public void returnIntentResultsPath(String path, int mode) {
		mReturnIntent = false;
		mReturnPath = false;
		Intent ret = new Intent();
		ret.setData(Uri.parse(path));
		if (mode == 1) {
			setResult(RESULT_OK, ret);
		} else {
			setResult(RESULT_OK, ret);
		}
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_filemanager);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		// Defaults apply on first run: hidden files off, thumbnails on, storage label value 0
		// (which as a View visibility means visible), sort type 1.
		mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean showHidden = mSettings.getBoolean(PREFS_HIDDEN, false);
		boolean showThumbnails = mSettings.getBoolean(PREFS_THUMBNAIL, true);
		int storageLabel = mSettings.getInt(PREFS_STORAGE, 0);
		int textColor = mSettings.getInt(PREFS_COLOR, -1);
		int sortType = mSettings.getInt(PREFS_SORT, 1);
		
		// The confirm button and the other header image swap visibility depending on whether the
		// caller asked to pick a folder.
		final ImageButton mBtnConfirm = (ImageButton)findViewById(R.id.confirm_button);
		mBtnConfirm.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				returnIntentResultsPath(mFileMag.getCurrentDir(), 1);
			}
		});
		ImageView mMake_teaching_materials = (ImageView) findViewById(R.id.make_teaching_materials);
		mMake_teaching_materials.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				returnIntentResultsPath(mFileMag.getCurrentDir(), 2);
			}
		});

		String path = null;
		//intent
		Intent intent = getIntent();
		// ACTION_WIDGET opens the browsing mode (files open in a viewer); any other start picks a file
		mReturnIntent = !ACTION_WIDGET.equals(intent.getAction());
		// A missing extras bundle or a missing "select_path" extra throws here. The catch then
		// hides the confirm button and leaves path null, so browsing starts in FileManager's
		// default folder.
		try {
			if(intent.getExtras().getString("select_path").equalsIgnoreCase("select_path")) {
				mBtnConfirm.setVisibility(View.VISIBLE);
				mMake_teaching_materials.setVisibility(View.GONE);
				mReturnPath = true;
			} else {
				mBtnConfirm.setVisibility(View.GONE);
				mMake_teaching_materials.setVisibility(View.VISIBLE);
			}
			path = intent.getExtras().getString("location");
		} catch(Exception e) {
			mBtnConfirm.setVisibility(View.GONE);
		}
		
		// The "location" extra, when present, chooses the starting folder.
		if(path == null) {
			mFileMag = new FileManager();
		} else {
			mFileMag = new FileManager(path);
		}

		mFileMag.setShowHiddenFiles(showHidden);
		mFileMag.setSortType(sortType);
		// We need to know the directory we're in for the adapter.

		if (icicle != null) {
			// After a recreation such as rotation, the folder saved in onSaveInstanceState is
			// handed to the new EventHandler.
			String curDir = icicle.getString("location");
			mHandler = new EventHandler(this, mFileMag, curDir);
		} else {
			mHandler = new EventHandler(this, mFileMag);
		}

		mHandler.setTextColor(Color.BLACK);
		mHandler.setShowThumbnails(showThumbnails);
		// The adapter is an inner class of EventHandler. It is given to both the handler and the
		// ListView so that directory updates from the handler redraw this list.
		mTable = mHandler.new TableRow();
		mHandler.setListAdapter(mTable);
		setListAdapter(mTable);
		registerForContextMenu(getListView());

		mStorageLabel = (TextView) findViewById(R.id.storage_label);
		mDetailLabel = (TextView) findViewById(R.id.detail_label);
		mPathLabel = (TextView) findViewById(R.id.path_label);
		mPathLabel.setText("path: /sdcard");
		updateStorageLabel();
		// The stored integer is used directly as a View visibility constant, so the settings
		// screen has to send 0, 4 or 8.
		mStorageLabel.setVisibility(storageLabel);
		mHandler.setUpdateLabels(mPathLabel, mDetailLabel);

		// The back, home and exit buttons all share mHandler as their click listener, which tells
		// them apart by view id.
		int[] img_button_id = {
				R.id.back_button,
				R.id.home_button,
				R.id.exit_button};
		ImageButton[] bimg = new ImageButton[img_button_id.length];
		for (int i = 0; i < img_button_id.length; i++) {
			bimg[i] = (ImageButton) findViewById(img_button_id[i]);
			bimg[i].setOnClickListener(mHandler);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current folder so that onCreate can reopen it after the activity is recreated.
		outState.putString("location", mFileMag.getCurrentDir());
	}

	private void updateStorageLabel() {
		int kb = 1024;
		StatFs stats = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// sizes in KB
		long total = stats.getBlockCount() * (stats.getBlockSize() / kb);
		long free = stats.getAvailableBlocks() * (stats.getBlockSize() / kb);
		// The counts are in KB, so dividing by 1048576 gives GB. For example, 4096-byte blocks
		// give 4 KB each, and 1,000,000 blocks give 4,000,000 KB, shown as "3.81 GB".
		mStorageLabel.setText(String.format(
				"sdcard: Total %.2f GB \t\tAvailable %.2f GB", (double)total/1048576, (double)free/1048576));
	}


	@Override
	public void onListItemClick(ListView parent, View view, int position,
			long id) {
		// The adapter returns a bare name, so the full path is built by joining it to the current
		// folder with "/".
		String selectedFileString = mHandler.getData(position);
		boolean isMulti = mHandler.isMultiSelected();
		String file_path = mFileMag.getCurrentDir() + "/" + selectedFileString;
		fileOpenMainProcess(position, selectedFileString, isMulti, file_path);
	}
	
	/**
	 * Builds the dialog on the UI thread and sizes it from the "totalPage = " value in msg. If
	 * that value is missing or not a number, the exception is swallowed and no dialog appears.
	 */
	public void showProgress(final String msg) throws NumberFormatException
	{
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String[] tmp = new String[1];
					tmp[0] = msg;
					// tmp only receives the unparsed remainder from extract_string_item;
					// showProgress needs just the count.
					String value = extract_string_item(msg, "totalPage = ", "\n", tmp);
					nProgressMax = Integer.parseInt(value);
					mProgressDlg = new ProgressDialog(FileManagerActivity.this);
					mProgressDlg.setTitle(PowerPen.POWERPEN_NAME);
					mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDlg.setMessage(mStrOfficeFileName);
			        mProgressDlg.setIndeterminate(false);
			        mProgressDlg.setCancelable(false);
			        mProgressDlg.setMax(nProgressMax);
			        mProgressDlg.setProgress(nProgressPos);
			        mProgressDlg.show();
					isShowedProgress = true;
				}
				catch(Exception e)
				{
					
				}
			}
		});
	}
	
	/**
	 * Progress state shared between showProgress and MainHandler: whether the dialog is up, its
	 * maximum (total pages) and the last page count shown.
	 */
	protected boolean isShowedProgress = false; 
	protected int nProgressMax;
	protected int nProgressPos;
	private ProgressDialog mProgressDlg = null;
	
	/**
	 * Receives text reports from the extractor through UIUpdateAdaptor. Branches are chosen by
	 * substrings: the end marker, then success reports ("result = true" with no "result = false"),
	 * then failures.
	 */
	private Handler MainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			// progress information from the document extractor
			case Constants.MSG_UPDATE_INFO:
				String stringInfo = (String) msg.obj;
				
				// The end report lists the rendered page files; getConvertedAndCopyedFile turns
				// them into paths.
				if(-1 < stringInfo.indexOf("## Extract end ... ##"))
				{
					// extract end
					String[] moved_files = getConvertedAndCopyedFile(stringInfo);
					if (moved_files.length == 0) {
						// no page came out: report it as a failed conversion, unless a failure was reported
						if (stringInfo.indexOf("result = false") < 0)
							MainHandler.sendMessage(Message.obtain(MainHandler, Constants.MSG_UPDATE_INFO, "result = false"));
						break;
					}
					
					// The folder name is the current time to the second (yyMMddHHmmss), so
					// conversions done in different seconds never share a folder.
					SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
					long tempTime = System.currentTimeMillis();
					
					int posEnd = moved_files[0].lastIndexOf("/");
					String old_folder = moved_files[0].substring(0, posEnd);
					String new_folder = PowerPen.mOemInfo.getOemInfo05() + "/tmp/" + sdf.format(tempTime);
					File f_new = Environment.getExternalStoragePublicDirectory(new_folder);
					f_new.mkdirs();
					
					// Pages are renamed to 001.png, 002.png, and so on, in the order the report
					// listed them; three pages give 001.png to 003.png.
					for(int i=0; i<moved_files.length; i++)
					{
						File f = new File(moved_files[i]);
						moveFile(f, f_new.getAbsolutePath() + "/" + String.format("%03d", i+1) + ".png");
					}
					// Finishes the activity with the new folder, then closes the progress dialog
					// if it is showing.
					returnIntentResults2(f_new.getAbsolutePath());
					if (isShowedProgress) mProgressDlg.dismiss();
					isShowedProgress = false;
				} else if(-1 <stringInfo.indexOf("result = true") && -1 == stringInfo.indexOf("result = false")) {
					// The first success report that carries a total but no per-page lines opens
					// the dialog; later ones only move its bar.
					if(!isShowedProgress)
					{
						if(-1 < stringInfo.indexOf("totalPage = ") )
						{
							if(-1 == stringInfo.indexOf("page = "))
							{
								showProgress(stringInfo);
							}
						}
					}
					else 
					{
						if(isShowedProgress)
						{
							// The position is the number of "page = " entries in this message, so
							// each report must list all pages done so far.
							nProgressPos = findedwordCount(stringInfo, "page = ");
							mProgressDlg.setProgress(nProgressPos);
						}
					}
				} else if (-1 <stringInfo.indexOf("result = false")) {
					// A failed conversion turns off the office library for later taps and closes
					// any open progress dialog.
					Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.convert_fail), Toast.LENGTH_SHORT).show();
					USE_HANGUL_OFFICE_LIB = false;
					if(isShowedProgress)
					{
						mProgressDlg.dismiss();
						isShowedProgress = false;
					}
				}
				break;
			default :
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void stopProgressDlgByFailed()
	{
		mProgressDlg.dismiss();
		isShowedProgress = false;
	}
	
	/**
	 * Counts how often str_findword occurs by splitting on it. For example, "page = 1\npage = 2\n"
	 * splits into three pieces, so the count is 2. The word is used as a regular expression.
	 */
	protected int findedwordCount(String str_content, String str_findword) 
	{
		return str_content.split(str_findword).length - 1;
	}
		
	/**
	 * Moves by renaming, so the file keeps its data and only its path changes.
	 */
	private void moveFile(File f, String str_file)
	{
		File f_to = new File(str_file);
		f.renameTo(f_to);
	}
	
	/**
	 * Copies file to save_file.
	 * @param file
	 * @param save_file
	 * @return false if the source file is missing
	 */
	private boolean copyFile(File file, String save_file)
	{
		if (file != null && file.exists())
		{
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				FileOutputStream newfos = new FileOutputStream(save_file);
				int readcount=0;
				byte[] buffer = new byte[1024];
				while((readcount = fis.read(buffer,0,1024))!= -1){
					newfos.write(buffer,0,readcount);
				}
				newfos.close();
				fis.close();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}
	
	
	// Parses the extraction message: a "totalPage = " line followed by
	// one "path = " line per page.
	private String[] getConvertedAndCopyedFile(final String msg) 
	{
		String[] tmp = new String[1];
		tmp[0] = msg;
		if (msg.indexOf("totalPage = ") < 0) {
			return new String[0];
		}
		// For "totalPage = 2\npath = /x/a.png\npath = /x/b.png\n", the total is 2. Each loop pass
		// then reads the next "path = " value from the remainder left in tmp[0], giving "/x/a.png"
		// and then "/x/b.png".
		String value = extract_string_item(msg, "totalPage = ", "\n", tmp);
		int nTotalPage = Integer.parseInt(value);
		
		String[] retVals = new String[Math.max(nTotalPage, 0)];
		for(int i=0; i<nTotalPage; i++)
		{
			value = extract_string_item(tmp[0], "path = ", "\n", tmp);
			retVals[i] = value;
		}
		return retVals;
	}

	/**
	 * Returns the text between str_start and the next str_end, and leaves in str_tmps[0] what
	 * follows that str_end so that repeated calls walk through a message. For example, "totalPage
	 * = 3\nrest" gives "3" and leaves "rest".
	 */
	public String extract_string_item(String str, String str_start, String str_end, String[] str_tmps) 
	{
		boolean isError = false;
		// str must contain str_start: if it does not, pos1 is -1 and substring throws
		// StringIndexOutOfBoundsException. Callers check for the start text first.
		int pos1 = str.indexOf(str_start);
		str_tmps[0] = str.substring(pos1);
		int pos2 = str_tmps[0].indexOf(str_end);
		// With no end delimiter, the item runs to the end of the text and nothing is left for
		// later calls.
		if(pos2 == -1)
		{
			pos2 = str_tmps[0].length();
			isError = true;
		}
		String str_item = str_tmps[0].substring(str_start.length(), pos2);
		if(isError)
		{
			str_tmps[0] = "";
		}
		else
		{
			// pos2 + 1 skips a delimiter of one character, which is what the callers pass ("\n").
			str_tmps[0] = str_tmps[0].substring(pos2+1);
		}
		return str_item;
	}
	
	/**
	 * Intent action that onCreate checks to choose browsing mode over picking mode.
	 */
	public static final String ACTION_WIDGET =
		"com.nexes.manager.Main.ACTION_WIDGET";
	/**
	 * Set when the caller passed "select_path", so that a returned result carries the current
	 * folder.
	 */
	private boolean mReturnPath = false;

	/**
	 * The back key walks up one folder, or turns off multi-select first. At "/" it needs two
	 * presses to finish. Returning false leaves the key unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		String currentDir = mFileMag.getCurrentDir();
		boolean handled = true;
		// The search key opens the search dialog built in onCreateDialog.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			showDialog(SEARCH_B);
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey
				&& !currentDir.equals("/")) {
			// While multi-select is on, back ends it instead of leaving the folder.
			if (mHandler.isMultiSelected()) {
				mTable.killMultiSelect(true);
				Toast.makeText(this, "Multi-select is now off",
						Toast.LENGTH_SHORT).show();
			} else {
				mHandler.stopThumbnailThread();
				mHandler.updateDirectory(mFileMag.getPreviousDir());
				mPathLabel.setText(mFileMag.getCurrentDir());
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK && mUseBackKey
				&& currentDir.equals("/")) {
			// First press at the root: it only warns and arms mUseBackKey so that the next press
			// quits.
			Toast.makeText(this, "Press back again to quit.",
					Toast.LENGTH_SHORT).show();
			if (mHandler.isMultiSelected()) {
				mTable.killMultiSelect(true);
				Toast.makeText(this, "Multi-select is now off",
						Toast.LENGTH_SHORT).show();
			}
			mUseBackKey = false;
			mPathLabel.setText(mFileMag.getCurrentDir());
			handled = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !mUseBackKey
				&& currentDir.equals("/")) {
			// Second press at the root, with no folder entered in between.
			finish();
			handled = false;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Settings come back with RESULT_CANCELED. Each value is written to preferences and then
	 * applied live, and the folder is reloaded so that sorting and hidden-file changes show at
	 * once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		SharedPreferences.Editor editor = mSettings.edit();
		if (requestCode == SETTING_REQ && resultCode == RESULT_CANCELED) {
			boolean showHidden = data.getBooleanExtra("HIDDEN", false);
			boolean showThumbnails = data.getBooleanExtra	("THUMBNAIL", true);
			int textColor = data.getIntExtra("COLOR", -1);
			int sort = data.getIntExtra("SORT", 0);
			int storage = data.getIntExtra("SPACE", 0);
			editor.putBoolean(PREFS_HIDDEN, showHidden);
			editor.putBoolean(PREFS_THUMBNAIL, showThumbnails);
			editor.putInt(PREFS_COLOR, textColor);
			editor.putInt(PREFS_SORT, sort);
			editor.putInt(PREFS_STORAGE, storage);
			editor.commit();
			mFileMag.setShowHiddenFiles(showHidden);
			mFileMag.setSortType(sort);
			// The text color is always black here; the COLOR extra is only stored.
			mHandler.setTextColor(Color.BLACK);
			mHandler.setShowThumbnails(showThumbnails);
			mStorageLabel.setVisibility(storage);
			// getNextDir with true appears to reload the current folder rather than descend into a
			// child, since the current folder itself is passed.
			mHandler.updateDirectory(
					mFileMag.getNextDir(mFileMag.getCurrentDir(), true));
		}
	}

	/**
	 * Builds the folder or file menu for the long-pressed entry. While multi-select is on, neither
	 * branch runs, so no items are added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		boolean multi_select = mHandler.hasMultiSelectData();
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo)menuInfo;
		// Saved for onContextItemSelected and the rename dialog, which run after this menu closes.
		mSelectedListItem = mHandler.getData(info.position);
		if (mFileMag.isDirectory(mSelectedListItem) &&
				!mHandler.isMultiSelected()) {
			menu.setHeaderTitle("Folder operations");
			menu.add(0, D_MENU_DELETE, 0, "Delete Folder");
			menu.add(0, D_MENU_RENAME, 0, "Rename Folder");
			menu.add(0, D_MENU_COPY, 0, "Copy Folder");
			menu.add(0, D_MENU_MOVE, 0, "Move(Cut) Folder");
			menu.add(0, D_MENU_ZIP, 0, "Zip Folder");
			MenuItem paste = menu.add(0, D_MENU_PASTE, 0, "Paste into folder");
			// Paste is possible after a single Copy/Move or while the handler holds multi-selected
			// paths.
			paste.setEnabled(mHoldingFile || multi_select);
			MenuItem unzip = menu.add(0, D_MENU_UNZIP, 0, "Extract here");
			// Extract is enabled only after "Extract to..." was chosen for a zip.
			unzip.setEnabled(mHoldingZip);
		} else if(!mFileMag.isDirectory(mSelectedListItem) && !mHandler.isMultiSelected()) {
			// Files get no paste, zip or extract items; those actions target folders only.
			menu.setHeaderTitle("File Operations");
			menu.add(0, F_MENU_DELETE, 0, "Delete File");
			menu.add(0, F_MENU_RENAME, 0, "Rename File");
			menu.add(0, F_MENU_COPY, 0, "Copy File");
			menu.add(0, F_MENU_MOVE, 0, "Move(Cut) File");
			menu.add(0, F_MENU_ATTACH, 0, "Email File");
		}

	}

	/**
	 * Carries out the chosen menu action on mSelectedListItem. Every case except default returns
	 * true to mark the item as consumed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AlertDialog.Builder choice;
		switch(item.getItemId()) {
			case D_MENU_DELETE:
			case F_MENU_DELETE:
				choice = new AlertDialog.Builder(this);
				choice.setTitle("Warning ");
				choice.setMessage("Deleting " + mSelectedListItem +
				" cannot be undone. Are you sure you want to delete?");
				choice.setCancelable(false);
				choice.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});
				choice.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The path is rebuilt when the button is pressed, so it uses the current
						// folder at confirmation time.
						mHandler.deleteFile(mFileMag.getCurrentDir() +
								"/" + mSelectedListItem);
						return;
					}
				});
				AlertDialog alert_d = choice.create();
				alert_d.show();
				return true;
			case D_MENU_RENAME:
				showDialog(D_MENU_RENAME);
				return true;
			case F_MENU_RENAME:
				showDialog(F_MENU_RENAME);
				return true;
			// Passes the folder's full path to the handler, which creates the archive.
			case D_MENU_ZIP:
				String dir = mFileMag.getCurrentDir();
				mHandler.zipFile(dir + "/" + mSelectedListItem);
				return true;
			case F_MENU_MOVE:
			case D_MENU_MOVE:
			case F_MENU_COPY:
			case D_MENU_COPY:
				// A move is a copy with delete-after-copy turned on in the handler; copy and move
				// then share the holding step.
				if (item.getItemId() == F_MENU_MOVE || item.getItemId() == D_MENU_MOVE) {
					mHandler.setDeleteAfterCopy(true);
				}
				mHoldingFile = true;
				// Only one single item can be held at a time; a new Copy or Move replaces the
				// previous path.
				mCopiedTarget = mFileMag.getCurrentDir() + "/" + mSelectedListItem;
				mDetailLabel.setText("Holding " + mSelectedListItem);
				return true;
			// Sends the file as an EXTRA_STREAM attachment in an ACTION_SEND intent with type
			// "application/mail".
			case F_MENU_ATTACH:
				File file = new File(mFileMag.getCurrentDir() + "/" + mSelectedListItem);
				Intent mailIntent = new Intent();
				mailIntent.setAction(android.content.Intent.ACTION_SEND);
				mailIntent.setType("application/mail");
				mailIntent.putExtra(android.content.Intent.EXTRA_BCC, "");
				mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(mailIntent);
				return true;
			case D_MENU_PASTE:
				// Multi-selected paths take priority over a single held path; both go into the
				// long-pressed folder.
				boolean isMulti = mHandler.hasMultiSelectData();
				if (isMulti) {
					mHandler.copyFileMultiSelect(mFileMag.getCurrentDir() + "/" + mSelectedListItem);
				} else {
					if (mHoldingFile && mCopiedTarget.length() > 1) {
						mHandler.copyFile(mCopiedTarget, mFileMag.getCurrentDir() + "/" + mSelectedListItem);
						mDetailLabel.setText("");
					}
				}
				// Holding ends after any paste attempt, even when nothing was copied.
				mHoldingFile = false;
				return true;
			case D_MENU_UNZIP:
				// The held zip path is split at its last "/". For example, "/sdcard/a/b.zip" gives
				// old_dir "/sdcard/a" and name "b.zip", and the archive is unpacked into the
				// long-pressed folder.
				if (mHoldingZip && mZippedTarget.length() > 1) {
					String new_dir = mFileMag.getCurrentDir() + "/" + mSelectedListItem + "/";
					String old_dir = mZippedTarget.substring(0, mZippedTarget.lastIndexOf("/"));
					String name = mZippedTarget.substring(mZippedTarget.lastIndexOf("/") + 1, mZippedTarget.length());
					// Checks that the archive is readable and the target folder writable before
					// unpacking; otherwise only a toast is shown.
					if (new File(mZippedTarget).canRead() && new File(new_dir).canWrite()) {
						mHandler.unZipFileToDir(name, new_dir, old_dir);
						mPathLabel.setText(new_dir);
					} else {
						Toast.makeText(this, "You do not have permission to unzip " + name,
								Toast.LENGTH_SHORT).show();
					}
				}
				// The hold is cleared whether or not extraction ran, so each "Extract to..."
				// serves one extraction.
				mHoldingZip = false;
				mDetailLabel.setText("");
				mZippedTarget = "";
				return true;
			default:
				return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Rename asks a new name for the held item; search lists the names under the current folder.
		final EditText input = new EditText(this);
		input.setId(android.R.id.edit);
		input.setSingleLine();
		if (id != SEARCH_B) {
			input.setText(mSelectedListItem);
		}
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(id == SEARCH_B ? "Search" : "Rename " + mSelectedListItem)
				.setView(input)
				.setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Surrounding spaces are trimmed from both the search text and the new
						// name.
						String text = input.getText().toString().trim();
						if (id == SEARCH_B) {
							mHandler.searchForFile(text);
						} else if (mFileMag.renameTarget(mFileMag.getCurrentDir() + "/" + mSelectedListItem, text)) {
							mHandler.updateDirectory(mFileMag.getNextDir(mFileMag.getCurrentDir(), true));
						} else {
							Toast.makeText(FileManagerActivity.this, "Can't rename " + mSelectedListItem,
									Toast.LENGTH_SHORT).show();
						}
					}
				}).create();
		// made again on each show, for the item held then
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				removeDialog(id);
			}
		});
		return dialog;
	}

	/**
	 * Lists the office-type files in the same folder as file_path. It returns null when the path
	 * is null or does not exist.
	 */
	private File[] getOfficeFileListFromDir(final String file_path){
		File selectedFile = null;
		File[] files = null;
		if(null != file_path){
			selectedFile = new File(file_path);
			if(selectedFile.exists()) {
				File parentsDir = selectedFile.getParentFile();
				files = parentsDir.listFiles(mOfficeFileFilter);
			}
		}
		
		return files;
	}
	
	/**
	 * Case-insensitive suffix test against mOfficeSuffix; for example, "Plan.DOCX" is accepted.
	 */
	private FilenameFilter mOfficeFileFilter = new FilenameFilter() {
		
		@Override
		public boolean accept(File dir, String filename) {
			boolean isOfficeFile = false;
			
			for(String str_suffix : mOfficeSuffix){
				if(filename.toLowerCase().endsWith(str_suffix)) {
					isOfficeFile = true;
					break;
				}
			}
			
			return isOfficeFile;
		}
	};

	protected CharSequence mStrOfficeFileName = "";
	/**
	 * Lowercase extensions, with the dot, handled by the extraction library; isHanGulOffice
	 * compares against them exactly.
	 */
	final String[] mOfficeSuffix = {
		".txt", ".rtf", ".dot", ".doc", ".docx", ".dotx", ".hwdt", ".wbk", ".show", ".hsdt",
		".htheme", ".ppt", ".pptx", ".thmx", ".potx", ".cell", ".csv", ".hcdt", ".htm", ".html",
		".prn", ".tsv", ".xls", ".xlt", ".xlsb", ".xlsm", ".xltx", ".xlsx", ".xltm",
		".hwp", ".hwt", ".hwpx", ".hml", ".pdf"};
	
	/**
	 * Resolves a Uri to a filesystem path. Content Uris are queried for the MediaStore DATA
	 * column; file Uris and bare paths (no scheme) return their path; any other scheme, or a
	 * failed query, returns null.
	 */
	private String getPath2(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		String path = null;
		Cursor cursor = null;
		
		String str_scheme = uri.getScheme();
		if(ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(str_scheme)) {
			try {
				cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
				cursor.moveToFirst();
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				return cursor.getString(column_index);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null) cursor.close();
			}
		} else if(null == str_scheme || ContentResolver.SCHEME_FILE.equalsIgnoreCase(str_scheme)) {
			return uri.getPath();
		}
		
		return path;
	}
	
	/**
	 * Exact match, so file_ext must already be lowercase and include the dot, as
	 * fileOpenMainProcess prepares it.
	 */
	private boolean isHanGulOffice(final String file_ext) {
		boolean isHanGulOffcie = false;
		
		for(int i = 0; i < mOfficeSuffix.length; i++)
		{
			if(mOfficeSuffix[i].equals(file_ext))
			{
				isHanGulOffcie = true;
				break;
			}
		}
		return isHanGulOffcie;
	}

	/**
	 * Dispatches a tap on an entry. The order of checks matters: multi-select first, then folders,
	 * then the office library, then fixed extension groups. Because the office list includes .pdf,
	 * .ppt, .doc, .xls, .hwp, .html and .txt, those later branches are reached only after
	 * USE_HANGUL_OFFICE_LIB has been switched off.
	 */
	public void fileOpenMainProcess(int position, final String selectedFileString, boolean isMulti, String file_path) {
		File file = new File(file_path);
		String selectedFile_ext = "";
		try {
			// Takes everything from the last dot and lowercases it; for example, "Report.DOCX"
			// gives ".docx". A name without a dot makes lastIndexOf return -1, substring throws,
			// and the extension stays "" so the default branch is used.
			selectedFile_ext = selectedFileString.substring(selectedFileString.lastIndexOf("."), selectedFileString.length()).toLowerCase();
		} catch (IndexOutOfBoundsException e) {

		}
		// In multi-select a tap only records the position and path, and nothing opens.
		if (isMulti) {
			mTable.addMultiPosition(position, file.getPath());
		} else if (file.isDirectory()) {
			if (file.canRead()) {
				mHandler.stopThumbnailThread();
				mHandler.updateDirectory(mFileMag.getNextDir(selectedFileString, false));
				mPathLabel.setText(mFileMag.getCurrentDir());
				// Entering a folder re-arms the back key after a first back press at the root.
				if (!mUseBackKey) {
					mUseBackKey = true;
				}
			} else {
				Toast.makeText(this, "Can't read folder due to permissions", Toast.LENGTH_SHORT).show();
			}
		} else if (USE_HANGUL_OFFICE_LIB && isHanGulOffice(selectedFile_ext)) {
			// A service is created for each tap; a count of 0 supported document types turns the
			// library off.
			HOfficeService mService = new HOfficeService(getApplicationContext());
			// The flag is cleared before the recursive call, so the call runs only once and goes
			// to the extension branches.
			if(mService.getAvaliableDocType(getApplicationContext()) == 0 )
			{
				USE_HANGUL_OFFICE_LIB = false;
				fileOpenMainProcess(position, selectedFileString, isMulti, file_path);
			}
			else
			{	
				mPageRenderView = (ImageView) findViewById(R.id.render_view);
				mProcessingInfoView = (TextView) findViewById(R.id.info_view);
				mProcessingInfoView.setText(" ### --------- processing info ---------- ###");
				
				// Reports from the extractor reach MainHandler through this adapter; the render
				// and info views show its output.
				UIUpdateAdaptor mUIAdapter = new UIUpdateAdaptor(mPageRenderView, mProcessingInfoView, MainHandler);
				DocumentExtract mExtractor = new DocumentExtract(mService, mUIAdapter);
				
				List<String> extractFileList = new ArrayList<String>();
				
				// For a plain path the parsed Uri has no scheme, so getPath2 returns the path
				// unchanged.
				Uri uri = Uri.parse(file_path);
				mStrOfficeFileName = file_path;
				
				if(null != uri) {
					String path = getPath2(uri);
					getOfficeFileListFromDir(path);
					extractFileList.add(path);
				}
				
				// Extraction then runs on its own; its result arrives later as messages on
				// MainHandler, not as a return value.
				if(extractFileList.size() > 0) mExtractor.excute(extractFileList);
				
				saved_position = position;
				saved_item = selectedFileString;
				saved_multiSelect = isMulti;
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".mp3") ||
				selectedFile_ext.equalsIgnoreCase(".m4a")) {
			if (mReturnIntent) {
				returnIntentResults(file);
			} else {
				Intent i = new Intent();
				i.setAction(android.content.Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(file), "audio/*");
				startActivity(i);
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".jpeg") ||
				selectedFile_ext.equalsIgnoreCase(".jpg") ||
				selectedFile_ext.equalsIgnoreCase(".png") ||
				selectedFile_ext.equalsIgnoreCase(".gif") ||
				selectedFile_ext.equalsIgnoreCase(".tiff")) {
			if (file.exists()) {
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent picIntent = new Intent();
					picIntent.setAction(android.content.Intent.ACTION_VIEW);
					picIntent.setDataAndType(Uri.fromFile(file), "image/*");
					startActivity(picIntent);
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".m4v") ||
				selectedFile_ext.equalsIgnoreCase(".3gp") ||
				selectedFile_ext.equalsIgnoreCase(".wmv") ||
				selectedFile_ext.equalsIgnoreCase(".mp4") ||
				selectedFile_ext.equalsIgnoreCase(".ogg") ||
				selectedFile_ext.equalsIgnoreCase(".wav")) {
			if (file.exists()) {
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent movieIntent = new Intent();
					movieIntent.setAction(android.content.Intent.ACTION_VIEW);
					movieIntent.setDataAndType(Uri.fromFile(file), "video/*");
					startActivity(movieIntent);
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".zip")) {
			// In picking mode a zip is returned like any other file; only browsing mode offers
			// extraction.
			if (mReturnIntent) {
				returnIntentResults(file);
			} else {
				AlertDialog.Builder choice = new AlertDialog.Builder(this);
				// Recorded before the dialog opens, so that the "Extract to..." choice can later
				// be completed from a folder's context menu.
				mZippedTarget = mFileMag.getCurrentDir() + "/" + selectedFileString;
				final String[] option = new String[2];
				option[0] = "Extract here";
				option[1] = "Extract to...";
				choice.setTitle("Extract");
				choice.setItems(option, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int choice) {
						// Choice 0 unpacks into the current folder at once; choice 1 only marks
						// the zip as held.
						switch (choice) {
							case 0:
								String dir = mFileMag.getCurrentDir();
								mHandler.unZipFile(selectedFileString, dir + "/");
								break;
							case 1:
								mDetailLabel.setText("Holding " +
										selectedFileString + " to extract");
								mHoldingZip = true;
								break;
						}
					}
				});
				AlertDialog ad = choice.create();
				ad.show();
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".gzip") ||
				selectedFile_ext.equalsIgnoreCase(".gz")) {
			if (mReturnIntent) {
				returnIntentResults(file);
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".pdf")) {
			if (file.exists()) {
				// Each document branch first passes the file to the main app's window mode (if it
				// is running), then returns or views it.
				doServiceMode(file, selectedFile_ext);
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
					try {
						startActivity(pdfIntent);
						// The activity finishes only when a viewer was found; otherwise it stays
						// open behind the toast.
						finish();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a pdf viewer",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".ppt") ||
				selectedFile_ext.equalsIgnoreCase(".pptx") ||
				selectedFile_ext.equalsIgnoreCase(".pps") ||
				selectedFile_ext.equalsIgnoreCase(".pptm")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
						
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
					try {
						startActivity(pdfIntent);
						finish();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a ppt viewer",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".xls") ||
				selectedFile_ext.equalsIgnoreCase(".xlsx") ||
				selectedFile_ext.equalsIgnoreCase(".xlsm")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
						
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
					try {
						startActivity(pdfIntent);
						finish();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a ppt viewer",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".doc") ||
				selectedFile_ext.equalsIgnoreCase(".docx") ||
				selectedFile_ext.equalsIgnoreCase(".docm")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
						
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(file), "application/msword");
					try {
						startActivity(pdfIntent);
						finish();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a ppt viewer",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if(selectedFile_ext.equalsIgnoreCase(".xps")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
						
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-xpsdocument");
					try {
						startActivity(pdfIntent);
						finish();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a ppt viewer",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if(selectedFile_ext.equalsIgnoreCase(".hwp")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
						
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent pdfIntent = new Intent();
					pdfIntent.setAction(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(Uri.fromFile(file), "application/hwp");
					try {
						startActivity(pdfIntent);
						finish();
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a ppt viewer",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".apk")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent apkIntent = new Intent();
					apkIntent.setAction(android.content.Intent.ACTION_VIEW);
					apkIntent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(apkIntent);
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".html") ||
				selectedFile_ext.equalsIgnoreCase(".htm") ||
				selectedFile_ext.equalsIgnoreCase(".mht")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent htmlIntent = new Intent();
					htmlIntent.setAction(Intent.ACTION_VIEW);
					htmlIntent.setDataAndType(Uri.fromFile(file), "text/html");
					try {
						startActivity(htmlIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find a HTML viewer",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (selectedFile_ext.equalsIgnoreCase(".txt")) {
			if (file.exists()) {
				doServiceMode(file, selectedFile_ext);
				if (mReturnIntent) {
					returnIntentResults(file);
				} else {
					Intent txtIntent = new Intent();
					txtIntent.setAction(Intent.ACTION_VIEW);
					txtIntent.setDataAndType(Uri.fromFile(file), "text/plain");
					try {
						startActivity(txtIntent);
					} catch (ActivityNotFoundException e) {
						txtIntent.setType("text/*");
						startActivity(txtIntent);
					}
				}
			}
		} else {
			// Unknown extensions are returned in picking mode, or offered as plain text to any
			// viewer in browsing mode.
			if (file.exists()) {
				if (mReturnIntent) {
					// In this branch the main app is notified only in picking mode, right before
					// the result is returned.
					doServiceMode(file, selectedFile_ext);
					returnIntentResults(file);
				} else {
					Intent generic = new Intent();
					generic.setAction(Intent.ACTION_VIEW);
					generic.setDataAndType(Uri.fromFile(file), "text/plain");
					try {
						startActivity(generic);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, "Sorry, couldn't find anything to open " +
								file.getName(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	private void doServiceMode(File viewerfile, String ext) {
		// Sets all three pending-file fields before actionWindowMode so that it sees a complete
		// request. Without PowerPenMain.instance there is no main app to send to window mode.
		if (PowerPenMain.instance == null) {
			return;
		}
		PowerPenMain.instance.as_soon_as_file = viewerfile;
		PowerPenMain.instance.as_soon_as_file_ext = ext;
		PowerPenMain.instance.as_soon_as_file_open = true;
		
		PowerPenMain.instance.actionWindowMode();
	}
}
