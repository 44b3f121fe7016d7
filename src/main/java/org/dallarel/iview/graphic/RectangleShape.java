package org.dallarel.iview.graphic;

import android.graphics.Canvas;

/**
 * A rectangle, filled or stroked as its paint says.
 */
public class RectangleShape extends ShapeObject {
	private SimpleRectangle rect;

	public RectangleShape(SimpleRectangle rect) {
		this.rect = new SimpleRectangle(rect);
	}

	/**
	 * The rectangle in the view.
	 */
	SimpleRectangle viewRect(Transform2D t) {
		SimpleRectangle r = new SimpleRectangle(rect);
		if (t != null)
			t.apply(r);
		return r;
	}

	@Override
	public SimpleRectangle getMBR(Transform2D t) {
		return t == null ? viewRect(null) : grow(viewRect(t), strokeMargin());
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimpleRectangle r = viewRect(t);
		canvas.drawRect(r.x, r.y, r.x + r.width, r.y + r.height, getPaint());
	}

	@Override
	public boolean contains(SimplePoint modelPt, SimplePoint viewPt, Transform2D t) {
		return boundsContain(modelPt, viewPt, t, 0);
	}

	@Override
	void transform(Transform2D t) {
		t.apply(rect);
	}
}
