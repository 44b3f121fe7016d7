/*
 * Collects rectangles in a Vector as they are added; empty clears them, and getMBR folds them into
 * one bounding rectangle.
 */
package org.dallarel.iview.graphic;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The rectangles of a view that need repainting, in view coordinates.
 */
public class BoundedRegion {
	private Vector rectangles = new Vector();

	public void add(SimpleRectangle r) {
		rectangles.add(r);
	}

	public void empty() {
		rectangles.clear();
	}

	public int countObject() {
		return rectangles.size();
	}

	/**
	 * The union of all rectangles, or an empty rectangle.
	 */
	public SimpleRectangle getMBR() {
		// mbr stays null until the first rectangle, so with no rectangles the method falls through
		// to a new empty rectangle.
		SimpleRectangle mbr = null;
		for (int i = 0; i < rectangles.size(); i++) {
			SimpleRectangle r = (SimpleRectangle) rectangles.get(i);
			if (mbr == null)
				mbr = new SimpleRectangle(r);
			else
				mbr.add(r);
		}
		return mbr != null ? mbr : new SimpleRectangle();
	}

	public Enumeration iterator() {
		return rectangles.elements();
	}
}
