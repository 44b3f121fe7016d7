/*
 * Drives the writing screen end to end under Robolectric. Each test builds a fresh PowerPenMain
 * inside a bare Activity, clicks control-panel buttons by id and sends synthetic stylus or finger
 * motion sequences to the ink canvas. Every click and drag then runs the main looper for 20 ms, so
 * posted work settles before any assertion. Results are read either live, from the canvas's stroke
 * collection and undo stack, or through pageMap. pageMap saves the current page into the static
 * pages object and returns its map, keyed by strings such as DrawableCollection, PathPointsMap and
 * PathRegionMap. The shared time counter keeps event timestamps rising across drags.
 */
package kr.co.lorsatra.powerpen.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.DragEvent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import kr.co.lorsatra.inkcanvas.ColorPickerDialog;
import kr.co.lorsatra.inkcanvas.DrawableCollection;
import kr.co.lorsatra.inkcanvas.MyInnerCanvasView;
import kr.co.lorsatra.inkcanvas.PowerpenDrawDTO;
import kr.co.lorsatra.powerpen.ui.CropView;
import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.ui.PowerPenMain;
import kr.co.lorsatra.powerpen.v99.R;

/** Jobs P4-P11 and P22: the writing screen as PowerPenMain joins it, touched with motion events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InkCanvasJobsTest {
	/**
	 * Tool types put on each synthetic pointer so the canvas can tell pen input from finger input.
	 */
	private static final int STYLUS = MotionEvent.TOOL_TYPE_STYLUS;
	private static final int FINGER = MotionEvent.TOOL_TYPE_FINGER;

	/**
	 * A fresh folder for each test, used for image folders and save targets; JUnit deletes it
	 * afterward.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PowerPen app;
	private PowerPenMain main;
	private PowerpenDraw draw;
	private MyInnerCanvasView ink;
	/**
	 * Event clock in milliseconds: event adds 10 per event and drag adds 1000 after each gesture,
	 * so separate drags never share a down time.
	 */
	private long time = 1000;

	@Before
	public void setUp() {
		// Cleared first because the pages object is static and would otherwise carry a previous
		// test's pages into this one's counts and maps.
		PowerpenDraw.staticPagesDto = null;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = (PowerPen) RuntimeEnvironment.getApplication();
		// Built on a plain Activity, so none of MainActivity's start work runs; it is set as the
		// content view so it is laid out and its buttons can be clicked.
		main = new PowerPenMain(activity);
		activity.setContentView(main);
		draw = (PowerpenDraw) main.findViewById(R.id.powerpen_draw);
		ink = draw.getInkCanvasView();
		// Lets layout and other posted work finish before the first step.
		idle();
	}

	@Test
	public void writing_penAndHighlighterKeepWidthColourAndAlpha() {
		click(R.id.ControlPanelMain_regularPen);
		click(R.id.ControlPanelMain_pen_button_thickness2);
		// Down at (50,50), one move, up at (120,70); the first and last points and the bounding
		// box are asserted below.
		drag(STYLUS, 50, 50, 80, 60, 120, 70);
		click(R.id.ControlPanelMain_highlightPen);
		click(R.id.ControlPanelMain_pen_button_colorRed);
		drag(STYLUS, 50, 200, 150, 210);

		HashMap map = pageMap(0);
		DrawableCollection strokes = (DrawableCollection) map.get("DrawableCollection");
		assertEquals(2, strokes.size());
		PowerpenDrawDTO.Draw pen = strokes.get(0);
		PowerpenDrawDTO.Draw marker = strokes.get(1);
		assertEquals(255, pen.getAlpha());
		// thickness2 picks the second entry of nPen_line_thicks; the highlighter must store three
		// times that width, with alpha 128 against the pen's 255.
		assertEquals(app.nPen_line_thicks[1], pen.getWidth(), 0.01);
		assertEquals(128, marker.getAlpha());
		assertEquals(app.nPen_line_thicks[1] * 3, marker.getWidth(), 0.01);
		// Only RGB is compared, masking off the alpha byte, since the highlighter keeps alpha 128;
		// the red button maps to nPen_color[2].
		assertEquals(app.nPen_color[2] & 0xFFFFFF, marker.getColor() & 0xFFFFFF);
		ArrayList<PointF> pts = points(map, pen);
		assertEquals(new PointF(50, 50), pts.get(0));
		assertEquals(new PointF(120, 70), pts.get(pts.size() - 1));
		// The region map is keyed by the stroke's Path object and holds its bounds, x 50 to 120
		// and y 50 to 70, taken from the drag's extremes.
		assertEquals(new RectF(50, 50, 120, 70), ((HashMap) map.get("PathRegionMap")).get(pen.getPath()));

		// set up as the highlighter, the canvas takes the highlight colour and alpha
		draw.setInit(1, 11, Color.BLUE, Color.YELLOW, 6, 0);
		drag(STYLUS, 50, 300, 150, 310);
		// The third stroke, index 2, after the pen and highlighter strokes above.
		PowerpenDrawDTO.Draw init = ink.getPoints().get(2);
		assertEquals(128, init.getAlpha());
		assertEquals(Color.YELLOW & 0xFFFFFF, init.getColor() & 0xFFFFFF);
	}

	@Test
	public void colourPicker_dropAddsARecentColourThatItsGridShows() {
		ColorPickerDialog picker = ColorPickerDialog.getInstance(main.getContext());
		picker.show();
		idle();
		GridView colours = (GridView) picker.findViewById(R.id.gridViewColors);
		GridView recent = (GridView) picker.findViewById(R.id.gridViewColors_user);
		// A drop on the first colour cell, built with no drag data, must add that colour to the
		// recent grid without closing the dialog.
		colours.getChildAt(0).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).build());
		idle();
		assertTrue(picker.isShowing());
		// Every recent cell's background must show the colour its adapter holds at that position.
		for (int i = 0; i < recent.getCount(); i++)
			assertEquals(recent.getItemAtPosition(i), ((ColorDrawable) recent.getChildAt(i).getBackground()).getColor());
		// The dropped colour is appended as the last recent entry.
		assertEquals(colours.getItemAtPosition(0), recent.getItemAtPosition(recent.getCount() - 1));
	}

	@Test
	public void figures_rectangleHasItsCornersAndCircleItsBox() {
		click(R.id.ControlPanelMain_figure);
		click(R.id.ControlPanelMain_figure_button_lineRegular);
		// The middle move is ignored: the rectangle runs from the down point (100,100) to the up
		// point (200,150) and is stored as four corners plus the start again.
		drag(STYLUS, 100, 100, 160, 130, 200, 150);
		click(R.id.ControlPanelMain_figure_button_lineCircle);
		drag(STYLUS, 300, 300, 350, 320, 400, 360);

		HashMap map = pageMap(0);
		DrawableCollection strokes = (DrawableCollection) map.get("DrawableCollection");
		assertEquals(2, strokes.size());
		ArrayList<PointF> rect = points(map, strokes.get(0));
		assertEquals(5, rect.size());
		float[] corners = { 100, 100, 200, 100, 200, 150, 100, 150, 100, 100 };
		for (int i = 0; i < 5; i++)
			assertEquals(new PointF(corners[2 * i], corners[2 * i + 1]), rect.get(i));
		// A circle keeps no points; only its region box, from (300,300) to (400,360), describes
		// it.
		assertTrue(points(map, strokes.get(1)).isEmpty());
		assertEquals(new RectF(300, 300, 400, 360), ((HashMap) map.get("PathRegionMap")).get(strokes.get(1).getPath()));
	}

	@Test
	public void figures_polygonClosesOnATapAtItsFirstVertex() {
		click(R.id.ControlPanelMain_figure);
		click(R.id.ControlPanelMain_figure_button_linePolygon);
		// Each one-point drag is a tap adding a vertex; nothing is committed while the polygon is
		// open.
		drag(STYLUS, 100, 100);
		drag(STYLUS, 200, 100);
		drag(STYLUS, 200, 200);
		assertEquals(0, ink.getPoints().size());
		// (104,103) lies a few pixels from the first vertex, so it closes the shape, which stores
		// the first vertex (100,100) again, not the tap point.
		drag(STYLUS, 104, 103);
		assertEquals(1, ink.getPoints().size());
		ArrayList<PointF> pts = points(pageMap(0), ink.getPoints().get(0));
		float[] xy = { 100, 100, 200, 100, 200, 200, 100, 100 };
		assertEquals(4, pts.size());
		for (int i = 0; i < 4; i++)
			assertEquals(new PointF(xy[2 * i], xy[2 * i + 1]), pts.get(i));
	}

	@Test
	public void erasers_strokePartialPageAndOneShot() {
		click(R.id.ControlPanelMain_regularPen);
		drag(STYLUS, 100, 100, 200, 100, 300, 100);
		drag(STYLUS, 100, 300, 200, 300, 300, 300);
		DrawableCollection strokes = ink.getPoints();
		PowerpenDrawDTO.Draw lower = strokes.get(1);

		click(R.id.ControlPanelMain_eraser);
		click(R.id.ControlPanelMain_eraser_button_eraserObject);
		// A short vertical sweep at x 200 crosses the upper line at y 100, so only that stroke
		// goes, and the lower one stays the same object.
		drag(STYLUS, 200, 80, 200, 120);
		assertEquals(1, strokes.size());
		assertSame(lower, strokes.get(0));

		// the partial eraser cuts the lower line in two, as one undo step
		click(R.id.ControlPanelMain_eraser_button_eraserPart001);
		// Undo depth taken before the cut, to show the split adds exactly one step.
		int steps = ink.get_cmdStack()._undoStack.size();
		// Crossing the lower line at x 200 leaves a left part, with every x below 200, and a right
		// part, with every x above.
		drag(STYLUS, 200, 280, 200, 300, 200, 320);
		assertEquals(2, strokes.size());
		HashMap points = ink.getPathPointsMap();
		for (PointF p : (ArrayList<PointF>) points.get(strokes.get(0).getPath()))
			assertTrue(p.x < 200);
		for (PointF p : (ArrayList<PointF>) points.get(strokes.get(1).getPath()))
			assertTrue(p.x > 200);
		assertEquals(steps + 1, ink.get_cmdStack()._undoStack.size());
		// Undo brings back the original lower stroke object in place of the two parts.
		click(R.id.ControlPanelMain_pen_button_undo);
		assertEquals(1, strokes.size());
		assertSame(lower, strokes.get(0));

		// erase page: one step, none on an empty page
		click(R.id.ControlPanelMain_eraser_button_eraserWholeArea);
		assertEquals(0, strokes.size());
		// A second erase-page click on an empty page must add no undo step.
		steps = ink.get_cmdStack()._undoStack.size();
		click(R.id.ControlPanelMain_eraser_button_eraserWholeArea);
		assertEquals(steps, ink.get_cmdStack()._undoStack.size());

		// one-shot, started by a finger's vertical zigzag: erases one stroke, then the pen is back
		drag(STYLUS, 100, 100, 300, 100);
		drag(STYLUS, 100, 200, 300, 200);
		// With bUse_stylus set, the finger zigzag below is expected to select the stroke eraser
		// instead of drawing.
		app.bUse_stylus = true;
		// x stays near 400 while y swings between 150 and 230 twice: a vertical zigzag.
		drag(FINGER, 400, 150, 404, 230, 400, 150, 404, 230, 400, 150);
		assertTrue(main.findViewById(R.id.ControlPanelMain_eraser_button_eraserObject).isSelected());
		// The sweep removes the y 100 stroke; the next drag draws again with the pen, so the y 200
		// stroke comes first of the two left.
		drag(STYLUS, 200, 80, 200, 120);
		drag(STYLUS, 100, 400, 300, 400);
		assertEquals(2, strokes.size());
		assertEquals(200, points(pageMap(0), strokes.get(0)).get(0).y, 0.01);
	}

	@Test
	public void erasers_strokeEraserHitsOnlyWhereItsSweepCrossesAStroke() {
		click(R.id.ControlPanelMain_regularPen);
		drag(STYLUS, 100, 100, 150, 150, 200, 200);
		drag(STYLUS, 500, 100, 500, 150, 500, 200);
		DrawableCollection strokes = ink.getPoints();
		PowerpenDrawDTO.Draw vertical = strokes.get(1);
		click(R.id.ControlPanelMain_eraser);
		click(R.id.ControlPanelMain_eraser_button_eraserObject);
		// a vertical sweep across the slanted line erases it
		drag(STYLUS, 150, 20, 150, 400);
		// a slanted sweep that meets the vertical line only below its end leaves it
		drag(STYLUS, 450, 150, 550, 300);
		assertEquals(1, strokes.size());
		assertSame(vertical, strokes.get(0));
	}

	/**
	 * The mdpi qualifier makes one dp one pixel on a 1920 by 1080 landscape screen.
	 */
	@Test
	@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
	public void undoRedo_oneStepPerDragAndButtonStates() {
		View undo = main.findViewById(R.id.ControlPanelMain_pen_button_undo);
		View redo = main.findViewById(R.id.ControlPanelMain_pen_button_redo);
		click(R.id.ControlPanelMain_regularPen);
		// Four points, yet one stroke and one undo step.
		drag(STYLUS, 10, 10, 20, 20, 30, 30, 40, 40);
		drag(STYLUS, 10, 100, 50, 100);
		assertTrue(undo.isClickable());
		assertFalse(redo.isClickable());

		click(R.id.ControlPanelMain_pen_button_undo);
		assertEquals(1, ink.getPoints().size());
		assertTrue(redo.isClickable());
		click(R.id.ControlPanelMain_pen_button_undo);
		assertEquals(0, ink.getPoints().size());
		assertFalse(undo.isClickable());
		// a tap on the dimmed button stays in the panel: nothing is drawn under it
		int[] at = new int[2];
		// Window coordinates, so the tap is sent to the root view at the dimmed undo button's spot
		// and must reach the panel, not the canvas.
		undo.getLocationInWindow(at);
		main.getRootView().dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, STYLUS));
		main.getRootView().dispatchTouchEvent(event(time, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, STYLUS));
		assertEquals(0, ink.getPoints().size());
		// Undo removed the second stroke, then the first; redo brings the first back, starting at
		// (10,10).
		click(R.id.ControlPanelMain_pen_button_redo);
		assertEquals(1, ink.getPoints().size());
		assertEquals(new PointF(10, 10), points(pageMap(0), ink.getPoints().get(0)).get(0));
	}

	@Test
	public void selection_movedByCropViewComesBackAtItsNewPlace() {
		click(R.id.ControlPanelMain_regularPen);
		drag(STYLUS, 100, 100, 150, 120, 200, 140);
		click(R.id.ControlPanelMain_select);
		// A closed lasso from (80,80) to (220,160) encloses the stroke, which moves from the
		// canvas into the crop view.
		drag(STYLUS, 80, 80, 220, 80, 220, 160, 80, 160);

		CropView crop = (CropView) main.findViewById(R.id.powerpen_cropView);
		assertEquals(View.VISIBLE, crop.getVisibility());
		assertEquals(0, ink.getPoints().size());
		assertEquals(1, crop.getPoints().size());

		View mover = crop.getMover();
		long down = time;
		// The mover is dragged by (50,50), so (100,100) must come back at (150,150) and (200,140)
		// at (250,190).
		mover.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 150, 120, FINGER));
		mover.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 200, 170, FINGER));
		mover.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 200, 170, FINGER));

		// Choosing the pen closes the crop view and returns its strokes to the canvas.
		click(R.id.ControlPanelMain_regularPen);
		assertEquals(View.GONE, crop.getVisibility());
		assertEquals(1, ink.getPoints().size());
		ArrayList<PointF> pts = points(pageMap(0), ink.getPoints().get(0));
		assertEquals(new PointF(150, 150), pts.get(0));
		assertEquals(new PointF(250, 190), pts.get(pts.size() - 1));
	}

	@Test
	public void selection_resizedByCropHandleScalesTheStrokes() {
		click(R.id.ControlPanelMain_regularPen);
		drag(STYLUS, 100, 100, 200, 100, 300, 100);
		click(R.id.ControlPanelMain_select);
		drag(STYLUS, 80, 80, 320, 80, 320, 120, 80, 120);
		CropView crop = (CropView) main.findViewById(R.id.powerpen_cropView);
		// The layout width must match the laid-out width so the expected scale uses the real size.
		float width = crop.getLayoutParams().width;
		assertEquals(width, crop.getWidth(), 0);

		View handle = crop.getMoveRB();
		long down = time;
		// Dragging the bottom-right handle 100 px right widens the crop by 100, so the 200 px line
		// must scale to 200 × (width + 100) / width.
		handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 500, 500, FINGER));
		handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 600, 520, FINGER));
		// Lets posted layout changes apply before the up event.
		idle();
		handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 600, 520, FINGER));
		click(R.id.ControlPanelMain_regularPen);

		ArrayList<PointF> pts = points(pageMap(0), ink.getPoints().get(0));
		float length = pts.get(pts.size() - 1).x - pts.get(0).x;
		assertEquals(200 * (width + 100) / width, length, 0.5);
	}

	@Test
	public void pages_addPreviousNextAndIndicator() {
		TextView indicator = (TextView) draw.findViewById(R.id.powerpenDraw_text_page);
		click(R.id.ControlPanelMain_regularPen);
		drag(STYLUS, 10, 10, 50, 50);
		click(R.id.ControlPanelMain_bgboard);
		// A board colour adds a page and shows it: the indicator reads 2/2 and the canvas is
		// empty.
		click(R.id.ControlPanelMain_board_button_whiteBg);
		// Everything but digits and slashes is stripped, so only the page numbers are compared.
		assertEquals("2/2", indicator.getText().toString().replaceAll("[^0-9/]", ""));
		assertEquals(0, ink.getPoints().size());
		drag(STYLUS, 10, 100, 50, 100);
		drag(STYLUS, 10, 200, 50, 200);

		click(R.id.ControlPanelMain_beforePage);
		assertEquals("1/2", indicator.getText().toString().replaceAll("[^0-9/]", ""));
		assertEquals(1, ink.getPoints().size());
		click(R.id.ControlPanelMain_nextPage);
		assertEquals(2, ink.getPoints().size());
		// pageMap saves the shown page first, so index 1 holds the two strokes drawn there.
		assertEquals(1, ((DrawableCollection) pageMap(0).get("DrawableCollection")).size());
		assertEquals(2, ((DrawableCollection) pageMap(1).get("DrawableCollection")).size());

		// a page number past the end shows the last page
		click(R.id.ControlPanelMain_beforePage);
		// With two pages, 5 is clamped: it returns true and shows page 2 (display pages count from
		// 1, pageMap indexes from 0).
		assertTrue(draw.movePage(5));
		assertEquals(2, draw.getDisplayPage());
		assertEquals(2, ink.getPoints().size());
	}

	@Test
	public void background_boardColourAndImageFolderPages() throws Exception {
		click(R.id.ControlPanelMain_bgboard);
		click(R.id.ControlPanelMain_board_button_blueBg);
		// The blue board adds page 2, stored at index 1 with nBg_board[1]; adding a page must
		// leave the undo stack empty.
		assertEquals(2, draw.getTotalPage());
		assertEquals(app.nBg_board[1], pageMap(1).get("BackgroundColor"));
		assertEquals(0, ink.get_cmdStack()._undoStack.size());

		File folder = tmp.newFolder("pages");
		for (String name : new String[] { "1.png", "2.png" })
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
		draw.setBackgroundImages(folder.getAbsolutePath());
		idle();
		// Each image becomes a new page after the existing two, at indexes 2 and 3 in name order,
		// with a transparent colour.
		assertEquals(4, draw.getTotalPage());
		assertEquals(new File(folder, "1.png").getAbsolutePath(), pageMap(2).get("BackgroundImageURI"));
		assertEquals(new File(folder, "2.png").getAbsolutePath(), pageMap(3).get("BackgroundImageURI"));
		assertEquals(main.getResources().getColor(R.color.transparent), pageMap(3).get("BackgroundColor"));
		// the bar holds the share of files done: all of them
		assertEquals(100, draw.mProgressDialog.getProgress());

		// a folder that is gone makes no pages
		draw.setBackgroundImages(new File(folder, "gone").getAbsolutePath());
		idle();
		// A missing folder must leave the page count at 4.
		assertEquals(4, draw.getTotalPage());

		// equal background colour records hash alike
		PowerpenDrawDTO.DrawBackgroundColor a = new PowerpenDrawDTO().new DrawBackgroundColor(Color.BLUE);
		PowerpenDrawDTO.DrawBackgroundColor b = new PowerpenDrawDTO().new DrawBackgroundColor(Color.BLUE);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
	}

	@Test
	public void save_failuresReportNoFileAndReleaseTheDrawingCache() throws Exception {
		// a page not laid out has no drawing cache to write
		PowerpenDraw unlaid = new PowerpenDraw(main.getContext());
		assertNull(unlaid.savePng(tmp.getRoot().getPath()));
		assertFalse(unlaid.findViewById(R.id.powerpenDraw_layout).isDrawingCacheEnabled());
		// all pages into a folder that can't be made
		assertNull(draw.savePngAll(tmp.newFile("plain").getPath()));
	}

	@Test
	public void gestures_fingerFlickTurnsThePageAndDrawsNothing() {
		click(R.id.ControlPanelMain_bgboard);
		click(R.id.ControlPanelMain_board_button_whiteBg);
		// Display pages count from 1; the new white page is 2.
		assertEquals(2, draw.getDisplayPage());
		app.bUse_stylus = true;
		// The finger flick runs right from x 100 to 400 with y within 5; it must show page 1 and
		// leave page 2 (index 1) empty.
		drag(FINGER, 100, 300, 200, 302, 300, 305, 400, 303);
		idle();
		assertEquals(1, draw.getDisplayPage());
		assertEquals(0, ((DrawableCollection) pageMap(1).get("DrawableCollection")).size());

		// a narrow scribble reverses in y too, but stays a scribble: the page is erased
		drag(STYLUS, 100, 300, 300, 300);
		// x swings between 100 and 140 while y climbs and reverses; this is a scribble and must
		// remove the stroke drawn just before it.
		drag(FINGER, 100, 100, 140, 200, 100, 110, 140, 210, 100, 120, 140, 220);
		assertEquals(0, ink.getPoints().size());
	}

	// helpers

	private void click(int id) {
		// performClick runs the listener at once; idle then runs whatever it posted.
		main.findViewById(id).performClick();
		idle();
	}

	private void idle() {
		// Advances the paused looper's clock by 20 ms, running anything due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/**
	 * Takes x,y pairs: the first is the down, the last the up, and any between are moves; a single
	 * pair gives a tap, since last is 0 and the loop is skipped.
	 */
	private void drag(int tool, float... xy) {
		long down = time;
		int last = xy.length - 2;
		ink.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, xy[0], xy[1], tool));
		for (int i = 2; i <= last; i += 2)
			ink.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], tool));
		ink.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, xy[last], xy[last + 1], tool));
		time += 1000;
		idle();
	}

	/**
	 * A one-pointer touchscreen event with the given tool type, pressure and size 1; each call
	 * moves time on by 10 ms.
	 */
	private MotionEvent event(long down, int action, float x, float y, int tool) {
		MotionEvent.PointerProperties pp = new MotionEvent.PointerProperties();
		pp.id = 0;
		pp.toolType = tool;
		MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
		pc.x = x;
		pc.y = y;
		pc.pressure = 1;
		pc.size = 1;
		time += 10;
		return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[] { pp },
				new MotionEvent.PointerCoords[] { pc }, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** The page's map as PowerpenDraw keeps it (saved first). */
	private HashMap pageMap(int page) {
		// Saves first so the static pages object holds the canvas's current strokes and not the
		// last saved state.
		draw.saveCurrentPage();
		return PowerpenDraw.staticPagesDto.getPage(page).getDrawInfo();
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<PointF> points(HashMap map, PowerpenDrawDTO.Draw d) {
		// Point lists are keyed by the stroke's Path object; this gives null for a stroke missing
		// from the map.
		return ((HashMap<Object, ArrayList<PointF>>) map.get("PathPointsMap")).get(d.getPath());
	}
}
