/*
 * On ACTION_DOWN it searches the set's points for the one nearest the touch and keeps its index;
 * ACTION_MOVE then moves that point, through the object's bag, to the touch position in model
 * units. The index lasts until the next ACTION_DOWN.
 */
package org.dallarel.iview.graphic;

import android.view.MotionEvent;

/**
 * Edits the points of a PointShapeSet: a touch picks the point under it, a drag moves that point.
 * getIndex tells which point is edited, e.g. for PointRemover.
 */
public class EditPointSetController extends ShapeObjectController {
	/**
	 * How far, in pixels, a touch may be from a point and still pick it.
	 */
	static final float HANDLE_SIZE = 10.0F;
	private int index = -1;

	public int getIndex() {
		return index;
	}

	@Override
	public boolean processMotionEvent(ShapeObject so, MotionEvent e, ShapeObjectControllerContext context) {
		final PointShapeSet set = (PointShapeSet) so;
		Transform2D t = context.getTransformer();
		final SimplePoint p = new SimplePoint(e.getX(), e.getY());
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			index = -1;
			// The search starts at HANDLE_SIZE, so only points within 10 pixels qualify; because
			// of <=, a later point at the same distance wins.
			float best = HANDLE_SIZE;
			for (int i = 0; i < set.count; i++) {
				SimplePoint q = new SimplePoint(set.points[i].x, set.points[i].y);
				t.apply(q);
				float d = (float) Math.hypot(q.x - p.x, q.y - p.y);
				if (d <= best) {
					best = d;
					index = i;
				}
			}
			return index >= 0;
		case MotionEvent.ACTION_MOVE:
			if (index < 0)
				return false;
			context.snapToGrid(p);
			// Snapping is applied while p still holds view coordinates; only then does the inverse
			// transform turn p into model units for move.
			t.inverse(p);
			so.getShapeObjectBag().processObject(so, new ShapeProcessing() {
				@Override
				public void proceed(ShapeObject shape, Object i) {
					set.points[(Integer) i].move(p.x, p.y);
				}
			}, index, true);
			return true;
		default:
			// Other actions, such as ACTION_UP, report the event as handled whenever a point was
			// picked.
			return index >= 0;
		}
	}
}
