/*
 * Holds the stroke properties whose hash values collide in StrokeProperty's cache. A lookup
 * compares every field through matches, in insertion order, and returns the first entry that is
 * equal, or null when none is.
 */
package org.dallarel.iview.graphic;

import java.util.Vector;

/**
 * The stroke properties that share one hash in StrokeProperty's cache.
 */
final class StrokeBucket {
	private Vector entries = new Vector(2);

	StrokeBucket(StrokeProperty first) {
		entries.add(first);
	}

	StrokeProperty findMatch(float width, int cap, int join, float phase, float[] dashes) {
		for (int i = 0; i < entries.size(); i++) {
			StrokeProperty p = (StrokeProperty) entries.get(i);
			if (p.matches(width, cap, join, phase, dashes))
				return p;
		}
		return null;
	}

	void add(StrokeProperty p) {
		entries.add(p);
	}

	void remove(StrokeProperty p) {
		entries.remove(p);
	}

	boolean hasSingleEntry() {
		return entries.size() == 1;
	}

	StrokeProperty first() {
		return (StrokeProperty) entries.get(0);
	}
}
