/*
 * Keeps shape objects in insertion order and hands out iterators over a copy of the list, so
 * objects can be added or removed while an earlier walk is still going on.
 */
package org.dallarel.iview.graphic;

import java.util.Iterator;
import java.util.Vector;

/**
 * A list of shape objects.
 */
class ShapeObjectContainer {
	private Vector objects;

	ShapeObjectContainer(int capacity) {
		objects = new Vector(capacity);
	}

	void addElement(ShapeObject so) {
		objects.addElement(so);
	}

	/**
	 * Walks the objects held now; later changes to the list don't reach it.
	 */
	ShapeIterator elements() {
		final Iterator it = new Vector(objects).iterator();
		return new ShapeIterator() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public ShapeObject next() {
				return (ShapeObject) it.next();
			}
		};
	}
}
