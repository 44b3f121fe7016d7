package org.dallarel.iview.graphic;

import android.graphics.Canvas;

import java.util.Arrays;

/**
 * A shape defined by a row of points. It is stroked through PolylineStroker with the widths, joins
 * and caps of StrokeProperty; with no stroke width there the paint strokes it.
 */
public abstract class PointShapeSet extends ShapeObject {
	SimplePoint[] points;
	int count;

	PointShapeSet(SimplePoint[] points) {
		this.points = points.clone();
		count = points.length;
	}

	/**
	 * Deletes the point at index.
	 */
	void removePoint(int index, Transform2D t) {
		System.arraycopy(points, index + 1, points, index, count - index - 1);
		points[--count] = null;
	}

	/**
	 * The points that are stroked, in model units.
	 */
	SimplePoint[] outline() {
		return Arrays.copyOf(points, count);
	}

	@Override
	public SimpleRectangle getMBR(Transform2D t) {
		SimplePoint[] o = outline();
		if (t == null)
			return PolylineHelper.computeBounds(o, o.length, null);
		SimpleRectangle r = PolylineStroker.computeStrokeBounds(o, o.length, t, (int) Math.ceil(StrokeProperty.getStrokeWidth(this)),
				StrokeProperty.getJoin(this), StrokeProperty.getCap(this));
		return grow(r, strokeMargin());
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimplePoint[] o = outline();
		PolylineStroker.drawStroke(canvas, o, o.length, t, StrokeProperty.getStrokeWidth(this), StrokeProperty.getJoin(this),
				StrokeProperty.getCap(this), getPaint());
	}

	@Override
	public boolean contains(SimplePoint modelPt, SimplePoint viewPt, Transform2D t) {
		SimplePoint[] o = outline();
		return PolylineStroker.hitTestStroke(t == null ? modelPt : viewPt, o, o.length, t, StrokeProperty.getStrokeWidth(this),
				StrokeProperty.getJoin(this), StrokeProperty.getCap(this));
	}

	@Override
	void transform(Transform2D t) {
		for (int i = 0; i < count; i++)
			t.apply(points[i]);
	}
}
