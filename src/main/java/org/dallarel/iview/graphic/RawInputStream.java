package org.dallarel.iview.graphic;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a model from a data stream.
 */
public class RawInputStream {
	DataInputStream in;

	public RawInputStream(DataInputStream in) {
		this.in = in;
	}

	public void read(GraphicModel model) throws IOException {
		throw new IOException("no model reader");
	}
}
