/*
 * Gives an object controller the view's default ghost and XOR colours, its transform and its
 * canvas, and lets it ask the view to make a point visible or to snap a point to the grid.
 */
package org.dallarel.iview.graphic;

import android.graphics.Canvas;

/**
 * What an object controller may use of the view that the event came from.
 */
public interface ShapeObjectControllerContext {
	int getDefaultGhostColor();

	int getDefaultXORColor();

	void makeVisible(SimplePoint p);

	Transform2D getTransformer();

	Canvas getCanvas();

	void snapToGrid(SimplePoint p);
}
