/*
 * The stroke list a canvas draws and its undo stack edits; get casts each item to Draw, and the
 * two collection methods return false on null instead of throwing.
 */
package kr.co.lorsatra.inkcanvas;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The strokes of one page. Only PowerpenDrawDTO.Draw items are stored in it.
 */
public class DrawableCollection extends ArrayList<UndoRedoPossible> {
	private static final long serialVersionUID = 1L;

	/** The canvas that shows this collection; undo and redo redraw it. */
	public transient MyInnerCanvasView bindedMainCanvasView;

	@Override
	public PowerpenDrawDTO.Draw get(int index) {
		return (PowerpenDrawDTO.Draw) super.get(index);
	}

	/** Removes every item of c (undo and redo hand whole collections). */
	public boolean remove(DrawableCollection c) {
		// An overload, not remove(Object): it takes out every element equal to one in c.
		return c != null && removeAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends UndoRedoPossible> c) {
		return c != null && super.addAll(c);
	}
}
