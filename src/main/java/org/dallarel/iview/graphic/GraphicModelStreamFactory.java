/*
 * Builds the RawInputStream and RawOutputStream that wrap a model's data streams;
 * DefaultStreamFactory gives the plain ones.
 */
package org.dallarel.iview.graphic;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Makes the streams that a model is read from and written to.
 */
public interface GraphicModelStreamFactory {
	RawInputStream createInputStream(DataInputStream in);

	RawOutputStream createOutputStream(DataOutputStream out);
}
