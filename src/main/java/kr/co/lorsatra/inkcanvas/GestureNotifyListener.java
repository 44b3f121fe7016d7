/*
 * Called from the canvas's touch handling when a finger gesture ends and is recognised.
 */
package kr.co.lorsatra.inkcanvas;

/**
 * Told of each gesture the canvas recognises.
 */
public interface GestureNotifyListener {
	void doIt(GESTURETYPE ge);
}
