/*
 * Called by eraseOneTime, and again when that one-shot erase ends.
 */
package kr.co.lorsatra.inkcanvas;

/**
 * Told when the canvas changes its own draw type (the one-shot stroke eraser: 84, then 11).
 */
public interface DrawTypeChangedListener {
	void drawtypeChanged(int newDrawType);
}
