/*
 * Lets a model build custom selection marks; a factory that returns null leaves the object to make
 * its own mark through createSelection.
 */
package org.dallarel.iview.graphic;

/**
 * Makes the selection marks of a model's objects; null leaves it to the object.
 */
public interface ShapeSelectionFactory {
	ShapeSelection makeSelection(ShapeObject so);
}
