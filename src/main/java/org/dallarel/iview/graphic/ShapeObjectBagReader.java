package org.dallarel.iview.graphic;

import java.io.IOException;

/**
 * Reads the objects of a bag back from a model stream.
 */
interface ShapeObjectBagReader {
	Object readObject(boolean shared) throws IOException;
}
