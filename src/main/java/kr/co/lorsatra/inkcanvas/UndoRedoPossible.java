/*
 * Empty marker shared by Draw and DrawBackgroundColor, so commands can hold either.
 */
package kr.co.lorsatra.inkcanvas;

public interface UndoRedoPossible {

}
