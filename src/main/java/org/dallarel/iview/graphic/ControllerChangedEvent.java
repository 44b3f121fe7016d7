/*
 * Carries the view as the event source, plus the controller before and after the change; the
 * fields are public and not final, so a sender may set them again.
 */
package org.dallarel.iview.graphic;

import java.util.EventObject;

/**
 * A change of a view's current controller. One event is reused for every report.
 */
public class ControllerChangedEvent extends EventObject {
	public GraphicViewController oldController;
	public GraphicViewController newController;

	public ControllerChangedEvent(GraphicView source, GraphicViewController newController, GraphicViewController oldController) {
		super(source);
		this.newController = newController;
		this.oldController = oldController;
	}
}
