/*
 * Carries the transform a GraphicView used before a change and the one it uses after, with the
 * view as source.
 */
package org.dallarel.iview.graphic;

import java.util.EventObject;

/**
 * A change of a view's transformer. One event is reused for every report.
 */
public class TransformerChangedEvent extends EventObject {
	public Transform2D oldTransformer;
	public Transform2D newTransformer;

	/**
	 * Takes the new transform before the old one, the reverse of the field order.
	 */
	public TransformerChangedEvent(GraphicView source, Transform2D newTransformer, Transform2D oldTransformer) {
		super(source);
		this.newTransformer = newTransformer;
		this.oldTransformer = oldTransformer;
	}
}
