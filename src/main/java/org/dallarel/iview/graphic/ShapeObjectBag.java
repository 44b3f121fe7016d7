/*
 * Operations through which a holder of shape objects adds, removes, moves, resizes, renames and
 * redraws them, each edit with a flag that asks for an immediate redraw. storeObject is the way
 * objects read from a stream get back in, together with the layer they belong to.
 */
package org.dallarel.iview.graphic;

/**
 * Holds shape objects and redraws them as they change.
 */
public interface ShapeObjectBag {
	void addObject(ShapeObject so, boolean redraw);

	void removeObject(ShapeObject so, boolean redraw);

	void moveObject(ShapeObject so, float dx, float dy, boolean redraw);

	void resizeObject(ShapeObject so, SimpleRectangle r, boolean redraw);

	void processObject(ShapeObject so, ShapeProcessing processing, Object argument, boolean redraw);

	boolean setObjectName(ShapeObject so, String name);

	void redrawObject(ShapeObject so);

	void redrawRegion(BoundedRegion region);

	/**
	 * Stores an object that a stream has read, on the given layer.
	 */
	void storeObject(ShapeObjectBagReader reader, ShapeObject so, RawInputStream in, int layer);
}
