package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * An open polyline, with arrowheads at its ends.
 */
public class PolylineShape extends PointShapeSet {
	/**
	 * 1: a head at the first point, 2: at the last point, 3: at both.
	 */
	private int arrowDirection;
	/**
	 * 0: a filled head, any other: an open one.
	 */
	private int arrowType;

	public PolylineShape(SimplePoint[] points) {
		super(points);
	}

	public void setArrowDirection(int direction) {
		arrowDirection = direction;
	}

	public void setArrowType(int type) {
		arrowType = type;
	}

	/**
	 * The corners of the heads that arrowDirection asks for, in view pixels: tip, left, right.
	 */
	private float[][] arrowHeads(Transform2D t) {
		float[][] heads = new float[2][];
		float size = 4 * Math.max(3.0F, getPaint() != null ? getPaint().getStrokeWidth() : 0);
		for (int end = 0; end < 2 && count > 1; end++) {
			if ((arrowDirection & (end + 1)) == 0)
				continue;
			SimplePoint tip = toView(points[end == 0 ? 0 : count - 1], t);
			SimplePoint from = toView(points[end == 0 ? 1 : count - 2], t);
			float len = (float) Math.hypot(tip.x - from.x, tip.y - from.y);
			if (len == 0)
				continue;
			float ux = (tip.x - from.x) / len * size;
			float uy = (tip.y - from.y) / len * size;
			heads[end] = new float[] { tip.x, tip.y, tip.x - ux - uy / 2, tip.y - uy + ux / 2, tip.x - ux + uy / 2, tip.y - uy - ux / 2 };
		}
		return heads;
	}

	@Override
	public SimpleRectangle getMBR(Transform2D t) {
		SimpleRectangle r = super.getMBR(t);
		if (t != null) {
			float[][] heads = arrowHeads(t);
			for (int i = 0; i < 2; i++)
				for (int j = 0; heads[i] != null && j < 6; j += 2)
					r.add(heads[i][j], heads[i][j + 1]);
		}
		return r;
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		super.draw(canvas, t);
		Paint paint = new Paint(getPaint());
		paint.setStyle(arrowType == 0 ? Paint.Style.FILL : Paint.Style.STROKE);
		float[][] heads = arrowHeads(t);
		for (int i = 0; i < 2; i++) {
			float[] h = heads[i];
			if (h == null)
				continue;
			Path path = new Path();
			path.moveTo(h[2], h[3]);
			path.lineTo(h[0], h[1]);
			path.lineTo(h[4], h[5]);
			if (arrowType == 0)
				path.close();
			canvas.drawPath(path, paint);
		}
	}
}
