/*
 * Flags a model keeps for each object, all on by default, saying whether the object may be
 * selected, moved or edited, together with the layer the object sits on. ShapeSelection reads it
 * from the object's "$ObjectProperty" attribute to colour the selection frame.
 */
package org.dallarel.iview.graphic;

/**
 * What a model keeps for each of its objects: the layer and the flags.
 */
public class ShapeObjectProperty {
	/**
	 * Package-visible so that the model can set it; ShapeSelection reads the layer's selected
	 * colour through it.
	 */
	GraphicLayer layer;
	private boolean selectable = true;
	private boolean movable = true;
	private boolean editable = true;

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean flag) {
		selectable = flag;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean flag) {
		movable = flag;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean flag) {
		editable = flag;
	}

	/**
	 * True when translateSelection may move the object although its move flag is off: never so far.
	 */
	public boolean isTranslatable() {
		return false;
	}
}
