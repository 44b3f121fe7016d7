package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A marker at a point, of a fixed size in pixels.
 */
public class PointShape extends ShapeObject {
	private SimplePoint point;
	/**
	 * The low bits give the mark, 0 a square, 1 a circle, 2 a cross; 128 fills it.
	 */
	private int type;
	private int size = 6;

	public PointShape(float x, float y) {
		point = new SimplePoint(x, y);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Sets the marker's size in pixels.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public boolean getZoomable() {
		return false;
	}

	@Override
	public SimpleRectangle getMBR(Transform2D t) {
		SimpleRectangle r = new SimpleRectangle(point.x, point.y, 0, 0);
		if (t == null)
			return r;
		t.apply(r);
		return grow(r, size / 2.0F + strokeMargin());
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimplePoint p = toView(point, t);
		float h = size / 2.0F;
		Paint paint = new Paint(getPaint());
		paint.setStyle((type & 128) != 0 ? Paint.Style.FILL : Paint.Style.STROKE);
		switch (type & 127) {
		case 1:
			canvas.drawCircle(p.x, p.y, h, paint);
			break;
		case 2:
			canvas.drawLine(p.x - h, p.y, p.x + h, p.y, paint);
			canvas.drawLine(p.x, p.y - h, p.x, p.y + h, paint);
			break;
		default:
			canvas.drawRect(p.x - h, p.y - h, p.x + h, p.y + h, paint);
		}
	}

	@Override
	public boolean contains(SimplePoint modelPt, SimplePoint viewPt, Transform2D t) {
		return boundsContain(modelPt, viewPt, t, LineMath.getTolerance());
	}

	@Override
	void transform(Transform2D t) {
		t.apply(point);
	}
}
