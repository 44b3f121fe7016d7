/*
 * Declares an empty package-private abstract class with no fields or methods.
 */
package org.dallarel.iview.graphic;

abstract class SpatialIndexBase {
}
