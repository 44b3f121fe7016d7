package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Hashtable;

/**
 * The base of every object that a model holds and a view draws. Bounds, hit tests and drawing take
 * the view transform t; with t null they work in model units.
 */
public abstract class ShapeObject implements PersistentShape {
	private Hashtable attributes;
	private boolean visible = true;
	private ShapeObjectBag bag;
	/**
	 * The index of the layer that holds the object.
	 */
	private int index;
	/**
	 * The record id, for GraphicModel.removeObject(layer, recNo, redraw).
	 */
	private int gid = -1;
	private Paint paint;

	public Object getAttribute(String key) {
		return attributes != null ? attributes.get(key) : null;
	}

	/**
	 * A null value removes the attribute.
	 */
	public void setAttribute(String key, Object value) {
		if (value == null) {
			removeAttribute(key);
		} else {
			if (attributes == null)
				attributes = new Hashtable(4);
			attributes.put(key, value);
		}
	}

	public void removeAttribute(String key) {
		if (attributes != null)
			attributes.remove(key);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean flag) {
		visible = flag;
	}

	public ShapeObjectBag getShapeObjectBag() {
		return bag;
	}

	public void setShapeObjectBag(ShapeObjectBag bag) {
		this.bag = bag;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getGID() {
		return gid;
	}

	public void setGID(int gid) {
		this.gid = gid;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public String getName() {
		return null;
	}

	public ShapeSelection createSelection() {
		return new ShapeSelection(this);
	}

	/**
	 * False for objects that keep their size in pixels whatever the view's scale.
	 */
	public boolean getZoomable() {
		return true;
	}

	/**
	 * A new rectangle: the geometry in model units when t is null, else what the object covers in
	 * the view, stroke included.
	 */
	public abstract SimpleRectangle getMBR(Transform2D t);

	public abstract void draw(Canvas canvas, Transform2D t);

	/**
	 * True when the object covers modelPt; viewPt is the same point in the view, for tests in pixels.
	 */
	public abstract boolean contains(SimplePoint modelPt, SimplePoint viewPt, Transform2D t);

	/**
	 * Maps the object's geometry, in model units, through t.
	 */
	abstract void transform(Transform2D t);

	public void translate(float dx, float dy) {
		transform(new Transform2D(1.0F, 0.0F, 0.0F, 1.0F, dx, dy));
	}

	/**
	 * Moves the object so that its bounds start at x, y.
	 */
	public void move(float x, float y) {
		SimpleRectangle r = getMBR(null);
		translate(x - r.x, y - r.y);
	}

	/**
	 * Scales the object about its bounds' origin to the size w, h.
	 */
	public void setSize(float w, float h) {
		SimpleRectangle r = getMBR(null);
		float sx = r.width > 0 ? w / r.width : 1.0F;
		float sy = r.height > 0 ? h / r.height : 1.0F;
		transform(new Transform2D(sx, 0.0F, 0.0F, sy, r.x - sx * r.x, r.y - sy * r.y));
	}

	public boolean inside(SimpleRectangle modelRect, SimpleRectangle viewRect, Transform2D t) {
		SimpleRectangle r = getMBR(t);
		SimpleRectangle a = t == null ? modelRect : viewRect;
		return r.x >= a.x && r.y >= a.y && r.x + r.width <= a.x + a.width && r.y + r.height <= a.y + a.height;
	}

	public boolean intersects(SimpleRectangle modelRect, SimpleRectangle viewRect, Transform2D t) {
		return touches(getMBR(t), t == null ? modelRect : viewRect);
	}

	/**
	 * True when the rectangles overlap or meet, also when one has no area.
	 */
	static boolean touches(SimpleRectangle r, SimpleRectangle a) {
		return r.x <= a.x + a.width && a.x <= r.x + r.width && r.y <= a.y + a.height && a.y <= r.y + r.height;
	}

	/**
	 * True when the point, in the view or in model units with t null, lies on the bounds grown by
	 * margin.
	 */
	boolean boundsContain(SimplePoint modelPt, SimplePoint viewPt, Transform2D t, float margin) {
		SimplePoint q = t == null ? modelPt : viewPt;
		return touches(grow(getMBR(t), margin), new SimpleRectangle(q.x, q.y, 0, 0));
	}

	/**
	 * Grows r by d on every side and returns it.
	 */
	static SimpleRectangle grow(SimpleRectangle r, float d) {
		r.reshape(r.x - d, r.y - d, r.width + 2 * d, r.height + 2 * d);
		return r;
	}

	/**
	 * Half the paint's stroke width plus a pixel, what a stroke covers beyond its geometry.
	 */
	float strokeMargin() {
		return (paint != null ? paint.getStrokeWidth() / 2 : 0) + 1.0F;
	}

	/**
	 * p mapped to the view, as a new point.
	 */
	static SimplePoint toView(SimplePoint p, Transform2D t) {
		SimplePoint v = new SimplePoint(p.x, p.y);
		if (t != null)
			t.apply(v);
		return v;
	}
}
