/*
 * MyInnerCanvasView.recognize produces MoveNext, MovePrevious, Thinner, Thicker,
 * StrokeEraser1time, Undo, Redo, EraserWhole and Undefined.
 */
package kr.co.lorsatra.inkcanvas;

/**
 * Actions a finger gesture on the canvas can ask for. Spotlight and SpotLight are two names for
 * the same action.
 */
public enum GESTURETYPE {
	MoveNext, MovePrevious, Redo, Undo, ViewerImageGallary, ViewerMovieGallary, Spotlight,
	AddPageBackgroundBoard, StrokeEraser1time, EraserWhole, NormalPen, HighlightPen, Thinner,
	Thickness3, Thicker, PenColorPicker, Camera, ScreenBoard, SpotLight, Undefined
}
