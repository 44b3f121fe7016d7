/*
 * Gathers the objects of all layers but the last into one ShapeObjectContainer when constructed,
 * then hands out that container's iterator; hasNext and next only delegate to it.
 */
package org.dallarel.iview.graphic;

/**
 * Walks the objects of every user layer of a model, layer by layer, without the selection layer.
 */
class AllObjectIterator implements ShapeIterator {
	private ShapeIterator objects;

	AllObjectIterator(GraphicModel model) {
		ShapeObjectContainer all = new ShapeObjectContainer(100);
		for (int i = 0; i < model.layers.length - 1; i++) {
			ShapeIterator it = model.layers[i].getIterator();
			while (it.hasNext())
				all.addElement(it.next());
		}
		objects = all.elements();
	}

	@Override
	public boolean hasNext() {
		return objects.hasNext();
	}

	@Override
	public ShapeObject next() {
		return objects.next();
	}
}
