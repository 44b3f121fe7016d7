/*
 * Shared geometry for hit tests: an even-odd ray crossing for filled areas, a segment distance for
 * strokes, and the pixel tolerance.
 */
package org.dallarel.iview.graphic;

/**
 * Line geometry for hit tests, in view pixels.
 */
final class LineMath {
	/**
	 * How far, in pixels, a point may lie from a line and still hit it.
	 */
	private static int tolerance = 3;

	static int getTolerance() {
		return tolerance;
	}

	static void setTolerance(int t) {
		tolerance = t;
	}

	/**
	 * True when the ray from px, py towards growing x crosses the edge x1, y1 - x2, y2 (even-odd rule).
	 */
	static boolean rayCrossesEdge(float px, float py, float x1, float y1, float x2, float y2) {
		// Edges wholly above or below py are skipped, which also rules out a horizontal edge and
		// its division by zero.
		if ((y1 > py) == (y2 > py))
			return false;
		return px < x1 + (py - y1) * (x2 - x1) / (y2 - y1);
	}

	/**
	 * The distance from px, py to the segment x1, y1 - x2, y2.
	 */
	static float distanceToSegment(float px, float py, float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float len2 = dx * dx + dy * dy;
		// u is the nearest point's position along the segment, clamped to 0..1; for 5, 3 against
		// 0, 0 - 10, 0 it is 0.5, giving a distance of 3.
		float u = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len2));
		return (float) Math.hypot(px - x1 - u * dx, py - y1 - u * dy);
	}
}
