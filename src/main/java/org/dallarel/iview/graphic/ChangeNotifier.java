package org.dallarel.iview.graphic;

/**
 * Told of a model's changes; GraphicModel keeps a field of this type.
 */
interface ChangeNotifier {
}
