/*
 * Holds a 2x2 linear part and a translation, starting at the identity, and moves SimplePoint and
 * SimpleRectangle objects in place, forward or back. Rectangles go through their four corners and
 * come out as the box around them, and compose chains two transforms into one.
 */
package org.dallarel.iview.graphic;

/**
 * An affine map from model to view coordinates: x' = x11 x + x12 y + x0, y' = x21 x + x22 y + y0.
 */
public class Transform2D {
	private float x11 = 1.0F;
	private float x12;
	private float x21;
	private float x22 = 1.0F;
	private float x0;
	private float y0;

	public Transform2D() {
	}

	public Transform2D(Transform2D t) {
		this(t.x11, t.x12, t.x21, t.x22, t.x0, t.y0);
	}

	public Transform2D(float x11, float x12, float x21, float x22, float x0, float y0) {
		setValues(x11, x12, x21, x22, x0, y0);
	}

	public float getx11() {
		return x11;
	}

	public float getx12() {
		return x12;
	}

	public float getx21() {
		return x21;
	}

	public float getx22() {
		return x22;
	}

	public float getx0() {
		return x0;
	}

	public float gety0() {
		return y0;
	}

	public void setValues(float x11, float x12, float x21, float x22, float x0, float y0) {
		setValues(x11, x12, x21, x22);
		setValues(x0, y0);
	}

	/**
	 * Sets the translation only.
	 */
	public void setValues(float x0, float y0) {
		this.x0 = x0;
		this.y0 = y0;
	}

	/**
	 * Sets the linear part only.
	 */
	public void setValues(float x11, float x12, float x21, float x22) {
		this.x11 = x11;
		this.x12 = x12;
		this.x21 = x21;
		this.x22 = x22;
	}

	public void apply(SimplePoint p) {
		p.move(x11 * p.x + x12 * p.y + x0, x21 * p.x + x22 * p.y + y0);
	}

	/**
	 * Subtracts the translation, then multiplies by the inverse of the linear part, det being its
	 * determinant; with x11 = x22 = 2 and x0 = 10, the point (30, 4) goes back to (10, 2).
	 */
	public void inverse(SimplePoint p) {
		float det = x11 * x22 - x12 * x21;
		float dx = p.x - x0;
		float dy = p.y - y0;
		p.move((x22 * dx - x12 * dy) / det, (x11 * dy - x21 * dx) / det);
	}

	/**
	 * Maps r in place to the bounding box of its mapped corners.
	 */
	public void apply(SimpleRectangle r) {
		map(r, false);
	}

	public void inverse(SimpleRectangle r) {
		map(r, true);
	}

	private void map(SimpleRectangle r, boolean inverse) {
		SimpleRectangle box = null;
		for (int i = 0; i < 4; i++) {
			// Corners go in the order (x, y), (x + width, y), (x, y + height), (x + width, y +
			// height); the first starts a zero-size box and the others are added to it, so a
			// rotation yields a larger box.
			SimplePoint p = new SimplePoint(i % 2 == 0 ? r.x : r.x + r.width, i < 2 ? r.y : r.y + r.height);
			if (inverse)
				inverse(p);
			else
				apply(p);
			if (box == null)
				box = new SimpleRectangle(p.x, p.y, 0, 0);
			else
				box.add(p.x, p.y);
		}
		r.reshape(box.x, box.y, box.width, box.height);
	}

	/**
	 * Makes this transform t applied after this one.
	 */
	public void compose(Transform2D t) {
		// All six values are computed from the old ones before setValues stores any; this scaling
		// by 2 composed with t translating by (5, 0) gives x' = 2x + 5.
		setValues(t.x11 * x11 + t.x12 * x21, t.x11 * x12 + t.x12 * x22, t.x21 * x11 + t.x22 * x21, t.x21 * x12 + t.x22 * x22,
				t.x11 * x0 + t.x12 * y0 + t.x0, t.x21 * x0 + t.x22 * y0 + t.y0);
	}

	/**
	 * The scale that lengths, such as stroke widths, take.
	 */
	public float zoomFactor() {
		// The square root of the absolute determinant, so a scale of 4 along x and 1 along y gives
		// 2.
		return (float) Math.sqrt(Math.abs(x11 * x22 - x12 * x21));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Transform2D))
			return false;
		Transform2D t = (Transform2D) o;
		return x11 == t.x11 && x12 == t.x12 && x21 == t.x21 && x22 == t.x22 && x0 == t.x0 && y0 == t.y0;
	}

	@Override
	public int hashCode() {
		// Mixes four of the six values; x12 and x21 take part in equals only.
		return Float.floatToIntBits(x11) ^ Float.floatToIntBits(x22) * 31 ^ Float.floatToIntBits(x0) * 17 ^ Float.floatToIntBits(y0);
	}
}
