/*
 * Robolectric tests of the launched activity's GraphicView, driven by dispatched touch events. A
 * drag zooms to the dragged box, and a tap zooms in twice around the tapped point. A tap on the
 * start button shows its toast and leaves the view's transformer as it was.
 */
package org.dallarel.iview.stage01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.ViewGroup;

import org.dallarel.iview.graphic.GraphicView;
import org.dallarel.iview.graphic.SimplePoint;
import org.dallarel.iview.graphic.Transform2D;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IViewActivityTest {
	private GraphicView view;

	@Before
	public void start() {
		IViewActivity activity = Robolectric.setupActivity(IViewActivity.class);
		view = (GraphicView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A finger on the view: down at the first point, up at the last. */
	private void touch(float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// With three points, i = 0 is the down, i = 2 a move and i = 4 the up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
		}
		// A single point is both first and last, and the choice above makes it the down, so its up
		// is sent here.
		if (xy.length == 2)
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
	}

	@Test
	public void aDragZoomsToTheBoxAndATapAroundThePoint() {
		touch(20, 20, 60, 40, 120, 80);
		Transform2D t = view.getTransformer();
		// The box 20..120 by 20..80 is 100 by 60, and taking the smaller of the two fits keeps
		// both sides in view.
		float scale = Math.min(view.getWidth() / 100f, view.getHeight() / 60f);
		assertEquals(scale, t.getx11(), 0.001);
		assertEquals(scale, t.getx22(), 0.001);
		// The box's centre lands in the view's centre.
		SimplePoint c = new SimplePoint(70, 50);
		t.apply(c);
		assertEquals(view.getWidth() / 2f, c.x, 1);
		assertEquals(view.getHeight() / 2f, c.y, 1);

		touch(100, 100);
		Transform2D tap = view.getTransformer();
		assertEquals(2 * scale, tap.getx11(), 0.001);
		SimplePoint p = new SimplePoint(100, 100);
		// The model point that lay under (100, 100) before the tap must still lie under it after.
		t.inverse(p);
		tap.apply(p);
		assertEquals(100, p.x, 1);
		assertEquals(100, p.y, 1);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theStartButtonAnswersATapWithItsToast() {
		touch(300, 150);
		assertEquals("Start button clicked!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(new Transform2D(), view.getTransformer());
	}
}
