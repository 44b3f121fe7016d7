package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.view.View;

/**
 * An Android view, such as a button, laid out and drawn in a rectangle. A ShapeObjectController set
 * on the shape gives it its touch behaviour.
 */
public class ViewShape extends RectangleShape {
	private View view;

	public ViewShape(View view, SimpleRectangle rect) {
		super(rect);
		this.view = view;
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimpleRectangle r = viewRect(t);
		int w = Math.round(r.width);
		int h = Math.round(r.height);
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		canvas.save();
		canvas.translate(r.x, r.y);
		view.draw(canvas);
		canvas.restore();
	}
}
