/*
 * Drives MainActivity's writing screen under Robolectric through its control-panel buttons and
 * touch input, with native graphics so drawn pixels can be read back. Each test starts from
 * setUp's fresh activity with the static page store cleared. It clicks buttons by id and idles the
 * main looper so posted work runs, then inspects views, files, toasts or started intents. Helpers
 * turn a drag into a stroke, pick a folder in FileManagerActivity and feed its result back, read
 * the colour a drawing area shows, and attach to a floating widget service's window.
 */
package kr.co.lorsatra.powerpen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import kr.co.lorsatra.filemanager.FileManagerActivity;
import kr.co.lorsatra.powerpen.data.PowerPenPreference;
import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.sns.Kakao;

/** The writing screen's jobs, in MainActivity behind the failed licence check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreWritingScreenTest {
	/**
	 * The application object, cast to PowerPen so its preferences, package manager shadow and
	 * started intents can be reached.
	 */
	private PowerPen mApp;
	/**
	 * Kept beside the activity so the window-mode tests can pause, stop, restart and resume the
	 * same MainActivity.
	 */
	private ActivityController<MainActivity> mController;
	private MainActivity mMain;

	@Before
	public void setUp() {
		mApp = (PowerPen) RuntimeEnvironment.getApplication();
		// app statics outlive a test in Robolectric's class loader: start with no pages kept
		PowerpenDraw.staticPagesDto = null;
		// setup() takes the activity through create, start and resume, so its views exist and are
		// laid out before any test clicks them.
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		// The launch request is taken off the queue at once, so a test's next
		// getNextStartedActivityForResult sees the picker or chooser it caused and not the licence
		// screen.
		mMain = mController.get();
		// the licence screen it asks for
		shadowOf(mMain).getNextStartedActivityForResult();
	}

	private void idle() {
		// Runs everything already posted to the main looper, such as work a click handler queued,
		// before the test looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		// performClick runs the listener synchronously; idle() then flushes whatever that listener
		// posted.
		mMain.findViewById(id).performClick();
		idle();
	}

	/** A drag from (x0, y0) to (x1, y1) on the view. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share one down time, as one gesture needs; the moves are spaced 10 ms apart
		// and the up comes 10 ms after the last move.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Four moves at quarter steps, so a drag from 50 to 200 passes 87.5, 125 and 162.5 and
		// ends on 200, giving the ink view several points in one stroke.
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PowerpenDraw draw() {
		return (PowerpenDraw) mMain.findViewById(R.id.powerpen_draw);
	}

	private int strokes(PowerpenDraw d) {
		// One drag adds one entry to this list, which the tests count as one stroke.
		return d.getInkCanvasView().getPoints().size();
	}

	/** Picks the folder in the file manager that the panel button opened. */
	private void pickFolder(File folder) {
		// The save buttons start the file manager for a result; taking that request lets its
		// intent start a real FileManagerActivity and lets the result go back under the same
		// intent.
		ShadowActivity.IntentForResult picker = shadowOf(mMain).getNextStartedActivityForResult();
		FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, picker.intent).setup().get();
		ListView list = fm.getListView();
		// Clicks the row whose item equals the folder's name; with no match no row is clicked and
		// the path assertion below fails.
		for (int i = 0; i < list.getCount(); i++) {
			if (folder.getName().equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
		fm.findViewById(R.id.confirm_button).performClick();
		// Checks that the picker returns the chosen folder before the result reaches MainActivity,
		// which then writes into that folder.
		assertEquals(folder.getPath(), shadowOf(fm).getResultIntent().getData().getPath());
		// receiveResult hands the result code and data to MainActivity's onActivityResult, as the
		// system would when the picker returns.
		shadowOf(mMain).receiveResult(picker.intent, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());
		idle();
	}

	private static boolean hasInk(File png) {
		Bitmap b = BitmapFactory.decodeFile(png.getPath());
		// Samples 30 pixels on the diagonal from (60, 60) to (176, 176), which the tests' stroke
		// from (50, 50) to (200, 200) crosses. A pixel counts as ink when it is neither
		// transparent nor white, so a blank or paper-only page returns false. The image must be at
		// least 177 pixels in each direction or getPixel throws.
		for (int i = 60; i < 180; i += 4) {
			if (Color.alpha(b.getPixel(i, i)) > 0 && b.getPixel(i, i) != Color.WHITE) {
				return true;
			}
		}
		return false;
	}

	/** P11: save page and save all write PNGs of the drawn stroke into the picked folder. */
	@Test
	public void savePageAndSaveAllWritePngs() {
		// The stroke goes on the ink view itself so that the saved PNGs hold something for hasInk
		// to find.
		drag(mMain.findViewById(R.id.vw_inkpresenter), 50, 50, 200, 200);
		File folder = new File(Environment.getExternalStorageDirectory(), "pngs");
		folder.mkdirs();

		click(R.id.ControlPanelMain_doc_button_savepageJpg);
		pickFolder(folder);
		File[] pages = folder.listFiles((d, n) -> n.endsWith(".png"));
		assertEquals(1, pages.length);
		assertTrue(hasInk(pages[0]));

		click(R.id.ControlPanelMain_doc_button_savepageTotalJpg);
		pickFolder(folder);
		// Save all writes a new subfolder of numbered files, so the first page is 001.png inside
		// the only directory there.
		File[] dirs = folder.listFiles(File::isDirectory);
		assertEquals(1, dirs.length);
		assertTrue(hasInk(new File(dirs[0], "001.png")));
	}

	/** P12: the share intent carries the page image; a toast tells when KakaoTalk is missing. */
	@Test
	public void sendToKakaoTalk() {
		// No package is installed yet, so this first tap only toasts.
		click(R.id.ControlPanelMain_doc_button_snsKakao);
		assertEquals(mApp.getString(R.string.kakao_app_not_installed), ShadowToast.getTextOfLatestToast());

		PackageInfo kakao = new PackageInfo();
		kakao.packageName = Kakao.KAKAO_TALK_PACKAGE;
		// Registers the package with the shadow package manager so that the second tap finds it
		// installed.
		shadowOf(mApp.getPackageManager()).installPackage(kakao);
		click(R.id.ControlPanelMain_doc_button_snsKakao);
		Intent send = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Kakao.KAKAO_TALK_PACKAGE, send.getPackage());
		// The stream Uri must be a file path the test can decode, which shows the page image was
		// written before the send intent was started.
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(BitmapFactory.decodeFile(image.getPath()));
	}

	/** P15: spotlight shows the lens over the page capture. */
	@Test
	public void spotlightShowsLensOverCapture() {
		// The stroke keeps the page from being blank when the spotlight takes its capture.
		drag(mMain.findViewById(R.id.vw_inkpresenter), 50, 50, 200, 200);
		click(R.id.ControlPanelMain_details_button_spotlight);
		View zoom = mMain.findViewById(R.id.powerpen_screenZoom);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		Bitmap capture = ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.screenZoom_Imageview_bg)).getDrawable()).getBitmap();
		// The capture must still be usable because the lens shows the same Bitmap object, as the
		// next check asserts.
		assertFalse(capture.isRecycled());
		ImageView lens = (ImageView) zoom.findViewById(R.id.screenZoom_Imageview);
		assertEquals(capture, ((BitmapDrawable) lens.getDrawable()).getBitmap());
		// the lens is paper under the transparent page, not the blue of its frame
		assertEquals(Color.WHITE, ((ColorDrawable) lens.getBackground()).getColor());
		// m[0] is the matrix's horizontal scale; a value above 1.5 shows that the lens enlarges
		// the capture.
		float[] m = new float[9];
		lens.getImageMatrix().getValues(m);
		assertTrue(m[0] > 1.5f);

		// A second tap on the same button turns the spotlight off again.
		click(R.id.ControlPanelMain_details_button_spotlight);
		assertEquals(View.GONE, zoom.getVisibility());
	}

	/** P16: the screen block shows, then moves and resizes. */
	@Test
	public void screenBlockMovesAndResizes() {
		click(R.id.ControlPanelMain_details_button_screenBlock);
		View block = mMain.findViewById(R.id.powerpen_screenBlock);
		assertEquals(View.VISIBLE, block.getVisibility());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) block.getLayoutParams();
		// The start position and size are recorded so that each drag's effect can be checked as a
		// difference.
		int left = lp.leftMargin;
		int width = lp.width;

		// Dragging the move handle from (300, 100) to (250, 140) shifts the block by -50 in x and
		// +40 in y. A top margin of exactly 40 means the block is expected to start at top 0.
		drag(block.findViewById(R.id.screenblock_move), 300, 100, 250, 140);
		lp = (FrameLayout.LayoutParams) block.getLayoutParams();
		assertEquals(left - 50, lp.leftMargin);
		assertEquals(40, lp.topMargin);

		// The left handle is dragged 60 px further left from the block's current left. The width
		// grows by 60 and the left margin goes from left - 50 to left - 110, so the right edge
		// stays where it was.
		drag(block.findViewById(R.id.screenblock_left), lp.leftMargin, 200, lp.leftMargin - 60, 200);
		lp = (FrameLayout.LayoutParams) block.getLayoutParams();
		assertEquals(width + 60, lp.width);
		assertEquals(left - 110, lp.leftMargin);
	}

	/** P17: a screen-board tab keeps its own strokes across tab switches. */
	@Test
	public void screenBoardTabKeepsItsStrokes() {
		click(R.id.ControlPanelMain_screenBoard);
		View board = mMain.findViewById(R.id.powerpen_screenBoard);
		assertEquals(View.VISIBLE, board.getVisibility());
		PowerpenDraw boardDraw = (PowerpenDraw) board.findViewById(R.id.screenBoard_draw);
		// The stroke goes to the board's own ink view, not to the writing screen's.
		drag(boardDraw.getInkCanvasView(), 40, 40, 120, 90);
		assertEquals(1, strokes(boardDraw));

		board.findViewById(R.id.screenBoard_tab_2).performClick();
		// Tab 2 starts empty and returning to tab 1 brings back its one stroke, so each tab keeps
		// its own points; the writing screen's area stays at 0 throughout.
		assertEquals(0, strokes(boardDraw));
		board.findViewById(R.id.screenBoard_tab_1).performClick();
		assertEquals(1, strokes(boardDraw));
		assertEquals(0, strokes(draw()));
		// a tab with no image shows its page white, not the board's grey frame
		assertEquals(Color.WHITE, shown(boardDraw, 10, 10));
	}

	/** P18: help copies the manuals and opens the one for the locale. */
	@Test
	public void helpCopiesManualsAndOpensOne() {
		click(R.id.ControlPanelMain_details_button_help);
		// Every name in DOC_HELP must exist as a non-empty file under BASIC_PATH in external
		// storage after the tap.
		File dir = new File(Environment.getExternalStorageDirectory(), PowerPen.BASIC_PATH);
		for (String name : PowerPen.DOC_HELP) {
			assertTrue(name, new File(dir, name).length() > 0);
		}
		ShadowActivity.IntentForResult chooser = shadowOf(mMain).getNextStartedActivityForResult();
		// The chooser is started for a result with this request code; the view request itself is
		// wrapped in its EXTRA_INTENT.
		assertEquals(1005, chooser.requestCode);
		Intent view = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Under the runner's default locale, the English quick manual is the one expected.
		assertEquals(new File(dir, "Android_Quick_Manual_eng.pdf").getPath(), view.getData().getPath());
	}

	private View widget(Class<?> service, int id) {
		// Checks that the service MainActivity started is the expected widget class, then builds
		// that service from the same intent and calls create() on it.
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		Robolectric.buildService((Class) service, started).create();
		WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
		// The shadow window manager keeps added views in order, so the last one is taken as the
		// widget's window and searched for the button id.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		return views.get(views.size() - 1).findViewById(id);
	}

	/** The colour that a drawing area (the writing screen's, a board's) shows at (x, y). */
	private int shown(View v, int x, int y) {
		// Renders the whole view into a new ARGB bitmap of its current size, so the view must
		// already be laid out with non-zero size; the colour includes whatever background lies
		// behind transparent ink.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	private void windowModeThenWidget(int button) {
		// The window-mode button is taken from the right-hand panel, which is why the right widget
		// service is expected next.
		mMain.findViewById(R.id.ControlPanelMainMgr_right).findViewById(R.id.ControlPanelMain_android_mode).performClick();
		// Pausing and stopping puts the activity in the background, as leaving for window mode
		// does, before the widget's tap must bring MainActivity back.
		mController.pause().stop();
		widget(PowerPenWidgetServiceRight.class, button).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		// The same activity is restarted and resumed so that it handles the return before the
		// assertions run.
		mController.restart().resume();
		idle();
	}

	/** P19: window mode starts the panel side's widget; write last and write add come back. */
	@Test
	public void windowModeWidgetWriteLastAndWriteAdd() {
		// Page 1 gets a black background and one stroke before window mode is entered.
		click(R.id.ControlPanelMain_board_button_blackBg);
		drag(mMain.findViewById(R.id.vw_inkpresenter), 50, 50, 200, 200);
		click(R.id.ControlPanelMain_move1);

		windowModeThenWidget(R.id.powerpen_widget_write_last);
		// Write last is expected to leave two pages with the second one shown, and that page
		// carries the one stroke and the black background.
		assertEquals(2, draw().getTotalPage());
		assertEquals(2, draw().getDisplayPage());
		assertEquals(1, strokes(draw()));
		assertEquals(Color.BLACK, shown(draw(), 10, 10));

		windowModeThenWidget(R.id.powerpen_widget_write_add);
		// Write add appends a third page and shows it, with no strokes and a fully transparent
		// pixel at (10, 10).
		assertEquals(3, draw().getTotalPage());
		assertEquals(3, draw().getDisplayPage());
		assertEquals(0, strokes(draw()));
		assertEquals(0, Color.alpha(shown(draw(), 10, 10)));
	}

	/** P13: on a phone without a camera a tap on either panel's camera toasts and keeps the pen panel. */
	@Test
	public void cameraTapWithoutCameraKeepsPenPanel() {
		// Both panels use the same child ids, so each lookup is made inside its own panel view.
		for (int id : new int[] { R.id.ControlPanelMainMgr_bottom, R.id.ControlPanelMainMgr_right }) {
			View panel = mMain.findViewById(id);
			panel.findViewById(R.id.ControlPanelMain_camera).performClick();
			idle();
			assertEquals(mApp.getString(R.string.no_camera_device), ShadowToast.getTextOfLatestToast());
			// The pen sub-panel staying visible shows that the camera tap changed no panel state.
			assertEquals(View.VISIBLE, panel.findViewById(R.id.ControlPanelMain_subFucn_pen).getVisibility());
		}
	}

	/** P17: the first tab's stored background is loaded with the others' and shown. */
	@Test
	public void screenBoardFirstTabShowsStoredBackground() throws Exception {
		File red = new File(Environment.getExternalStorageDirectory(), "red.png");
		// A 64 by 48 red PNG is written to external storage, and its path is stored as the first
		// tab's background.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(red);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		mApp.getPreferences().putString(mApp, PowerPenPreference.SCREEN_BOARD_BGS[0], red.getPath());
		// loadPreferences makes the app read the new value before the board opens.
		mApp.loadPreferences();
		click(R.id.ControlPanelMain_screenBoard);
		View board = mMain.findViewById(R.id.powerpen_screenBoard);
		// Switching to tab 2 and back makes tab 1 load from its stored background through a tab
		// switch.
		board.findViewById(R.id.screenBoard_tab_2).performClick();
		board.findViewById(R.id.screenBoard_tab_1).performClick();
		assertEquals(Color.RED, shown(board.findViewById(R.id.screenBoard_draw), 10, 10));
	}

	/** P19: a queued slide show or sheet goes to its own type's viewer from either widget. */
	@Test
	public void widgetOpensQueuedSlidesAndSheetsByType() {
		String[][] files = { { ".ppt", "application/vnd.ms-powerpoint" }, { ".xls", "application/vnd.ms-excel" } };
		for (Class<?> service : new Class<?>[] { PowerPenWidgetService.class, PowerPenWidgetServiceRight.class }) {
			for (String[] f : files) {
				// doc.ppt and doc.xls are never created. Only the queued file, its extension and
				// the open flag are set on PowerPenMain.instance, and then creating each widget
				// service must start a viewer.
				PowerPenMain.instance.as_soon_as_file = new File(Environment.getExternalStorageDirectory(), "doc" + f[0]);
				PowerPenMain.instance.as_soon_as_file_ext = f[0];
				PowerPenMain.instance.as_soon_as_file_open = true;
				Robolectric.buildService((Class) service).create();
				// Each extension must give its own MIME type: .ppt gives
				// application/vnd.ms-powerpoint and .xls gives application/vnd.ms-excel.
				assertEquals(f[1], shadowOf(mApp).getNextStartedActivity().getType());
			}
		}
	}
}
