package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A line of text whose top left corner is the anchor. The paint gives its size; the font and the
 * foreground colour are kept here, so that labels can share one paint.
 */
public class LabelShape extends ShapeObject {
	private SimplePoint anchor;
	private String text;
	private Typeface font;
	private Integer foreground;

	public LabelShape(SimplePoint anchor, String text) {
		this.anchor = new SimplePoint(anchor.x, anchor.y);
		this.text = text;
	}

	public void setFont(Typeface font) {
		this.font = font;
	}

	public void setForeground(int argb) {
		foreground = argb;
	}

	@Override
	public boolean getZoomable() {
		return false;
	}

	private Paint textPaint() {
		Paint p = new Paint(getPaint());
		if (font != null)
			p.setTypeface(font);
		if (foreground != null)
			p.setColor(foreground);
		return p;
	}

	/**
	 * The text's box in the view, or in model units at scale 1 when t is null.
	 */
	SimpleRectangle textBox(Transform2D t) {
		Paint p = textPaint();
		SimplePoint a = toView(anchor, t);
		return new SimpleRectangle(a.x, a.y, p.measureText(text), p.descent() - p.ascent());
	}

	@Override
	public SimpleRectangle getMBR(Transform2D t) {
		return t == null ? textBox(null) : grow(textBox(t), 1.0F);
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		Paint p = textPaint();
		SimplePoint a = toView(anchor, t);
		canvas.drawText(text, a.x, a.y - p.ascent(), p);
	}

	@Override
	public boolean contains(SimplePoint modelPt, SimplePoint viewPt, Transform2D t) {
		return boundsContain(modelPt, viewPt, t, 0);
	}

	@Override
	void transform(Transform2D t) {
		t.apply(anchor);
	}
}
