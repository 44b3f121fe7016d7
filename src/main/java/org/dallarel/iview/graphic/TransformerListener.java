/*
 * Lets a listener hear of each TransformerChangedEvent of a view.
 */
package org.dallarel.iview.graphic;

import java.util.EventListener;

public interface TransformerListener extends EventListener {
	void transformerChanged(TransformerChangedEvent e);
}
