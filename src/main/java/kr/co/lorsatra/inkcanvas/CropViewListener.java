/*
 * MyInnerCanvasView.select calls showCropView with the selection box grown by getSizeHandleMargin,
 * then strokeSelectedListener once per stroke with coordinates relative to that box.
 * line_up_apply_selection later reads getPoints and the two maps, keyed by each stroke's Path,
 * moves them by getLeft and getTop, and calls hideCropView.
 */
package kr.co.lorsatra.inkcanvas;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The crop overlay as the canvas sees it: the canvas hands selected strokes over and takes them
 * back at the overlay's new place and size. getLeft and getTop give the overlay's drawing origin.
 */
public interface CropViewListener {
	void showCropView(boolean show, float x, float y, float w, float h, boolean doClear);
	boolean isCropViewShow();
	void hideCropView();
	HashMap getPathRegionMap();
	DrawableCollection getPoints();
	HashMap getPathPointsMap();
	void strokeSelectedListener(PowerpenDrawDTO.Draw vDraw, ArrayList<PointF> vArrPoints, RectF pathRegion);
	PowerpenDrawDTO getDrawDTO();
	int getLeft();
	int getTop();
	int getWidth();
	int getHeight();
	int getSizeHandleMargin();
}
