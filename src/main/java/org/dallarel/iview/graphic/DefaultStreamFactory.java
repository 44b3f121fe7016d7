/*
 * Each call wraps the given data stream in a new RawInputStream or RawOutputStream and adds
 * nothing around it, the plain form of GraphicModelStreamFactory.
 */
package org.dallarel.iview.graphic;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Makes the library's own model streams.
 */
public class DefaultStreamFactory implements GraphicModelStreamFactory {
	@Override
	public RawInputStream createInputStream(DataInputStream in) {
		return new RawInputStream(in);
	}

	@Override
	public RawOutputStream createOutputStream(DataOutputStream out) {
		return new RawOutputStream(out);
	}
}
