/*
 * Carries the lists of undo-capable items added and removed by one stroke collection change; the
 * constructor and setters store the given list references directly.
 */
package kr.co.lorsatra.inkcanvas;

import java.util.ArrayList;

public class StrokeCollectionChangedEventArgs {

	ArrayList<UndoRedoPossible> added;
	public ArrayList<UndoRedoPossible> getAdded() {
		return added;
	}

	public void setAdded(ArrayList<UndoRedoPossible> added) {
		this.added = added;
	}

	public ArrayList<UndoRedoPossible> getRemoved() {
		return removed;
	}

	public void setRemoved(ArrayList<UndoRedoPossible> removed) {
		this.removed = removed;
	}


	ArrayList<UndoRedoPossible> removed;

	public StrokeCollectionChangedEventArgs(ArrayList<UndoRedoPossible> added, ArrayList<UndoRedoPossible> removed) {
		this.added = added;
		this.removed = removed;
	}
	
}
