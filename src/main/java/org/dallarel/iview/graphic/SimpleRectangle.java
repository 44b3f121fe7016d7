/*
 * A mutable rectangle with a float origin and size, used for bounds both in model units and in
 * pixels. intersection and add change the rectangle itself, so callers copy it before combining. A
 * width or height of zero or less counts as empty.
 */
package org.dallarel.iview.graphic;

/**
 * A rectangle with float coordinates: origin x, y and a width and height.
 */
public class SimpleRectangle {
	public float x;
	public float y;
	public float width;
	public float height;

	public SimpleRectangle() {
	}

	public SimpleRectangle(float x, float y, float width, float height) {
		reshape(x, y, width, height);
	}

	public SimpleRectangle(SimpleRectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public void reshape(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	/**
	 * True when both rectangles have an area and they overlap.
	 */
	public boolean intersects(SimpleRectangle r) {
		// Uses strict comparisons, so rectangles that only share an edge don't intersect;
		// ShapeObject.touches is the variant that counts them.
		return !isEmpty() && !r.isEmpty() && r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
	}

	/**
	 * Clips this rectangle to r, in place.
	 */
	public SimpleRectangle intersection(SimpleRectangle r) {
		float x1 = Math.max(x, r.x);
		float y1 = Math.max(y, r.y);
		// Disjoint rectangles leave a negative size: (0,0,10,10) clipped to (20,0,5,10) gets x 20
		// and width 10 - 20 = -10, which isEmpty reports as empty.
		reshape(x1, y1, Math.min(x + width, r.x + r.width) - x1, Math.min(y + height, r.y + r.height) - y1);
		return this;
	}

	/**
	 * Grows this rectangle to the union with r, in place.
	 */
	public void add(SimpleRectangle r) {
		add(r.x, r.y);
		// The union is taken through the two opposite corners of r.
		add(r.x + r.width, r.y + r.height);
	}

	/**
	 * Grows this rectangle to hold the point px, py.
	 */
	public void add(float px, float py) {
		float x1 = Math.min(x, px);
		float y1 = Math.min(y, py);
		// For (0,0,10,10) and the point (15,-5), x stays 0, y becomes -5, the width becomes 15 and
		// the height 10 + 5 = 15.
		reshape(x1, y1, Math.max(x + width, px) - x1, Math.max(y + height, py) - y1);
	}

	@Override
	public String toString() {
		return "SimpleRectangle[" + x + "," + y + "," + width + "," + height + "]";
	}
}
