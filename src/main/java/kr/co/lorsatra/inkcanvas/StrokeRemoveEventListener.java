/*
 * Callback told which draw was removed, and from which collection.
 */
package kr.co.lorsatra.inkcanvas;

public interface StrokeRemoveEventListener {
	void onStrokeRemoved(DrawableCollection droppedElements, PowerpenDrawDTO.Draw droppedElement);
}
