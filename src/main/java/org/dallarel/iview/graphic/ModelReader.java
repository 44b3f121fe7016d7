/*
 * beforeReadObject reads into fields the layer and flags that ModelWriter wrote ahead of each
 * object, and afterReadObject uses them, so the two calls must alternate once per object.
 */
package org.dallarel.iview.graphic;

import java.io.IOException;

/**
 * Reads what ModelWriter wrote, and stores each object on its layer with its flags.
 */
public class ModelReader implements ShapeObjectBagReader {
	private RawInputStream in;
	private int layer;
	private boolean[] flags;

	public ModelReader(RawInputStream in) {
		this.in = in;
	}

	@Override
	public Object readObject(boolean shared) throws IOException {
		return in.readShape(shared, true);
	}

	@Override
	public void beforeReadObject(RawInputStream in) throws IOException {
		layer = in.readInt();
		flags = in.readBooleans();
	}

	@Override
	public void afterReadObject(ShapeObject so, ShapeObjectBag bag, RawInputStream in) throws IOException {
		// Without a paint of its own, the object takes its layer's, as it did when written.
		if (flags[3])
			so.setPaint(null);
		// The object is stored on its layer first; only then is its property looked up, and
		// objects without one keep their defaults.
		bag.storeObject(this, so, in, layer);
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		if (op != null) {
			op.setSelectable(flags[0]);
			op.setMovable(flags[1]);
			op.setEditable(flags[2]);
		}
	}
}
