/*
 * Maps copies of the points through t, or leaves them in model units when t is null, then draws
 * them as separate segments, measures their bounds or tests a point against them with LineMath;
 * the shape's own points are never moved.
 */
package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Thin polylines in view space: the points are mapped through t first.
 */
final class PolylineHelper {
	private static SimplePoint[] map(SimplePoint[] points, int count, Transform2D t) {
		SimplePoint[] v = new SimplePoint[count];
		for (int i = 0; i < count; i++) {
			v[i] = new SimplePoint(points[i].x, points[i].y);
			if (t != null)
				t.apply(v[i]);
		}
		return v;
	}

	/**
	 * Strokes the segments with the paint's own width, cap and colour.
	 */
	static void drawPolyline(Canvas canvas, SimplePoint[] points, int count, Transform2D t, Paint paint) {
		SimplePoint[] v = map(points, count, t);
		// A single point is drawn as a dot, and the lines array is then empty.
		if (count == 1)
			canvas.drawPoint(v[0].x, v[0].y, paint);
		// Four floats per segment: three points give eight.
		float[] lines = new float[Math.max(0, count - 1) * 4];
		for (int i = 1; i < count; i++) {
			lines[i * 4 - 4] = v[i - 1].x;
			lines[i * 4 - 3] = v[i - 1].y;
			lines[i * 4 - 2] = v[i].x;
			lines[i * 4 - 1] = v[i].y;
		}
		canvas.drawLines(lines, paint);
	}

	static SimpleRectangle computeBounds(SimplePoint[] points, int count, Transform2D t) {
		SimplePoint[] v = map(points, count, t);
		SimpleRectangle r = count > 0 ? new SimpleRectangle(v[0].x, v[0].y, 0, 0) : new SimpleRectangle();
		for (int i = 1; i < count; i++)
			r.add(v[i].x, v[i].y);
		return r;
	}

	/**
	 * True when viewPt lies within LineMath's tolerance of a segment; closed also tests the edge
	 * from the last point back to the first.
	 */
	static boolean hitTest(SimplePoint viewPt, SimplePoint[] points, int count, Transform2D t, boolean closed) {
		SimplePoint[] v = map(points, count, t);
		// A single point makes one segment from the point to itself, so the test becomes a
		// distance to that point; no points give no segments.
		int segments = closed || count == 1 ? count : count - 1;
		for (int i = 0; i < segments; i++) {
			SimplePoint a = v[i];
			SimplePoint b = v[(i + 1) % count];
			if (LineMath.distanceToSegment(viewPt.x, viewPt.y, a.x, a.y, b.x, b.y) <= LineMath.getTolerance())
				return true;
		}
		return false;
	}
}
