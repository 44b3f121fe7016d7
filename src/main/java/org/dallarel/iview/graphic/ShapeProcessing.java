/*
 * One action applied to each shape object in turn, with user data supplied by the caller.
 */
package org.dallarel.iview.graphic;

/**
 * An action run on shape objects, for example by GraphicModel.fire.
 */
public interface ShapeProcessing {
	void proceed(ShapeObject so, Object userData);
}
