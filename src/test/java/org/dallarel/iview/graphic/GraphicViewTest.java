/*
 * Robolectric tests of GraphicView and of the model's work through it: selection and its listener
 * events, translating and fitting with the transformer listeners, point editing by touch events,
 * replaying an event into a new controller, and layer visibility as layers are added. JUnit makes
 * a new instance for each test, so each test starts with a fresh one-layer model and its view.
 */
package org.dallarel.iview.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphicViewTest {
	private final GraphicModel model = new GraphicModel(1);
	private final GraphicView view = new GraphicView(RuntimeEnvironment.getApplication(), model);

	private static MotionEvent touch(int action, float x, float y) {
		// A single-pointer event with zero down and event times and no meta state.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void selectsAndReleasesWithOneNotifyingReportPerBatch() {
		RectangleShape a = new RectangleShape(new SimpleRectangle(0, 0, 10, 10));
		RectangleShape b = new RectangleShape(new SimpleRectangle(20, 0, 10, 10));
		RectangleShape fixed = new RectangleShape(new SimpleRectangle(40, 0, 10, 10));
		model.addObject(a, false);
		model.addObject(b, false);
		model.addObject(fixed, false);
		// fixed is made unselectable, so selecting it below is ignored and the count stays at 2.
		model.setSelectable(fixed, false);
		final List<String> events = new ArrayList<>();
		// Any object other than a is written as b, and the expected list has no extra entry, so
		// fixed produced no event at all.
		model.addSelectionController(e -> events.add((e.object == a ? "a" : "b") + e.selecting + e.notifying));
		model.setSelected(a, true, true);
		model.setSelected(b, true, true);
		model.setSelected(fixed, true, true);
		assertEquals(2, model.countSelection());
		// (25, 5) lies in b, which spans x 20..30.
		assertSame(b, model.getSelection(new SimplePoint(25, 5), view).getObject());
		model.releaseAll(true);
		assertEquals(0, model.countSelection());
		// Four events come from two selections and one release of both, and only the last carries
		// notifying true.
		assertEquals(Arrays.asList("afalsefalse", "bfalsefalse", "atruefalse", "btruetrue"), events);
	}

	@Test
	public void translatesAndFitsKeepingTheRatioAndTellsTheListeners() {
		model.addObject(new RectangleShape(new SimpleRectangle(0, 0, 100, 50)), false);
		final List<Transform2D> told = new ArrayList<>();
		// Each event's new transformer is copied when it arrives, so the list keeps every value as
		// it was told, in order.
		view.addTransformerListener(e -> told.add(new Transform2D(e.newTransformer)));
		view.keepRatio(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(401, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(401, View.MeasureSpec.EXACTLY));
		// Measured but not laid out: no offscreen canvas yet.
		view.translate(10.7F, -3.2F, true);
		// 10.7 and -3.2 become 10 and -4, both rounded down, as the expected transformer shows.
		assertEquals(new Transform2D(1, 0, 0, 1, 10, -4), view.getTransformer());
		view.layout(0, 0, 401, 401);
		shadowOf(view).clearWasInvalidated();
		view.translate(-5, 0, true);
		// After layout, a translate by -5 moves the x shift from 10 to 5 and asks for a redraw.
		assertTrue(shadowOf(view).wasInvalidated());
		view.setViewToSize();
		Transform2D t = view.getTransformer();
		// With keepRatio set, the x and y scales come out equal.
		assertEquals(t.getx11(), t.getx22(), 0);
		// The width fits the 400 pixels inside the view's edge and the height is centred.
		SimpleRectangle r = view.calculateMBR();
		assertEquals(1, r.x, 1);
		assertEquals(400, r.width, 1);
		// The 100 by 50 rectangle scaled by 4 spans 400 by 200, so its centre sits near the
		// middle, 201, of the 401 pixels.
		assertEquals(201, r.y + r.height / 2, 1);
		// Three reports: the two translations and then the fit.
		assertEquals(Arrays.asList(new Transform2D(1, 0, 0, 1, 10, -4), new Transform2D(1, 0, 0, 1, 5, -4), t), told);
	}

	@Test
	public void removesTheEditedPointThroughPointRemover() {
		PolylineShape line = new PolylineShape(new SimplePoint[] { new SimplePoint(10, 10), new SimplePoint(50, 10), new SimplePoint(90, 10) });
		EditPointSetController editor = new EditPointSetController();
		model.setObjectController(line, editor);
		model.addObject(line, false);
		// (52, 12) is near the middle point (50, 10), so the editor takes point 1.
		assertTrue(model.processEvent(touch(MotionEvent.ACTION_DOWN, 52, 12), view));
		assertEquals(1, editor.getIndex());
		model.processEvent(touch(MotionEvent.ACTION_MOVE, 50, 40), view);
		// The middle point, now at y 40, makes the bounds run from y 10 to 40.
		assertEquals(30f, line.getMBR(null).height, 0);
		model.processEvent(touch(MotionEvent.ACTION_UP, 50, 40), view);
		// Removing point 1 leaves (10, 10) and (90, 10): two points and zero height.
		model.processObject(line, new PointRemover(view.getTransformer()), editor, true);
		assertEquals(2, line.outline().length);
		assertEquals(0f, line.getMBR(null).height, 0);
	}

	@Test
	public void aReplayedEventReachesTheNewController() {
		view.layout(0, 0, 400, 400);
		// The down event at (100, 100) is handed to the new controller, which then gets the move
		// and the up through the view.
		view.setController(new ZoomInController(), touch(MotionEvent.ACTION_DOWN, 100, 100));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 300));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 300));
		// The dragged box 100..200 by 100..300 fills the 400 by 400 view: x scale 400/100 = 4, y
		// scale 400/200 = 2, shifts -100·4 and -100·2.
		assertEquals(new Transform2D(4, 0, 0, 2, -400, -200), view.getTransformer());
	}

	@Test
	public void aHiddenLayerStaysHiddenWhenLayersAreAddedAboveIt() {
		view.setVisible(0, false);
		// Adding to layer 2 of a one-layer model brings in new layers; layer 0 keeps its hidden
		// state and the rest are visible.
		model.addObject(new LineShape(0, 0, 10, 10), 2, false);
		assertEquals(Arrays.asList(false, true, true, true), Arrays.asList(view.isVisible(0), view.isVisible(1), view.isVisible(2), view.isVisible(3)));
	}
}
