/*
 * Draws a frame around another object to show that it is selected. The mark has no geometry of its
 * own: its bounds and hit tests come from the object it marks, so it follows that object when it
 * moves, and transform does nothing.
 */
package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The mark of a selected object, held on the model's selection layer: a frame around the object.
 */
public class ShapeSelection extends ShapeObject {
	private ShapeObject object;

	public ShapeSelection(ShapeObject object) {
		this.object = object;
	}

	public ShapeObject getObject() {
		return object;
	}

	@Override
	public boolean getZoomable() {
		// The frame keeps its pixel size at any zoom.
		return false;
	}

	@Override
	public SimpleRectangle getMBR(Transform2D t) {
		SimpleRectangle r = object.getMBR(t);
		// In the view the mark's bounds grow by 2 pixels on each side, while the frame itself is
		// drawn on the object's bounds.
		return t == null ? r : grow(r, 2.0F);
	}

	@Override
	public void draw(Canvas canvas, Transform2D t) {
		SimpleRectangle r = object.getMBR(t);
		// A copy, so setting the style and colour leaves the mark's own paint unchanged.
		Paint p = new Paint(getPaint());
		p.setStyle(Paint.Style.STROKE);
		// The object's layer may give a colour for its selected objects.
		ShapeObjectProperty op = (ShapeObjectProperty) object.getAttribute("$ObjectProperty");
		if (op != null && op.layer.getSelectedColor() != null)
			p.setColor(op.layer.getSelectedColor().toArgb());
		canvas.drawRect(r.x, r.y, r.x + r.width, r.y + r.height, p);
	}

	@Override
	public boolean contains(SimplePoint modelPt, SimplePoint viewPt, Transform2D t) {
		// A touch on the marked object counts as a touch on the mark.
		return object.contains(modelPt, viewPt, t);
	}

	@Override
	void transform(Transform2D t) {
	}
}
