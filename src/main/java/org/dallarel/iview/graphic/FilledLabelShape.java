package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A label on a box filled with its paint's colour.
 */
public class FilledLabelShape extends LabelShape {
	public FilledLabelShape(SimplePoint anchor, String text) {
		super(anchor, text);
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimpleRectangle r = textBox(t);
		Paint p = new Paint(getPaint());
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(r.x, r.y, r.x + r.width, r.y + r.height, p);
		super.draw(canvas, t);
	}
}
