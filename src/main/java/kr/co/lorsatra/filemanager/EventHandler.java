/*
 * Sits between FileManager and the list UI: mDataSource is the very list the TableRow adapter
 * shows, so every directory change refills it in place and notifies the adapter. Navigation calls
 * FileManager synchronously. Delete, copy, move, zip, unzip and search each run as one
 * BackgroundWork task behind a modal progress dialog, and when done they relist the current
 * directory or show the search hits. Image thumbnails are decoded one at a time on a single
 * background executor and handed back to the UI thread through mUiHandler. setListAdapter must
 * come before anything that refreshes the list, since mDelegate is used without a null check.
 */
package kr.co.lorsatra.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Utils;

/**
 * Fills FileManagerActivity's list from a FileManager, handles its back, home and exit buttons,
 * and runs the long file work (delete, copy, move, zip, unzip, search) off the UI thread,
 * refreshing the list when it ends.
 */
public class EventHandler implements View.OnClickListener {
	/**
	 * Task types; each also indexes WORK for the dialog title, so the two must stay in the same
	 * order.
	 */
	private static final int DELETE = 0;
	private static final int COPY = 1;
	private static final int ZIP = 2;
	private static final int UNZIP = 3;
	private static final int SEARCH = 4;
	private static final String[] WORK = { "Deleting", "Copying", "Zipping", "Extracting", "Searching" };
	/**
	 * Thumbnail edge in pixels, used both for decoding and for the drawable bounds.
	 */
	private static final int THUMB_SIZE = 48;

	private final Context mContext;
	private final FileManager mFileMang;
	private final ArrayList<String> mDataSource;
	/**
	 * Full paths of the selected rows, compared with File.getPath() in getView.
	 */
	private final ArrayList<String> mMultiSelectData = new ArrayList<String>();
	/**
	 * Thumbnail cache by full path; a null value means a decode is queued or failed. It is read
	 * and written from getView and the main-looper callback, both on the UI thread.
	 */
	private final HashMap<String, BitmapDrawable> mThumbnails = new HashMap<String, BitmapDrawable>();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first thumbnail request and dropped by stopThumbnailThread; pending results
	 * from an older executor are ignored.
	 */
	private ExecutorService mThumbnailThread;
	private TableRow mDelegate;
	private TextView mPathLabel;
	private int mColor = Color.WHITE;
	private boolean mShowThumbnails = true;
	private boolean mMultiSelected = false;
	/**
	 * One-shot flag: the next COPY task turns into a move and clears it.
	 */
	private boolean mDeleteAfterCopy = false;

	public EventHandler(Context context, FileManager manager) {
		this(context, manager, manager.getCurrentDir());
	}

	/** Lists location instead of the manager's start directory. */
	public EventHandler(Context context, FileManager manager, String location) {
		mContext = context;
		mFileMang = manager;
		// The copy keeps mDataSource owned here, so later clear and addAll calls don't touch the
		// list FileManager returned.
		mDataSource = new ArrayList<String>(manager.getNextDir(location, true));
	}

	public void setListAdapter(TableRow adapter) {
		mDelegate = adapter;
	}

	public void setUpdateLabels(TextView path, TextView label) {
		mPathLabel = path;
		mPathLabel.setText(mFileMang.getCurrentDir());
	}

	public void setTextColor(int color) {
		mColor = color;
	}

	public void setShowThumbnails(boolean show) {
		mShowThumbnails = show;
	}

	/**
	 * shutdownNow interrupts the running decode and drops queued ones; the cache is emptied so
	 * rows of the next directory start fresh.
	 */
	public void stopThumbnailThread() {
		if (mThumbnailThread != null) {
			mThumbnailThread.shutdownNow();
			mThumbnailThread = null;
		}
		mThumbnails.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// Thumbnail work of the directory being left is stopped before the listing changes.
			stopThumbnailThread();
			updateDirectory(mFileMang.getPreviousDir());
			break;
		case R.id.home_button:
			stopThumbnailThread();
			updateDirectory(mFileMang.getNextDir(mFileMang.getHomeDir(), true));
			break;
		// The context must be an Activity for the exit button to work.
		case R.id.exit_button:
			((Activity) mContext).finish();
			break;
		}
	}

	public String getData(int position) {
		return mDataSource.get(position);
	}

	public void updateDirectory(ArrayList<String> content) {
		// Refilled in place, not replaced, because the adapter holds this same list object.
		mDataSource.clear();
		mDataSource.addAll(content);
		if (mPathLabel != null) {
			mPathLabel.setText(mFileMang.getCurrentDir());
		}
		mDelegate.notifyDataSetChanged();
	}

	public boolean isMultiSelected() {
		return mMultiSelected;
	}

	public boolean hasMultiSelectData() {
		return mMultiSelectData.size() > 0;
	}

	public void setDeleteAfterCopy(boolean delete) {
		mDeleteAfterCopy = delete;
	}

	public void deleteFile(String path) {
		new BackgroundWork(DELETE).execute(path);
	}

	/** Copies src into destDir, or moves it when setDeleteAfterCopy(true) came before. */
	public void copyFile(String src, String destDir) {
		new BackgroundWork(COPY).execute(destDir, src);
	}

	public void copyFileMultiSelect(String destDir) {
		// The selection is copied before killMultiSelect clears it; destDir goes first because
		// doInBackground reads params[0] as the destination and the rest as sources.
		ArrayList<String> params = new ArrayList<String>(mMultiSelectData);
		params.add(0, destDir);
		mDelegate.killMultiSelect(true);
		new BackgroundWork(COPY).execute(params.toArray(new String[params.size()]));
	}

	public void zipFile(String path) {
		new BackgroundWork(ZIP).execute(path);
	}

	/** Extracts the zip file name of the current directory into dir. */
	public void unZipFile(String name, String dir) {
		new BackgroundWork(UNZIP).execute(mFileMang.getCurrentDir() + "/" + name, dir);
	}

	/** Extracts the zip file name of oldDir into newDir. */
	public void unZipFileToDir(String name, String newDir, String oldDir) {
		new BackgroundWork(UNZIP).execute(oldDir + "/" + name, newDir);
	}

	/** Lists the names under the current directory that contain text. */
	public void searchForFile(String text) {
		new BackgroundWork(SEARCH).execute(mFileMang.getCurrentDir(), text);
	}

	private class BackgroundWork extends AsyncTask<String, Void, Object> {
		private final int mType;
		/**
		 * Fixed at construction on the caller's thread, so a later setDeleteAfterCopy call doesn't
		 * change a task already created.
		 */
		private final boolean mMove;
		private ProgressDialog mDialog;

		BackgroundWork(int type) {
			mType = type;
			mMove = type == COPY && mDeleteAfterCopy;
			if (mMove) {
				mDeleteAfterCopy = false;
			}
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			mDialog = ProgressDialog.show(mContext, mMove ? "Moving" : WORK[mType], "Please wait...", true, false);
		}

		@Override
		protected Object doInBackground(String... params) {
			switch (mType) {
			case DELETE:
				return mFileMang.deleteTarget(params[0]);
			case COPY:
				// &= evaluates the right side every time, so one failed item doesn't stop the
				// others, and the result is true only if all succeed. Example: sources a, b and c
				// with b failing give false, yet a and c are still copied.
				boolean done = true;
				for (int i = 1; i < params.length; i++) {
					done &= mMove ? mFileMang.moveToDirectory(params[i], params[0])
							: mFileMang.copyToDirectory(params[i], params[0]);
				}
				return done;
			case ZIP:
				return mFileMang.createZipFile(params[0]);
			case UNZIP:
				return mFileMang.extractZipFiles(params[0], params[1]);
			default:
				// Only SEARCH reaches here; it returns the list of matching paths that
				// onPostExecute casts back.
				return mFileMang.searchInDirectory(params[0], params[1]);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			mDialog.dismiss();
			// Search shows its hits in a dialog and leaves the listing as it was.
			if (mType == SEARCH) {
				ArrayList<String> found = (ArrayList<String>) result;
				new AlertDialog.Builder(mContext)
						.setTitle(found.size() + " found under " + mFileMang.getCurrentDir())
						.setItems(found.toArray(new String[found.size()]), null)
						.setPositiveButton("OK", null)
						.show();
				return;
			}
			String what = mMove ? "Moving" : WORK[mType];
			Toast.makeText(mContext, what + ((Boolean) result ? " done" : " failed"),
					Toast.LENGTH_SHORT).show();
			// Relists the current directory so that added, removed or moved entries show up.
			updateDirectory(mFileMang.getNextDir(mFileMang.getCurrentDir(), true));
		}
	}

	/** The list rows: name, then size or item count and date, with image thumbnails. */
	public class TableRow extends ArrayAdapter<String> {

		public TableRow() {
			// Backed by mDataSource, the same list the handler refills.
			super(mContext, R.layout.filemanager_tablerow, mDataSource);
		}

		public void killMultiSelect(boolean clearData) {
			mMultiSelected = false;
			if (clearData) {
				mMultiSelectData.clear();
			}
			notifyDataSetChanged();
		}

		/** Selects path, or unselects it when it is selected. */
		public void addMultiPosition(int index, String path) {
			// remove returns false when path wasn't selected, so one call toggles it.
			if (!mMultiSelectData.remove(path)) {
				mMultiSelectData.add(path);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// Rows are recycled, and a reused convertView gets every field set again below.
				row = LayoutInflater.from(mContext).inflate(R.layout.filemanager_tablerow, parent, false);
			}
			TextView top = (TextView) row.findViewById(R.id.top_view);
			TextView bottom = (TextView) row.findViewById(R.id.bottom_view);
			File file = new File(mFileMang.getCurrentDir(), mDataSource.get(position));
			String date = DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()).toString();
			// list() is null for plain files and unreadable folders, which are shown as 0 items.
			String[] items = file.list();
			top.setText(file.getName());
			bottom.setText((file.isDirectory() ? (items == null ? 0 : items.length) + " items"
					: Formatter.formatFileSize(mContext, file.length())) + " | " + date);
			top.setTextColor(mColor);
			bottom.setTextColor(mColor);
			top.setCompoundDrawables(getThumbnail(file), null, null, null);
			// Selection is matched by full path.
			row.setBackgroundColor(mMultiSelectData.contains(file.getPath()) ? Color.LTGRAY : Color.TRANSPARENT);
			return row;
		}
	}

	/** The cached thumbnail of an image file; a missing one is decoded on the thumbnail thread. */
	private BitmapDrawable getThumbnail(final File file) {
		String ext = FileManager.extension(file.getName()).toLowerCase();
		// startsWith("jp") accepts both jpg and jpeg; other files, or all files when thumbnails
		// are off, get no icon.
		if (!mShowThumbnails || !(ext.equals("png") || ext.startsWith("jp") || ext.equals("gif") || ext.equals("bmp"))) {
			return null;
		}
		final String path = file.getPath();
		if (mThumbnails.containsKey(path)) {
			return mThumbnails.get(path);
		}
		// A null placeholder marks the path as queued, so the next getView for it returns null
		// instead of queuing another decode.
		mThumbnails.put(path, null);
		if (mThumbnailThread == null) {
			mThumbnailThread = Executors.newSingleThreadExecutor();
		}
		// Captured so the callback can tell whether this executor is still the current one.
		final ExecutorService thread = mThumbnailThread;
		thread.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = Utils.getBitmap(path, THUMB_SIZE, THUMB_SIZE);
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Results from an executor that stopThumbnailThread replaced are dropped;
						// a failed decode keeps the null placeholder, so it isn't retried until
						// the cache is cleared.
						if (bmp != null && thread == mThumbnailThread) {
							BitmapDrawable d = new BitmapDrawable(mContext.getResources(), bmp);
							d.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
							mThumbnails.put(path, d);
							// Redraws the rows so getView now finds the drawable.
							mDelegate.notifyDataSetChanged();
						}
					}
				});
			}
		});
		return null;
	}
}
