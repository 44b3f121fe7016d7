/*
 * A mutable point used both in model units and in view pixels. Mapping a point changes it in
 * place, which is why ShapeObject.toView copies it first.
 */
package org.dallarel.iview.graphic;

/**
 * A point with float coordinates.
 */
public class SimplePoint {
	public float x;
	public float y;

	/**
	 * The point starts at 0, 0.
	 */
	public SimplePoint() {
	}

	public SimplePoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Places the point at x, y.
	 */
	public void move(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void translate(float dx, float dy) {
		x += dx;
		y += dy;
	}

	@Override
	public String toString() {
		return "SimplePoint[" + x + "," + y + "]";
	}
}
