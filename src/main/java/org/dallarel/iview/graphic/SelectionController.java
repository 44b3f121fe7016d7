/*
 * Holds a model's selection listeners together with one SelectionEvent, which is made once for
 * that model and reused for every report.
 */
package org.dallarel.iview.graphic;

import java.util.Vector;

/**
 * The selection listeners of a model, and the event they are told with.
 */
class SelectionController {
	Vector listeners = new Vector(2);
	GraphicModel model;
	SelectionEvent event;

	SelectionController(GraphicModel model) {
		this.model = model;
		event = new SelectionEvent(model);
	}
}
