package org.dallarel.iview.graphic;

/**
 * A straight segment.
 */
public class LineShape extends PointShapeSet {
	public LineShape(float x1, float y1, float x2, float y2) {
		super(new SimplePoint[] { new SimplePoint(x1, y1), new SimplePoint(x2, y2) });
	}
}
