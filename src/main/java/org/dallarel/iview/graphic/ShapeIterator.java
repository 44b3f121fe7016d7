/*
 * Steps once through shape objects, with hasNext checked before each call to next.
 */
package org.dallarel.iview.graphic;

/**
 * Walks a set of shape objects.
 */
public interface ShapeIterator {
	boolean hasNext();

	ShapeObject next();
}
