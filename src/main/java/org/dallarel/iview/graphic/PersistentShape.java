package org.dallarel.iview.graphic;

import java.io.IOException;

/**
 * A shape that a model stream writes and reads back.
 */
public interface PersistentShape {
	/**
	 * Writes the shape's fields. Its class reads them back in a constructor that takes a
	 * RawInputStream.
	 */
	void write(RawOutputStream out) throws IOException;
}
