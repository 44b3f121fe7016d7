package org.dallarel.iview.graphic;

import android.view.MotionEvent;

/**
 * Zooms the view in by touch.
 */
public class ZoomInController extends GraphicViewController {
	public ZoomInController() {
	}

	@Override
	public boolean processMotionEvent(MotionEvent e) {
		return false;
	}
}
