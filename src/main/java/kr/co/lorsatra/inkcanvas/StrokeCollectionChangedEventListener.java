/*
 * Callback given the sender and the added and removed lists.
 */
package kr.co.lorsatra.inkcanvas;

public interface StrokeCollectionChangedEventListener {

	void onStrokesChanged(Object sender,
			StrokeCollectionChangedEventArgs e);

}
