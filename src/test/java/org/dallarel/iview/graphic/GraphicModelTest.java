/*
 * Robolectric tests of the graphic model. Shapes are added to numbered layers, then moved,
 * resized, hidden and removed, while a subclass records each change mask. Hit tests and fire calls
 * run through a view's transformer, which maps model units to view pixels. The quadtree, stroke
 * bounds and dash arrays are also checked on their own. Each test builds its own model and view,
 * and several rely on a GraphicView having been made for the model even when the view is never
 * used again.
 */
package org.dallarel.iview.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GraphicModelTest {
	/**
	 * Each test method runs on a fresh instance, so the change list below always starts empty.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Object> changes = new ArrayList<>();

	private GraphicModel model(int layers) {
		// An anonymous subclass whose only change is to record each mask handed to
		// contentsChanged, in call order, for the assertions on the list.
		return new GraphicModel(layers) {
			@Override
			protected void contentsChanged(int mask) {
				changes.add(mask);
			}
		};
	}

	private static void assertRect(float x, float y, float w, float h, SimpleRectangle r) {
		// Comparing two lists of boxed floats checks all four fields with exact equality and shows
		// all four when one differs.
		assertEquals(Arrays.asList(x, y, w, h), Arrays.asList(r.x, r.y, r.width, r.height));
	}

	@Test
	public void addMoveResizeHideRemoveReportTheirChanges() {
		GraphicModel model = model(1);
		new GraphicView(context, model);
		RectangleShape rect = new RectangleShape(new SimpleRectangle(10, 10, 50, 30));
		model.addObject(rect, true);
		// An object added without a paint of its own takes its layer's Paint instance itself, not
		// an equal one.
		assertSame(model.getLayer(0).getPaint(), rect.getPaint());
		model.moveObject(rect, 5, 5, true);
		// A move by (5, 5) shifts the origin from (10, 10) to (15, 15) and keeps the 50 by 30
		// size; a null transformer gives the bounds in model units.
		assertRect(15, 15, 50, 30, rect.getMBR(null));
		model.resizeObject(rect, new SimpleRectangle(0, 0, 100, 60), true);
		assertRect(0, 0, 100, 60, rect.getMBR(null));
		model.setVisible(rect, false, true);
		model.removeObject(rect, true);
		assertEquals(0, model.getLayer(0).countObject());
		// A removed object is free to join a model again.
		model.addObject(rect, false);
		// One mask per call, in order: add 1, move 4, resize 4, hide 8, remove 2, and 1 again for
		// the second add, which reports even with false as its last argument.
		assertEquals(Arrays.asList(1, 4, 4, 8, 2, 1), changes);
	}

	@Test
	public void anInsertedLayerRenumbersTheObjectsAbove() {
		GraphicModel model = model(2);
		GraphicView view = new GraphicView(context, model);
		LineShape line = new LineShape(0, 0, 10, 10);
		model.addObject(line, 1, false);
		// Inserting at 0 pushes the old layers 0 and 1 up to 1 and 2, so the line added to layer 1
		// now reports index 2 and is found, and removed, there.
		model.addLayer(0);
		assertEquals(3, model.countLayer());
		assertEquals(2, line.getIndex());
		// (5, 5) lies on the line from (0, 0) to (10, 10).
		assertSame(line, model.getObject(new SimplePoint(5, 5), 2, view));
		model.removeObject(line, false);
		assertEquals(0, model.getLayer(2).countObject());
	}

	@Test
	public void hitTestsTheTopLayerFirstAndFiresOnRectangles() {
		GraphicModel model = model(2);
		GraphicView view = new GraphicView(context, model);
		// View coordinates are twice the model ones, so low covers 0..200 and high covers 100..300
		// in the view.
		view.addTransformer(new Transform2D(2, 0, 0, 2, 0, 0));
		RectangleShape low = new RectangleShape(new SimpleRectangle(0, 0, 100, 100));
		RectangleShape high = new RectangleShape(new SimpleRectangle(50, 50, 100, 100));
		model.addObject(low, 0, false);
		model.addObject(high, 1, false);
		SimplePoint overlap = new SimplePoint(150, 150);
		// (150, 150) is model (75, 75), inside both rectangles, and high wins because layer 1 is
		// tested before layer 0; (350, 350) is model (175, 175), past high's edge at 150.
		assertSame(high, model.getObject(overlap, view));
		assertNull(model.getObject(new SimplePoint(350, 350), view));
		// Hiding layer 1 in the view lets the same point fall through to low.
		model.setVisible(view, 1, false, false);
		assertSame(low, model.getObject(overlap, view));

		final List<ShapeObject> hits = new ArrayList<>();
		ShapeProcessing collect = (so, data) -> hits.add(so);
		// The box spans -10..220 in view units and wholly holds only low (0..200), since high
		// reaches 300; only the transformer is passed, so high stays a candidate although layer 1
		// is hidden in the view.
		model.fireInside(collect, null, new SimpleRectangle(-10, -10, 230, 230), view.getTransformer());
		assertEquals(Arrays.asList(low), hits);
		hits.clear();
		// The box at 240..250 in the view is model 120..125, which touches high alone.
		model.fireIntersects(collect, null, new SimpleRectangle(240, 240, 10, 10), view.getTransformer());
		assertEquals(Arrays.asList(high), hits);
	}

	@Test
	public void snapsToTheGridInModelUnits() {
		GraphicView view = new GraphicView(context, new GraphicModel());
		// Scale 2 with an x shift of 5: view (33, 47) is model (14, 23.5), which snaps to (10, 20)
		// on the 10 grid and maps back to view (25, 40).
		view.addTransformer(new Transform2D(2, 0, 0, 2, 5, 0));
		view.setGridSpace(new GridSpace(10, 10));
		SimplePoint p = new SimplePoint(33, 47);
		view.snapToGrid(p);
		assertEquals(Arrays.asList(25f, 40f), Arrays.asList(p.x, p.y));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aThickPolylineCoversItsWidth() {
		GraphicModel model = model(1);
		GraphicView view = new GraphicView(context, model);
		PolylineShape line = new PolylineShape(new SimplePoint[] { new SimplePoint(20, 50), new SimplePoint(180, 50) });
		StrokeProperty.setStrokeWidth(line, 10);
		Paint red = new Paint();
		red.setColor(Color.RED);
		line.setPaint(red);
		model.addObject(line, false);
		// Width 10 on a line at y 50 from x 20 to 180 gives bounds 6 wider on every side: 14..186
		// by 44..56.
		assertRect(14, 44, 172, 12, line.getMBR(view.getTransformer()));
		// (100, 54) is 4 from the centre line, inside half the width of 10; (100, 58) is 8 away
		// and misses.
		assertSame(line, model.getObject(new SimplePoint(100, 54), view));
		assertNull(model.getObject(new SimplePoint(100, 58), view));

		// The view must be laid out at 200 by 100 before it draws, and the native graphics mode
		// makes the bitmap hold real pixels.
		view.layout(0, 0, 200, 100);
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Row 53 lies inside the stroke's 45..55, and row 58 stays fully transparent, matching the
		// hit test above.
		assertEquals(Color.RED, bitmap.getPixel(100, 53));
		assertEquals(0, bitmap.getPixel(100, 58));
	}

	@Test
	public void theQuadtreeKeepsItsShapesExtentAndVisibleBounds() {
		// Three 10 by 10 squares at 100, 200 and 220 give visible bounds from 100 to 230 on both
		// axes.
		SimpleQuadtree tree = new SimpleQuadtree(2, null);
		RectangleShape c = new RectangleShape(new SimpleRectangle(220, 220, 10, 10));
		tree.add(new RectangleShape(new SimpleRectangle(100, 100, 10, 10)));
		tree.add(new RectangleShape(new SimpleRectangle(200, 200, 10, 10)));
		tree.add(c);
		SimpleRectangle r = new SimpleRectangle();
		tree.computeVisibleBounds(r);
		assertRect(100, 100, 130, 130, r);
		// Removing a shape that isn't there (twice) loses no other shape.
		RectangleShape absent = new RectangleShape(new SimpleRectangle(220, 220, 10, 10));
		// absent has c's exact bounds but is another object, so removal matches by identity and
		// fails both times, and c can still be picked at (225, 225).
		assertFalse(tree.remove(absent));
		assertFalse(tree.remove(absent));
		SimplePoint p = new SimplePoint(225, 225);
		assertSame(c, tree.pickVisible(p, p, null));

		// A straight line outside the first extent is still found.
		GraphicModel model = model(1);
		GraphicView view = new GraphicView(context, model);
		// x 15000..16000 lies far beyond the other shapes in these tests; the hit at the midpoint
		// (15500, 50) shows the line is indexed all the same.
		LineShape far = new LineShape(15000, 50, 16000, 50);
		model.addObject(far, false);
		assertSame(far, model.getObject(new SimplePoint(15500, 50), view));
	}

	@Test
	public void changingADashArrayAfterSettingItLeavesTheSharedDashesAlone() {
		LineShape a = new LineShape(0, 0, 10, 0);
		LineShape b = new LineShape(0, 5, 10, 5);
		float[] dashes = { 2, 4 };
		// a and b get equal dash arrays, a the caller's own array and b a fresh one; changing the
		// caller's array to {8, 4} and setting it on a again must leave b's first dash at 2.
		StrokeProperty.setDashes(a, dashes);
		StrokeProperty.setDashes(b, new float[] { 2, 4 });
		dashes[0] = 8;
		StrokeProperty.setDashes(a, dashes);
		assertEquals(Arrays.asList(8f, 2f), Arrays.asList(StrokeProperty.getDashes(a)[0], StrokeProperty.getDashes(b)[0]));
	}

	@Test
	public void aThickStrokesRoundCapIsHitOverHalfTheWidth() {
		GraphicModel model = model(1);
		GraphicView view = new GraphicView(context, model);
		PolylineShape line = new PolylineShape(new SimplePoint[] { new SimplePoint(20, 50), new SimplePoint(180, 50) });
		StrokeProperty.setStrokeWidth(line, 10);
		// With the round cap that 1 selects here, (184, 50) lies 4 past the end at 180, within the
		// half width of 5 that the cap adds.
		StrokeProperty.setCap(line, 1);
		model.addObject(line, false);
		assertSame(line, model.getObject(new SimplePoint(184, 50), view));
	}

	@Test
	public void aStrokeDrawnMeanwhileLeavesTheBoundsBeingComputedAlone() throws InterruptedException {
		final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		final Paint paint = new Paint();
		final SimplePoint[] other = { new SimplePoint(500, 500), new SimplePoint(600, 600) };
		final List<Thread> drawing = new ArrayList<>();
		// Each point that the bounds transform has another thread draw a thick stroke.
		Transform2D t = new Transform2D(1, 0, 0, 1, 0, 0) {
			@Override
			public void apply(SimplePoint p) {
				super.apply(p);
				Thread draw = new Thread(() -> PolylineStroker.drawStroke(canvas, other, 2, null, 10, 0, 0, paint));
				drawing.add(draw);
				draw.start();
				try {
					draw.join(500);
				} catch (InterruptedException e) {
				}
			}
		};
		SimplePoint[] line = { new SimplePoint(20, 50), new SimplePoint(180, 50) };
		// Width 10 around y 50 gives 45..55, and x stays 20..180; any trace of the other stroke at
		// 500..600 would widen these figures.
		assertRect(20, 45, 160, 10, PolylineStroker.computeStrokeBounds(line, 2, t, 10, 0, 0));
		// The timed joins may have returned before their threads ended, so every drawing thread is
		// joined before the test ends.
		for (Thread draw : drawing)
			draw.join();
	}
}
