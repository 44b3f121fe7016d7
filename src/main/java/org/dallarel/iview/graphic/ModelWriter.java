/*
 * Writes, before each object, the layer index and four flags that ModelReader reads back, and
 * names ModelReader as the class to read them.
 */
package org.dallarel.iview.graphic;

import java.io.IOException;

/**
 * Writes what a model keeps of each object beside the object itself: its layer, its selectable,
 * movable and editable flags, and whether it takes its layer's paint.
 */
public class ModelWriter implements ShapeObjectBagWriter {
	@Override
	public void beforeWriteObject(ShapeObject so, GraphicModel model, RawOutputStream out) throws IOException {
		ShapeObjectProperty op = (ShapeObjectProperty) so.getAttribute("$ObjectProperty");
		out.writeInt(so.getIndex());
		// An object without the property is written as selectable, movable and editable; the last
		// flag holds only when it shares its layer's very paint object.
		out.writeBooleans(new boolean[] { op == null || op.isSelectable(), op == null || op.isMovable(), op == null || op.isEditable(),
				so.getPaint() == model.getLayer(so.getIndex()).getPaint() });
		out.writeEnd();
	}

	@Override
	public void afterWriteObject(ShapeObject so, GraphicModel model, RawOutputStream out) throws IOException {
	}

	@Override
	public String readerClassName() {
		return ModelReader.class.getName();
	}
}
