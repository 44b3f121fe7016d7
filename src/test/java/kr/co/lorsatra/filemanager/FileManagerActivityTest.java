/*
 * Drives FileManagerActivity under Robolectric on a small tree under external storage, rebuilt by
 * setUp before each test: a docs folder with a nested file, a text file named pic.png and an empty
 * target folder. Helpers find list entries by name, tap them, pick context menu items by title and
 * answer text dialogs. Others run the main looper until a toast or other state shows that
 * background work has finished. Tests then check the files on disk, the listed entries, the result
 * the activity sets or the viewer intent it starts.
 */
package kr.co.lorsatra.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.lordedor.office.service.HanOfficeService;

import device.PhoneStorage;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import kr.co.lorsatra.powerpen.v99.R;

/** P23 and P24: the file manager's jobs, on files made under the external storage it starts in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneStorage.class)
public class FileManagerActivityTest {
	private File mRoot;
	private FileManagerActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mRoot = new File(Environment.getExternalStorageDirectory(), "fmtest");
		// Removes what an earlier run left, so every test sees the same tree.
		new FileManager().deleteTarget(mRoot.getPath());
		write(new File(mRoot, "docs/a.txt"), "a");
		write(new File(mRoot, "docs/sub/b.txt"), "b");
		write(new File(mRoot, "pic.png"), "not really a png");
		new File(mRoot, "target").mkdirs();
		// Set before any activity starts; one test turns it off again to check the viewers chosen
		// without the office library.
		ReflectionHelpers.setStaticField(FileManagerActivity.class, "USE_HANGUL_OFFICE_LIB", true);
		HanOfficeService.install(RuntimeEnvironment.getApplication());
	}

	private File pdf(String name, int pages) throws Exception {
		File file = new File(mRoot, name);
		PDDocument doc = new PDDocument();
		for (int i = 0; i < pages; i++) {
			doc.addPage(new PDPage());
		}
		doc.save(file);
		doc.close();
		return file;
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private void start(Intent intent) {
		// setup takes the activity through creation to resume, so its list is filled before the
		// first tap.
		mActivity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
	}

	/** Starts as the pen's file buttons do (no extras), and opens the test folder. */
	private void startInRoot() {
		start(new Intent(Intent.ACTION_VIEW));
		tap("fmtest");
		assertEquals(mRoot.getPath(), currentDir());
	}

	private String currentDir() {
		return ((android.widget.TextView) mActivity.findViewById(R.id.path_label)).getText().toString();
	}

	private int position(String name) {
		ListAdapter list = mActivity.getListAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			// Entries are compared by name as the adapter holds them; -1 means not listed.
			if (name.equals(list.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	private void tap(String name) {
		int pos = position(name);
		assertTrue(name + " is listed", pos >= 0);
		// The tap goes through the list's item click with no child view.
		mActivity.getListView().performItemClick(null, pos, pos);
	}

	/** Long press on name, then the context menu item with that title. */
	private void menu(String name, String title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(mActivity);
		// The menu is built for the entry at that position; the item with the title must be
		// enabled before it is selected.
		mActivity.onCreateContextMenu(menu, mActivity.getListView(),
				new AdapterView.AdapterContextMenuInfo(null, position(name), 0));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				assertTrue(title + " is enabled", item.isEnabled());
				mActivity.onContextItemSelected(item);
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** Runs the main looper while background work goes on, until done or 20 s. */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Sleeps before each idle so background work can post its result first; returns quietly
		// when time runs out.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void waitForToast(final String text) throws InterruptedException {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Asserting after the wait turns a timeout into a failure naming the expected text.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browseIntoAndOutOfFolders() {
		startInRoot();
		tap("docs");
		assertEquals(new File(mRoot, "docs").getPath(), currentDir());
		assertTrue(position("a.txt") >= 0 && position("sub") >= 0);
		// The back key goes up one folder; the back button then leaves the test folder too.
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(mRoot.getPath(), currentDir());
		assertTrue(position("docs") >= 0);
		mActivity.findViewById(R.id.back_button).performClick();
		assertEquals(mRoot.getParent(), currentDir());
	}

	@Test
	public void pickFileReturnsItsUri() {
		startInRoot();
		// In the default mode, tapping a file ends the activity with the file's Uri as result.
		tap("pic.png");
		assertTrue(mActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals(Uri.fromFile(new File(mRoot, "pic.png")), shadowOf(mActivity).getResultIntent().getData());
	}

	@Test
	public void pickFolderInSelectPathMode() {
		Intent intent = new Intent();
		// With select_path, confirm returns the folder now shown as a plain path string, not a
		// file Uri.
		intent.putExtra("select_path", "select_path");
		intent.putExtra("location", mRoot.getPath());
		start(intent);
		tap("docs");
		mActivity.findViewById(R.id.confirm_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals(new File(mRoot, "docs").getPath(), shadowOf(mActivity).getResultIntent().getData().toString());
	}

	@Test
	public void deleteFolder() throws Exception {
		startInRoot();
		menu("docs", "Delete Folder");
		// The delete asks first; its positive button starts the work, and the toast marks its end.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Deleting done");
		assertFalse(new File(mRoot, "docs").exists());
		assertEquals(-1, position("docs"));
	}

	@Test
	public void copyAndPaste() throws Exception {
		startInRoot();
		menu("docs", "Copy Folder");
		menu("target", "Paste into folder");
		waitForToast("Copying done");
		assertTrue(new File(mRoot, "target/docs/sub/b.txt").exists());
		// Copying leaves the source in place; moving, in the next test, removes it.
		assertTrue(new File(mRoot, "docs/sub/b.txt").exists());
	}

	@Test
	public void moveAndPaste() throws Exception {
		startInRoot();
		menu("pic.png", "Move(Cut) File");
		menu("target", "Paste into folder");
		waitForToast("Moving done");
		assertTrue(new File(mRoot, "target/pic.png").exists());
		assertFalse(new File(mRoot, "pic.png").exists());
		assertEquals(-1, position("pic.png"));
	}

	@Test
	public void zipAndUnzipTo() throws Exception {
		// Zipping puts docs.zip next to docs; tapping it opens a dialog whose second item leads to
		// choosing a folder with Extract here.
		start(new Intent(FileManagerActivity.ACTION_WIDGET));
		tap("fmtest");
		menu("docs", "Zip Folder");
		waitForToast("Zipping done");
		tap("docs.zip");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		menu("target", "Extract here");
		waitForToast("Extracting done");
		assertTrue(new File(mRoot, "target/docs/sub/b.txt").exists());
	}

	@Test
	public void browsingModeOpensFilesInAViewer() {
		// a caller reaches the browsing mode by its action alone
		Intent widget = new Intent(FileManagerActivity.ACTION_WIDGET);
		// The widget action alone resolves to this activity.
		assertEquals(FileManagerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(widget, 0).activityInfo.name);
		start(widget);
		tap("fmtest");
		tap("pic.png");
		// In browsing mode a file opens in a viewer chosen by its type, and the file manager stays
		// open.
		Intent view = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void renameFile() {
		startInRoot();
		menu("pic.png", "Rename File");
		answer("photo.png");
		assertTrue(new File(mRoot, "photo.png").exists());
		assertTrue(position("photo.png") >= 0);
		assertEquals(-1, position("pic.png"));
	}

	@Test
	public void searchListsMatchesBelowTheFolder() throws Exception {
		startInRoot();
		mActivity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		// The upper-case query B.T finds b.txt two levels down and nothing else, so matching
		// ignores case and goes into subfolders.
		answer("B.T");
		// Search runs in the background, and its results come as a new dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != search);
		CharSequence[] found = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(1, found.length);
		assertEquals(new File(mRoot, "docs/sub/b.txt").getPath(), found[0].toString());
	}

	@Test
	public void officeDocumentBecomesAFolderOfPageImages() throws Exception {
		pdf("lesson.pdf", 2);
		startInRoot();
		tap("lesson.pdf");
		// The activity finishes only when conversion is done; its result is the folder of page
		// images.
		waitUntil(() -> mActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		File pages = new File(shadowOf(mActivity).getResultIntent().getData().toString());
		assertTrue(pages.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// One numbered file per page, from 001, none past the last page, and the progress dialog
		// has closed.
		assertTrue(new File(pages, "001.png").length() > 0);
		assertTrue(new File(pages, "002.png").length() > 0);
		assertFalse(new File(pages, "003.png").exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void documentWithoutPagesFailsWithAToast() throws Exception {
		// A PDF with no pages gives the convert_fail toast, and the activity stays open.
		pdf("empty.pdf", 0);
		startInRoot();
		tap("empty.pdf");
		String fail = mActivity.getString(R.string.convert_fail);
		waitForToast(fail);
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void savedSortOrderListsTheFolder() throws Exception {
		write(new File(mRoot, "docs/z.txt"), "");
		// The preference is written before the activity starts, so the first listing already uses
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("ManagerPrefsFile", 0).edit().putInt("sort", 3).commit();
		startInRoot();
		tap("docs");
		// by size: the empty z.txt before a.txt
		assertTrue(position("z.txt") < position("a.txt"));
	}

	@Test
	public void browsingModeOpensMoviesAndWordFilesAsSuch() throws Exception {
		write(new File(mRoot, "clip.mp4"), "movie");
		write(new File(mRoot, "report.doc"), "text");
		// as once no office service was found
		ReflectionHelpers.setStaticField(FileManagerActivity.class, "USE_HANGUL_OFFICE_LIB", false);
		start(new Intent(FileManagerActivity.ACTION_WIDGET));
		tap("fmtest");
		tap("clip.mp4");
		// Without the office library, a movie goes to a video viewer and the .doc file to one for
		// the MIME type application/msword.
		assertEquals("video/*", shadowOf(mActivity).getNextStartedActivity().getType());
		tap("report.doc");
		assertEquals("application/msword", shadowOf(mActivity).getNextStartedActivity().getType());
	}
}
