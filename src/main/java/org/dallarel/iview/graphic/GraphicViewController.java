/*
 * A subclass answers each MotionEvent and may draw feedback in handleExpose; the view it serves is
 * set by controllerRegistered and cleared by controllerReleased.
 */
package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A view's way of answering touches, kept on the view's controller stack.
 */
public abstract class GraphicViewController {
	private GraphicView view;

	public GraphicView getGraphicView() {
		return view;
	}

	public void controllerRegistered(GraphicView v) {
		view = v;
	}

	public void controllerReleased() {
		// After release, getGraphicView returns null.
		view = null;
	}

	public abstract boolean processMotionEvent(MotionEvent e);

	/**
	 * Draws the controller's feedback over the model.
	 */
	public void handleExpose(Canvas canvas, Paint paint) {
	}
}
