/*
 * Base of the readers that RawInputStream delegates to. It holds the stream, the bag that read
 * objects go into, the bag reader and the table of DEF names. Subclasses fix the format, and each
 * read consumes the next value, so calls must follow the order in which the values were written.
 * RawInputStream.readTypefaces also fills definitions, so typefaces and shapes share one name
 * table.
 */
package org.dallarel.iview.graphic;

import java.io.IOException;
import java.util.HashMap;

/**
 * This abstract class defines the methods that a stream reader object must implement. It mirrors
 * ShapeWriterBase.
 */
abstract class ShapeReaderBase {
	RawInputStream stream;
	ShapeObjectBag bag;
	ShapeObjectBagReader bagReader;
	/**
	 * The shapes read so far under their DEF names. A HashMap, since a name may be put with null.
	 */
	HashMap definitions = new HashMap();

	/**
	 * The bag and the bag reader stay the same for the whole read.
	 */
	ShapeReaderBase(RawInputStream stream, ShapeObjectBag bag, ShapeObjectBagReader bagReader) {
		this.stream = stream;
		this.bag = bag;
		this.bagReader = bagReader;
	}

	abstract boolean readBoolean();
	abstract boolean[] readBooleans();
	abstract int readIgnoredInt();
	abstract Integer[] readIgnoredIntegers();
	abstract float readFloat();
	abstract float[] readFloats();
	abstract void expectString(String s);
	abstract float readScalar();
	abstract float[] readScalars();
	abstract int readInt();
	abstract int[] readInts();
	abstract int readIntScalar();
	abstract int[] readIntScalars();
	/**
	 * RawInputStream.readShape passes both flags through unchanged; readObjects goes through
	 * readShapes with shared false and shapesAreObjects true.
	 */
	abstract PersistentShape readShape(boolean shared, boolean shapesAreObjects) throws IOException;
	abstract Object[] readShapes(boolean shared, boolean shapesAreObjects) throws IOException;
	abstract SimplePoint readPoint();
	abstract SimplePoint[] readPoints();
	abstract SimpleRectangle readRectangle();
	abstract SimpleRectangle[] readRectangles();
	abstract short readShort();
	abstract short[] readShorts();
	abstract String readString();
	abstract String[] readStrings();
	abstract Transform2D readTransform();
	abstract Transform2D[] readTransforms();
}
