package org.dallarel.iview.graphic;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a model to a data stream.
 */
public class RawOutputStream {
	DataOutputStream out;

	public RawOutputStream(DataOutputStream out) {
		this.out = out;
	}

	public void setBinary() {
	}

	public void write(GraphicModel model) throws IOException {
		throw new IOException("no model writer");
	}

	public void writeLayers(GraphicLayer[] layers) throws IOException {
	}

	public void flush() throws IOException {
		out.flush();
	}
}
