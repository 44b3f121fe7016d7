package org.dallarel.iview.graphic;

/**
 * A shape that a model stream writes and reads back.
 */
public interface PersistentShape {
}
