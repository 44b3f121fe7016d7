/*
 * Writes a bag's own data for each object, before and after the object's fields, and names the
 * reader class that must read the same data back in the same order. RawInputStream finds that
 * class with Class.forName, so the name must be the full class name.
 */
package org.dallarel.iview.graphic;

import java.io.IOException;

/**
 * Writes what a bag keeps of an object beside the object's own fields, and names the
 * ShapeObjectBagReader that reads it back.
 */
public interface ShapeObjectBagWriter {
	void beforeWriteObject(ShapeObject so, GraphicModel model, RawOutputStream out) throws IOException;

	void afterWriteObject(ShapeObject so, GraphicModel model, RawOutputStream out) throws IOException;

	/**
	 * The class of the reader, which has a constructor that takes the RawInputStream.
	 */
	String readerClassName();
}
