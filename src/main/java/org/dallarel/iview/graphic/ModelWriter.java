package org.dallarel.iview.graphic;

/**
 * Writes what a model keeps of each object beside the object itself.
 */
public class ModelWriter {
}
