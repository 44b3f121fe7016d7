/*
 * Receives a model's selection reports; because the event object is shared, its fields must be
 * read during the call.
 */
package org.dallarel.iview.graphic;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
	void selectionChanged(SelectionEvent e);
}
