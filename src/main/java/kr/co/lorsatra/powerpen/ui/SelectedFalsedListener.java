package kr.co.lorsatra.powerpen.ui;

/**
 * Told when a control panel clears its "select" button.
 */
public interface SelectedFalsedListener {
	void unSelected();
}
