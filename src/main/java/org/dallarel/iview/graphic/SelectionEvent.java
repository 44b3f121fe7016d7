/*
 * Reports one selection change of a model, with the model as the event's source. The public fields
 * are overwritten for each report, so a listener must read them during the call and not keep the
 * event.
 */
package org.dallarel.iview.graphic;

import java.util.EventObject;

/**
 * A change of selection in a model. One event is reused for every report.
 */
public class SelectionEvent extends EventObject {
	/**
	 * The object selected or released.
	 */
	public ShapeObject object;
	/**
	 * True while the model's selecting flag is set.
	 */
	public boolean selecting;
	/**
	 * True only for the last report of a selecting batch.
	 */
	public boolean notifying;

	public SelectionEvent(GraphicModel model) {
		super(model);
	}
}
