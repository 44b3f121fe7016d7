/*
 * The callback that a view's listeners implement to hear of a ControllerChangedEvent.
 */
package org.dallarel.iview.graphic;

import java.util.EventListener;

public interface ControllerListener extends EventListener {
	void controllerChanged(ControllerChangedEvent e);
}
