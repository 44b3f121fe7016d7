/*
 * Rounds model points to the nearest multiple of the spacing on each axis.
 */
package org.dallarel.iview.graphic;

/**
 * A grid of points spaced xSpace by ySpace model units from the origin.
 */
public class GridSpace {
	private float xSpace;
	private float ySpace;

	public GridSpace(float xSpace, float ySpace) {
		this.xSpace = xSpace;
		this.ySpace = ySpace;
	}

	/**
	 * Moves p, in model units, to the nearest grid point.
	 */
	public void snap(SimplePoint p) {
		// With xSpace 10, x 14 gives floor(1.9) = 1, so 10; x 15 gives 20; x -14 gives floor(-0.9)
		// = -1, so -10.
		p.move((float) Math.floor(p.x / xSpace + 0.5F) * xSpace, (float) Math.floor(p.y / ySpace + 0.5F) * ySpace);
	}
}
