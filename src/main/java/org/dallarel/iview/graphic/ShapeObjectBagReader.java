/*
 * Its calls must mirror the matching ShapeObjectBagWriter: beforeReadObject reads what
 * beforeWriteObject wrote, and afterReadObject reads what afterWriteObject wrote. RawInputStream
 * makes it by class name through a constructor that takes the stream.
 */
package org.dallarel.iview.graphic;

import java.io.IOException;

/**
 * Reads the objects of a bag back from a model stream, with what its ShapeObjectBagWriter wrote
 * around each one.
 */
public interface ShapeObjectBagReader {
	Object readObject(boolean shared) throws IOException;

	void beforeReadObject(RawInputStream in) throws IOException;

	/**
	 * Reads what follows the object's fields, and stores the object in the bag.
	 */
	void afterReadObject(ShapeObject so, ShapeObjectBag bag, RawInputStream in) throws IOException;
}
