/*
 * Tracks one touch gesture. The down event decides whether the model handles the whole gesture or
 * the controller treats it as a drag. Moves update the end corner and repaint, and the up event
 * turns the box into a transform handed to the view. handleExpose draws the band from the same
 * corners that zoom later uses.
 */
package org.dallarel.iview.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Zooms the view in by touch. A drag draws a rubber band, and on release the view fits the box
 * (keeping the ratio when the view keeps it); a tap zooms in twice around the tapped point.
 * A gesture that starts on an object whose controller takes the touch is left to the model.
 */
public class ZoomInController extends GraphicViewController {
	private static final float TAP_FACTOR = 2.0F;
	private boolean toModel;
	private boolean dragging;
	private float startX, startY, endX, endY;

	public ZoomInController() {
	}

	@Override
	public boolean processMotionEvent(MotionEvent e) {
		GraphicView v = getGraphicView();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			toModel = v.getGraphicModel().processEvent(e, v);
			dragging = !toModel;
			startX = endX = e.getX();
			startY = endY = e.getY();
			return true;
		}
		// Once the model took the down event, every later event of the gesture goes to it,
		// whatever it returns.
		if (toModel)
			return v.getGraphicModel().processEvent(e, v);
		if (!dragging)
			return false;
		endX = e.getX();
		endY = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			v.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			zoom(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			v.invalidate();
			break;
		}
		return true;
	}

	private void zoom(GraphicView v) {
		SimpleRectangle box = box();
		int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
		if (box.width <= slop && box.height <= slop) {
			// The translation (1 - 2) times the tapped point keeps that point fixed: a tap at x =
			// 100 maps 100 to 2 * 100 - 100 = 100.
			v.addTransformer(new Transform2D(TAP_FACTOR, 0, 0, TAP_FACTOR, (1 - TAP_FACTOR) * startX, (1 - TAP_FACTOR) * startY));
		} else {
			Rect r = v.getRect();
			// Each side counts as at least 1, so a box flat in one direction but past the slop in
			// the other does not divide by zero.
			float sx = r.width() / Math.max(box.width, 1.0F);
			float sy = r.height() / Math.max(box.height, 1.0F);
			// For a 400 by 200 view and a 100 by 100 box at (50, 20) with the ratio kept, sx = sy
			// = 2, x0 = 0 and y0 = -40, so the box maps to 100..300 across and 0..200 down.
			if (v.getRatioFlag())
				sx = sy = Math.min(sx, sy);
			// The box lands centred in the view.
			v.addTransformer(new Transform2D(sx, 0, 0, sy, (r.width() - sx * box.width) / 2 - sx * box.x,
					(r.height() - sy * box.height) / 2 - sy * box.y));
		}
		v.invalidate();
	}

	private SimpleRectangle box() {
		return new SimpleRectangle(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY));
	}

	/**
	 * Draws the rubber band while a drag is on.
	 */
	@Override
	public void handleExpose(Canvas canvas, Paint paint) {
		GraphicView v = getGraphicView();
		if (!dragging || v == null)
			return;
		SimpleRectangle b = box();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(v.getDefaultGhostColor() != 0 ? v.getDefaultGhostColor() : Color.GRAY);
		canvas.drawRect(b.x, b.y, b.x + b.width, b.y + b.height, paint);
	}
}
