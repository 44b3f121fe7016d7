package org.dallarel.iview.graphic;

/**
 * A smooth curve through its points (Catmull-Rom), stroked as a fine polyline.
 */
public class SplineShape extends PointShapeSet {
	private static final int STEPS = 16;

	public SplineShape(SimplePoint[] points) {
		super(points);
	}

	@Override
	SimplePoint[] outline() {
		if (count < 3)
			return super.outline();
		SimplePoint[] o = new SimplePoint[(count - 1) * STEPS + 1];
		for (int i = 0; i < count - 1; i++) {
			SimplePoint p0 = points[Math.max(i - 1, 0)];
			SimplePoint p1 = points[i];
			SimplePoint p2 = points[i + 1];
			SimplePoint p3 = points[Math.min(i + 2, count - 1)];
			for (int s = 0; s < STEPS; s++)
				o[i * STEPS + s] = new SimplePoint(curve(p0.x, p1.x, p2.x, p3.x, (float) s / STEPS), curve(p0.y, p1.y, p2.y, p3.y, (float) s / STEPS));
		}
		o[o.length - 1] = points[count - 1];
		return o;
	}

	private static float curve(float a, float b, float c, float d, float u) {
		return 0.5F * (2 * b + (c - a) * u + (2 * a - 5 * b + 4 * c - d) * u * u + (3 * b - a - 3 * c + d) * u * u * u);
	}
}
