/*
 * Base for the touch handling of a single object: a view passes in the event, the object and a
 * context. Subclasses return true when they used the event, and this base ignores every event.
 */
package org.dallarel.iview.graphic;

import android.view.MotionEvent;

/**
 * Answers the touch events that reach one object of a model.
 */
public class ShapeObjectController {
	/**
	 * Returns true when the event was used; by default none is.
	 */
	public boolean processMotionEvent(ShapeObject so, MotionEvent e, ShapeObjectControllerContext context) {
		return false;
	}
}
