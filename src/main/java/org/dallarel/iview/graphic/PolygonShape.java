package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Arrays;

/**
 * A closed polygon, filled unless its paint only strokes.
 */
public class PolygonShape extends PointShapeSet {
	public PolygonShape(SimplePoint[] points) {
		super(points);
	}

	@Override
	SimplePoint[] outline() {
		SimplePoint[] o = Arrays.copyOf(points, count + 1);
		o[count] = points[0];
		return o;
	}

	private boolean filled() {
		return getPaint().getStyle() != Paint.Style.STROKE;
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		if (!filled()) {
			super.draw(canvas, t);
			return;
		}
		Path path = new Path();
		for (int i = 0; i < count; i++) {
			SimplePoint p = toView(points[i], t);
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		path.close();
		canvas.drawPath(path, getPaint());
	}

	@Override
	public boolean contains(SimplePoint modelPt, SimplePoint viewPt, Transform2D t) {
		SimplePoint q = t == null ? modelPt : viewPt;
		boolean inside = false;
		for (int i = 0; i < count && filled(); i++) {
			SimplePoint a = toView(points[i], t);
			SimplePoint b = toView(points[(i + 1) % count], t);
			if (LineMath.rayCrossesEdge(q.x, q.y, a.x, a.y, b.x, b.y))
				inside = !inside;
		}
		return inside || super.contains(modelPt, viewPt, t);
	}
}
