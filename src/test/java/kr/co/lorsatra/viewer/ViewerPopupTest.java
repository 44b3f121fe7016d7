/*
 * Opens the writing screen's popups the way a returned picker result does, by passing a file Uri
 * to PowerPen.onActivityResult. Request code 103 is used for a PDF, 104 for an image and 105 for a
 * movie, and the popup is then found in PopupViewManager's singleton by tag 1, 2 or 4
 * respectively. Tests check the content shown, page navigation, playback, dragging, resizing,
 * drawing and zoom. Movies are written as MP4 files holding only a movie header of the wanted
 * length, and a MediaPlayer create listener captures the player a popup makes.
 */
package kr.co.lorsatra.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.ui.PowerPenMain;
import kr.co.lorsatra.powerpen.ui.popup.PopupView;
import kr.co.lorsatra.powerpen.ui.popup.PopupViewManager;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Utils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import device.ViewerHardware;

/** P14: the PDF, image and movie popups of the writing screen, and popup handling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerPopupTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private Activity mActivity;

	@Before
	public void setUp() {
		ViewerHardware.install();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each test gets a fresh PowerPenMain as the activity's whole content.
		mActivity.setContentView(new PowerPenMain(mActivity));
	}

	// what the gallery or the file manager hands back, as MainActivity forwards it
	private void answer(int requestCode, File file) {
		((PowerPen) mActivity.getApplication()).onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// Advances the main looper's clock by 200 ms, so delayed work posted by the result runs
		// before the test looks.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private PopupView popup(int tag) {
		return (PopupView) PopupViewManager.getInstance().getPopup(tag);
	}

	/**
	 * A blank 64 by 48 JPEG is enough for the image popup to get a drawable.
	 */
	private File image(String name) throws IOException {
		File file = mTmp.newFile(name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	@Test
	public void pdfPagesInPopup() throws Exception {
		File pdf = new File(mTmp.getRoot(), "lesson.pdf");
		PDDocument doc = new PDDocument();
		for (int i = 0; i < 2; i++) {
			// Each page is US Letter, 612 by 792 points. The 306 by 396 rectangle filled at the
			// origin is its lower left quarter, because PDF coordinates start at the bottom left.
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.setNonStrokingColor(i == 0 ? java.awt.Color.RED : java.awt.Color.BLUE);
			cs.addRect(0, 0, 306, 396);
			cs.fill();
			cs.close();
		}
		doc.save(pdf);
		doc.close();

		answer(103, pdf);
		// the pages are made on the converter's own thread
		for (int i = 0; i < 300 && popup(1).getTitle().getPageNaviView().getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int[] colours = { 0xffff0000, 0xff0000ff };
		for (int i = 0; i < 2; i++) {
			// The converter writes lesson_img_1.png and lesson_img_2.png beside the PDF.
			BufferedImage page = ImageIO.read(new File(mTmp.getRoot(), "lesson_img_" + (i + 1) + ".png"));
			assertEquals(987, page.getWidth());
			// At 987 px wide, the Letter height scales to 987 * 792 / 612 = 1277 px after integer
			// division.
			assertEquals(987 * 792 / 612, page.getHeight());
			// pdfbox drew the lower left quarter, on white
			assertEquals(colours[i], page.getRGB(10, page.getHeight() - 10));
			assertEquals(0xffffffff, page.getRGB(page.getWidth() - 10, 10));
		}
		PopupView popup = popup(1);
		// On the first page the previous button is dimmed to 0.7. After one next, the previous
		// button is at full alpha and the next one is dimmed, since the second page is the last.
		assertEquals(0.7f, popup.getPagePrevButton().getAlpha(), 0);
		popup.getPageNextButton().performClick();
		assertEquals(1f, popup.getPagePrevButton().getAlpha(), 0);
		assertEquals(0.7f, popup.getPageNextButton().getAlpha(), 0);
		// the draw panel with the page buttons, the title's longest row, keeps its last button beside CLOSE
		popup.getTitle().findViewById(R.id.popup_title_button_move_ex).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A width above 0 after layout shows that the next button still fits in the title row.
		assertTrue(popup.getPageNextButton().getWidth() > 0);
	}

	@Test
	public void imagePopup() throws Exception {
		answer(104, image("photo.jpg"));
		assertNotNull(popup(2).getContentsImage().getDrawable());
		assertEquals(View.VISIBLE, popup(2).getContentsImage().getVisibility());
	}

	@Test
	public void moviePopupPlays() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player[0] = mp;
			}
		});
		File movie = movie("clip.mp4", 5000);

		answer(105, movie);
		// player[0] is the player the popup created, caught by the create listener, and the
		// header's 5000 ms is its duration.
		assertTrue(player[0].isPlaying());
		assertEquals(5000, player[0].getDuration());

		// one movie popup at a time: closed, another opens for an unplayable file
		popup(4).getCancelButton().performClick();
		// The .avi file is empty; instead of playing it, the popup shows a message that lists the
		// playable types.
		answer(105, mTmp.newFile("clip.avi"));
		TextView message = (TextView) popup(4).findViewById(R.id.popup_contents_text);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertTrue(message.getText().toString().contains("3gp, mp4"));
	}

	private void drag(View view, int x0, int y0, int x1, int y1) {
		// Sends a single move between down and up and does not idle, unlike the writing screen
		// tests' drag.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	// B24: move, resize to the minimum, draw in draw mode, zoom to the screen and back: the strokes scale along
	@Test
	public void popupHandling() throws Exception {
		answer(104, image("photo.jpg"));
		PopupView popup = popup(2);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popup.getLayoutParams();
		int left = lp.leftMargin;
		int top = lp.topMargin;
		// Dragging the draw-stop cover by (50, 30) from a point inside the popup moves its margins
		// by the same amount.
		drag(popup.getViewDrawStop(), left + 10, top + 10, left + 60, top + 40);
		lp = (FrameLayout.LayoutParams) popup.getLayoutParams();
		assertEquals(left + 50, lp.leftMargin);
		assertEquals(top + 30, lp.topMargin);

		// A drag far past the top left shrinks the popup until it stops at the minimum width and
		// height.
		drag(popup.getResizeButton(), 900, 900, 0, 0);
		lp = (FrameLayout.LayoutParams) popup.getLayoutParams();
		assertEquals(PopupViewManager.POPUP_MIN_WIDTH, lp.width);
		assertEquals(PopupViewManager.POPUP_MIN_HEIGHT, lp.height);

		// move_ex switches to draw mode, which hides the draw-stop cover so that the ink view
		// receives touches.
		popup.getTitle().findViewById(R.id.popup_title_button_move_ex).performClick();
		assertEquals(View.GONE, popup.getViewDrawStop().getVisibility());
		drag(popup.getDraw().findViewById(R.id.vw_inkpresenter), 30, 20, 150, 100);
		// The stroke's bounds are copied so that the value from before the zoom is kept even if
		// the map's RectF is changed in place.
		RectF stroke = new RectF((RectF) popup.getDraw().getPathRegionMap().values().iterator().next());

		int[] screen = Utils.getScreenSize(mActivity);
		// Zoom plus fills the screen width and one pixel less than the screen height.
		popup.getZoomPlusButton().performClick();
		lp = (FrameLayout.LayoutParams) popup.getLayoutParams();
		assertEquals(screen[0], lp.width);
		assertEquals(screen[1] - 1, lp.height);
		RectF zoomed = (RectF) popup.getDraw().getPathRegionMap().values().iterator().next();
		// The stroke scales with the popup from the minimum width to the screen width, so its
		// right edge moves to stroke.right * screen width / POPUP_MIN_WIDTH, within 1 px.
		assertEquals(stroke.right * screen[0] / PopupViewManager.POPUP_MIN_WIDTH, zoomed.right, 1);
		popup.getZoomMinusButton().performClick();
		lp = (FrameLayout.LayoutParams) popup.getLayoutParams();
		// Zoom minus returns to the PopupView_width dimension, not to the earlier minimum size.
		assertEquals((int) mActivity.getResources().getDimension(R.dimen.PopupView_width), lp.width);
	}

	// an MP4 of msec: its movie header only
	private File movie(String name, int msec) throws IOException {
		File movie = mTmp.newFile(name);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(movie));
		// Each MP4 box starts with a 4-byte size and a 4-byte type; this ftyp box is 16 bytes,
		// with brand isom and a zero minor version.
		out.writeInt(16);
		out.writeBytes("ftypisom");
		out.writeInt(0);
		// moov holds only mvhd, so its size is its own 8-byte header plus mvhd's 108 bytes.
		out.writeInt(8 + 108);
		out.writeBytes("moov");
		out.writeInt(108);
		out.writeBytes("mvhd");
		// mvhd is made of 8 header bytes, 12 zero bytes for version, flags, creation and change
		// times, a time scale of 1000 units a second so msec is the duration as written, and 80
		// more zero bytes: 8 + 12 + 4 + 4 + 80 = 108.
		out.write(new byte[8 + 4]);
		out.writeInt(1000);
		out.writeInt(msec);
		out.write(new byte[80]);
		out.close();
		return movie;
	}

	/** A movie set on the open movie popup goes to its player. */
	@Test
	public void movieSetOnMoviePopupLoadsInPlayer() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		// The listener keeps the player created last, so after the second movie player[0] holds
		// the new one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		answer(105, movie("clip.mp4", 5000));
		// Tag 4 is the movie popup opened just before; next.mp4 set on it must reach its player,
		// which the 7000 ms duration confirms.
		PopupViewManager.getInstance().setContentsMovie(4, movie("next.mp4", 7000).getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7000, player[0].getDuration());
	}

	// a movie popup's seek bar monitor ends its thread when it is destroyed
	@Test
	public void seekBarMonitorEndsItsThread() throws Exception {
		// Threads alive before the monitor is built are recorded, so the difference afterwards is
		// the set of threads it started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		PlayerSeekBarMonitor monitor = new PlayerSeekBarMonitor(new SeekBar(mActivity), null);
		Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		assertTrue(started.size() > 0);
		monitor.destroy();
		for (Thread thread : started) {
			// Each started thread gets up to two seconds to end after destroy.
			thread.join(2000);
			assertFalse(thread.getName(), thread.isAlive());
		}
	}
}
