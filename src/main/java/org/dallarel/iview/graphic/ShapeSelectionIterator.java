/*
 * Wraps the model's iterator over selection marks and returns the marked object of each mark, so
 * every element that getAllSelection gives must be a ShapeSelection.
 */
package org.dallarel.iview.graphic;

/**
 * Walks the selected objects of a model (not their marks).
 */
class ShapeSelectionIterator implements ShapeIterator {
	private ShapeIterator marks;

	ShapeSelectionIterator(GraphicModel model) {
		marks = model.getAllSelection();
	}

	@Override
	public boolean hasNext() {
		return marks.hasNext();
	}

	@Override
	public ShapeObject next() {
		return ((ShapeSelection) marks.next()).getObject();
	}
}
