package kr.co.lorsatra.inkcanvas;

/**
 * Told of the colour picked in ColorPickerDialog.
 */
public interface OnSelectedColorListener {
	void onSelectdColor(int color);
}
