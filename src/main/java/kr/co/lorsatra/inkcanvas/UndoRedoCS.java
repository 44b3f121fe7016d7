/*
 * Undo and redo history for the ink canvas. CommandStack keeps an undo stack and a redo stack of
 * CommandItem subclasses, and each item can reverse and reapply one edit on the stack's stroke
 * collection or on views. A new edit goes through enqueue, which first offers it to the top undo
 * item for merging, so a run of related edits with the same mode and operation count becomes one
 * step. Any enqueued edit also clears the redo stack. undo and redo move an item between the
 * stacks and set a flag so that enqueue ignores items created while a command is being replayed.
 */
package kr.co.lorsatra.inkcanvas;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import kr.co.lorsatra.utils.Logger;

public class UndoRedoCS {
	
	/**
	 * Records one background color change as an old and a new DrawBackgroundColor, and applies one
	 * of them to the canvas view bound to the command stack's stroke collection.
	 */
	public class BackgroundColorAddedOrRemovedCI extends CommandItem {
		static final String TAG = "BackgroundColorAddedOrRemovedCI";
		public BackgroundColorAddedOrRemovedCI(CommandStack commandStack, InkCanvasEditingMode editingMode, PowerpenDrawDTO.DrawBackgroundColor newColor, PowerpenDrawDTO.DrawBackgroundColor oldColor, int editingOperationCount) {
			super(commandStack);
			_editingMode = editingMode;
			_newColor = newColor;
			_oldColor = oldColor;
			_editingOperationCount = editingOperationCount;
		}

		public InkCanvasEditingMode _editingMode;
		public PowerpenDrawDTO.DrawBackgroundColor _newColor;
		public PowerpenDrawDTO.DrawBackgroundColor _oldColor;
		int _editingOperationCount;

		@Override
		public void undo() {
			// If any link in this chain is null, such as no bound canvas view or no stored color,
			// the NullPointerException is only logged and the step changes nothing.
			try {
				_commandStack._strokeCollection.bindedMainCanvasView.setBackgroundColor(_oldColor.getBackgroundColor());
			} catch (NullPointerException e) {
				Logger.e(TAG, e.getMessage());
			}
		}

		@Override
		public void redo() {
			try {
				_commandStack._strokeCollection.bindedMainCanvasView.setBackgroundColor(_newColor.getBackgroundColor());
			} catch (NullPointerException e) {
				Logger.e(TAG, e.getMessage());
			}
		}

		@Override
		public boolean merge(CommandItem newitem) {
			BackgroundColorAddedOrRemovedCI newitemx = null;
			if (!(newitem instanceof BackgroundColorAddedOrRemovedCI)) {
				return false;
			}
			newitemx = (BackgroundColorAddedOrRemovedCI) newitem;
			// Merging needs the same mode and operation count, and is allowed only for a null,
			// Select or Ink mode. This item keeps its own old color and takes the newer new color,
			// so red→blue followed by blue→green becomes one red→green step.
			if (newitemx._editingMode == _editingMode
					&& newitemx._editingOperationCount == _editingOperationCount
					&& (_editingMode == null || _editingMode == InkCanvasEditingMode.Select || _editingMode == InkCanvasEditingMode.Ink)) {
				_newColor = newitemx._newColor;
				return true;
			} else {
				return false;
			}
		}

	}

	public enum InkCanvasEditingMode {
		None(0), Ink(1), GestureOnly(2), InkAndGesture(3), Select(4), EraseByPoint(5), EraseByStroke(6);

		InkCanvasEditingMode(int nativeInt) {
			this.nativeInt = nativeInt;
		}

		final int nativeInt;
	}

	public enum StackType {
		UndoStackType(0), RedoStackType(1);

		StackType(int nativeInt) {
			this.nativeInt = nativeInt;
		}

		final int nativeInt;
	}

	/**
	 * Called with a stack type and that stack's current size whenever either stack grows or
	 * shrinks.
	 */
	public interface OnStackCountChangedListener {
		void OnStackCountChange(StackType stackType, int cnt);
	}

	public final class CommandStack {
		public CommandStack(DrawableCollection strokes) {
			// Fails fast because undo, redo and every command item dereference _strokeCollection.
			if (strokes == null) {
				throw new RuntimeException("strokes is null Error!!!");
			}
			_strokeCollection = strokes;
			_undoStack = new Stack<CommandItem>();
			_redoStack = new Stack<CommandItem>();
			_disableChangeTracking = false;
		}

		// events
		private OnStackCountChangedListener mOnStackCountChangedListener = null;

		public void setOnStackCountChangedListener(OnStackCountChangedListener evt) {
			mOnStackCountChangedListener = evt;
			// Pushes the current counts straight away, so a newly attached listener starts in sync
			// with both stacks.
			fireUndoRedoState();
		}

		public OnStackCountChangedListener getOnStackCountChangedListener() {
			return mOnStackCountChangedListener;
		}

		public void fireUndoRedoState() {
			if (mOnStackCountChangedListener != null) {
				mOnStackCountChangedListener.OnStackCountChange(StackType.UndoStackType, _undoStack.size());
				mOnStackCountChangedListener.OnStackCountChange(StackType.RedoStackType, _redoStack.size());
			}
		}

		public DrawableCollection getStrokes() {
			return _strokeCollection;
		}

		public void setStrokes(DrawableCollection s) {
			_strokeCollection = s;
		}

		public boolean getCanUndo() {
			return (_undoStack.size() > 0);
		}

		public boolean getCanRedo() {
			return (_redoStack.size() > 0);
		}

		public void undo() {
			if (getCanUndo()) {
				CommandItem item = _undoStack.pop();
				if (mOnStackCountChangedListener != null) {
					mOnStackCountChangedListener.OnStackCountChange(StackType.UndoStackType, _undoStack.size());
				}

				// While the item replays, enqueue ignores anything created as a side effect.
				// Otherwise such an item would land on the undo stack and wipe the redo stack. The
				// finally block resets the flag even if the item throws.
				_disableChangeTracking = true;
				try {
					item.undo();
					// Forces a redraw so the replayed change appears on screen.
					if (_strokeCollection.bindedMainCanvasView != null) {
						_strokeCollection.bindedMainCanvasView.invalidate();
					}
				} finally {
					_disableChangeTracking = false;
				}

				_redoStack.push(item);
				if (mOnStackCountChangedListener != null) {
					mOnStackCountChangedListener.OnStackCountChange(StackType.RedoStackType, _redoStack.size());
				}
			}
		}

		public void redo() {
			if (getCanRedo()) {
				CommandItem item = _redoStack.pop();
				if (mOnStackCountChangedListener != null) {
					mOnStackCountChangedListener.OnStackCountChange(StackType.RedoStackType, _redoStack.size());
				}

				// Mirrors undo: tracking is suppressed during replay, and the item goes back onto
				// the undo stack afterwards.
				_disableChangeTracking = true;
				try {
					item.redo();
					if (_strokeCollection.bindedMainCanvasView != null) {
						_strokeCollection.bindedMainCanvasView.invalidate();
					}
				} finally {
					_disableChangeTracking = false;
				}

				_undoStack.push(item);
				if (mOnStackCountChangedListener != null) {
					mOnStackCountChangedListener.OnStackCountChange(StackType.UndoStackType, _undoStack.size());
				}

			}
		}

		public void enqueue(CommandItem item) {

			if (item == null) {
				throw new RuntimeException("item is null Error!!!");
			}
			// Items that arrive during an undo or redo are dropped entirely, including the redo
			// clearing below.
			if (!_disableChangeTracking) {
				boolean doPush = true;
				CommandItem prev = null;
				if (_undoStack.size() > 0) {
					prev = _undoStack.peek();
					// When the top item absorbs the new one, merge returns true and nothing is
					// pushed.
					doPush = !prev.merge(item);
				}
				if (doPush) {
					_undoStack.push(item);

					if (mOnStackCountChangedListener != null) {
						mOnStackCountChangedListener.OnStackCountChange(StackType.UndoStackType, _undoStack.size());
					}
				} else {
					// 병합 결과 원래 배경색으로 돌아왔으면 해당 항목을 제거한다.
					if (item instanceof BackgroundColorAddedOrRemovedCI) {
						// Among the item types here, only a background item's merge accepts a
						// background item, so prev has this type whenever the merge succeeded.
						BackgroundColorAddedOrRemovedCI itemx = (BackgroundColorAddedOrRemovedCI) item;
						BackgroundColorAddedOrRemovedCI prevx = (BackgroundColorAddedOrRemovedCI) prev;

						// After the merge, prev's new color equals item's new color. For example,
						// white→red merged with red→white gives white→white, a no-op step, so it
						// is popped.
						if (itemx._newColor.getBackgroundColor() == prevx._oldColor.getBackgroundColor()) {
							_undoStack.pop();
							if (mOnStackCountChangedListener != null) {
								mOnStackCountChangedListener.OnStackCountChange(StackType.UndoStackType, _undoStack.size());
							}
						}
					}
				}
				// Any recorded edit, whether pushed or merged, makes the redo history unreachable,
				// so it is discarded.
				if (_redoStack.size() > 0) {
					_redoStack.clear();
					if (mOnStackCountChangedListener != null) {
						mOnStackCountChangedListener.OnStackCountChange(StackType.RedoStackType, _redoStack.size());
					}
				}
			}
		}

		private DrawableCollection _strokeCollection;
		/**
		 * True only while CommandStack.undo or redo is running an item.
		 */
		boolean _disableChangeTracking;
		public Stack<CommandItem> _undoStack;
		public Stack<CommandItem> _redoStack;
	}

	/**
	 * One reversible edit bound to the CommandStack whose collection it changes.
	 */
	abstract class CommandItem {
		protected CommandItem(CommandStack p_commandStack) {
			_commandStack = p_commandStack;
		}

		public abstract void undo();

		public abstract void redo();

		/**
		 * Returns true when this item has absorbed newitem. enqueue then discards newitem instead
		 * of pushing it.
		 */
		public abstract boolean merge(CommandItem newitem);

		protected CommandStack _commandStack;
	}

	/**
	 * Moves a set of views by the offset between the old and new rectangles' top-left corners,
	 * storing each view's position before and after the move.
	 */
	class SelectionMovedOrResizedEleCI extends CommandItem {
		public SelectionMovedOrResizedEleCI(CommandStack commandStack, Collection selection, Rect newrect, Rect oldrect, int editingOperationCount) {
			super(commandStack);
			Iterator<View> eles = selection.iterator();
			// Only the top-left corners are used, so size changes are ignored. With old left 10
			// and new left 40, dx is 30, and a view at left 100 is stored as moving to 130.
			double dx = newrect.left - oldrect.left;
			double dy = newrect.top - oldrect.top;
			_selections = selection;
			while (eles.hasNext()) {
				View ele = eles.next();
				ele.invalidate();
				Rect tmpRect = new Rect(ele.getLeft(), ele.getTop(), ele.getWidth(), ele.getHeight());
				Rect newrect1 = new Rect((int) (tmpRect.left + dx), (int) (tmpRect.top + dy), tmpRect.width(), tmpRect.height());
				int xx = ele.getLeft();
				int yy = ele.getTop();

				// The constructor only records positions and does not move anything. redo applies
				// _newDict and undo applies _oldDict.
				_oldDict.put(ele, new Point(xx, yy));
				xx = (int) (xx + dx);
				yy = (int) (yy + dy);
				_newDict.put(ele, new Point(xx, yy));
				ele.invalidate();

			}
			_editingOperationCount = editingOperationCount;
		}

		@Override
		public void undo() {
			Iterator<View> enumEles = _selections.iterator();

			while (enumEles.hasNext()) {
				View ele = enumEles.next();

				if ((_oldDict.size() > 0 && _oldDict.containsKey(ele))) {
					// Offsets by the difference between the stored and current position, so the
					// view lands exactly on the stored point wherever it is now.
					ele.offsetLeftAndRight(_oldDict.get(ele).x - ele.getLeft());
					ele.offsetTopAndBottom(_oldDict.get(ele).y - ele.getTop());
					ele.invalidate();
				}
			}
		}

		private void swapDict(View ele, Map<View, Rect> _newDict, Map<View, Rect> _oldDict) {
			Rect r1 = _newDict.get(ele);
			Rect r2 = _oldDict.get(ele);

			_newDict.remove(ele);
			_oldDict.remove(ele);

			_newDict.put(ele, r2);
			_oldDict.put(ele, r1);
		}

		@Override
		public void redo() {
			Iterator<View> enumEles = _selections.iterator();
			while (enumEles.hasNext()) {

				View ele = enumEles.next();
				if ((_newDict.size() > 0 && _newDict.containsKey(ele))) {
					ele.offsetLeftAndRight(_newDict.get(ele).x - ele.getLeft());
					ele.offsetTopAndBottom(_newDict.get(ele).y - ele.getTop());
					ele.invalidate();
				}
			}
		}

		@Override
		public boolean merge(CommandItem item1) {
			// Never merges, so every move is its own undo step.
			return false;
		}

		Collection<View> _selections;

		Map<View, Point> _newDict = new HashMap<View, Point>();
		Map<View, Point> _oldDict = new HashMap<View, Point>();

		int _editingOperationCount;
	}

	class SelectionMovedOrResizedCI extends CommandItem {

		/**
		 * Stores a selection with its rectangles before and after a move or resize.
		 */
		DrawableCollection _selection;
		Rect _newrect;
		Rect _oldrect;
		int _editingOperationCount;

		public SelectionMovedOrResizedCI(CommandStack commandStack, DrawableCollection selection, Rect newrect, Rect oldrect,
				int editingOperationCount) {
			super(commandStack);

			_selection = selection;
			_newrect = newrect;
			_oldrect = oldrect;
			_editingOperationCount = editingOperationCount;
		}

		@Override
		public void undo() {
			GetTransformFromRectToRect(_newrect, _oldrect);
		}

		@Override
		public void redo() {
			GetTransformFromRectToRect(_oldrect, _newrect);
		}

		@Override
		public boolean merge(CommandItem item) {
			SelectionMovedOrResizedCI item1 = item instanceof SelectionMovedOrResizedCI ? (SelectionMovedOrResizedCI) item : null;
			// Merges only with an item of the same operation count that holds the same elements in
			// the same order. It keeps its own old rect and takes the newer new rect, so a drag of
			// many steps undoes back to its starting rect.
			if (item1 != null && item1._editingOperationCount == _editingOperationCount && DrawableCollectionAreEqual(item1._selection, _selection)) {
				_newrect = item1._newrect;
				return true;
			} else
				return false;
		}

		/**
		 * Builds a matrix that moves src's top-left corner to the origin, scales by the width and
		 * height ratios, then moves to dst's top-left corner. For src (0,0,100,50) and dst
		 * (10,20,210,120) the scale is 2×2, so (100,50) maps to (210,120). A src with zero width
		 * or height gives infinite or NaN scale factors.
		 */
		Matrix GetTransformFromRectToRect(Rect src, Rect dst) {
			Matrix m = new Matrix();
			m.setTranslate(-src.left, -src.top);
			m.postScale((float) dst.width() / src.width(), (float) dst.height() / src.height());
			m.postTranslate(dst.left, dst.top);
			return m;
		}

		/**
		 * Two null collections count as equal. Otherwise both must have the same size and hold the
		 * identical object, compared by reference, at each index.
		 */
		boolean DrawableCollectionAreEqual(DrawableCollection a, DrawableCollection b) {
			boolean ret = true;
			if (a == null && b == null) {
				ret = true;
			} else if (a == null || b == null) {
				ret = false;
			} else {
				if (a.size() == b.size()) {
					for (int i = 0; i < a.size(); i++) {
						if (a.get(i) != b.get(i)) {
							ret = false;
							break;
						}
					}

				} else {
					ret = false;
				}
			}

			return ret;
		}

	}

	/**
	 * Records strokes added and removed by one drawing or erasing operation. undo takes the added
	 * strokes out and restores the removed ones, and redo does the reverse.
	 */
	public class StrokesAddedOrRemovedCI extends CommandItem {

		public StrokesAddedOrRemovedCI(CommandStack commandStack, InkCanvasEditingMode editingMode, DrawableCollection added, DrawableCollection removed,
				int editingOperationCount) {
			super(commandStack);

			_editingMode = editingMode;
			_added = added;
			_removed = removed;
			_editingOperationCount = editingOperationCount;
		}

		public boolean _eraseAll = false;
		public InkCanvasEditingMode _editingMode;
		DrawableCollection _added;
		DrawableCollection _removed;
		int _editingOperationCount;

		@Override
		public void undo() {
			_commandStack._strokeCollection.remove(_added);
			_commandStack._strokeCollection.addAll(_removed);
		}

		@Override
		public void redo() {
			_commandStack._strokeCollection.addAll(_added);
			_commandStack._strokeCollection.remove(_removed);
		}

		@Override
		public boolean merge(CommandItem newitem) {
			// 가속펜모드 그리고/또는 지우개 지우기에서만 병합한다.
			if (!(newitem instanceof StrokesAddedOrRemovedCI)) {
				return false;
			}
			StrokesAddedOrRemovedCI newitemx = (StrokesAddedOrRemovedCI) newitem;
			// Because && binds tighter than ||, this merges when the modes and counts match and
			// either the mode is Ink while MyInnerCanvasView.isStylusRegular is set, or the mode
			// is one of the two erase modes.
			if (newitemx._editingMode == _editingMode && newitemx._editingOperationCount == _editingOperationCount
					&& (_editingMode == InkCanvasEditingMode.Ink && MyInnerCanvasView.isStylusRegular
							|| (_editingMode == InkCanvasEditingMode.EraseByPoint || _editingMode == InkCanvasEditingMode.EraseByStroke)
							&& (newitemx._editingMode == InkCanvasEditingMode.EraseByPoint || newitemx._editingMode == InkCanvasEditingMode.EraseByStroke))) {
				// A stroke erased by the new item that this item itself added is taken out of
				// _added, since it never existed overall; any other erased stroke joins _removed.
				// If this item added {S1,S2} and the new item erases {S2,S0}, the result is added
				// {S1} and removed {S0}.
				if (newitemx._removed != null)
					for (UndoRedoPossible doomed : newitemx._removed)
						if (_added.contains(doomed))
							_added.remove(doomed);
						else
							_removed.add(doomed);
				_added.addAll(newitemx._added);
				return true;
			} else {
				return false;
			}
		}

	}
}
