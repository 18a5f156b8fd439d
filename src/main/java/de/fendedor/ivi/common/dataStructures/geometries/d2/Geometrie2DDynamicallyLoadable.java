/*
 * Marker type joining the 2D geometry and dynamic-loading contracts, with no members of its own.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.DynamicallyLoadable;

public interface Geometrie2DDynamicallyLoadable extends Geometry2D, DynamicallyLoadable {
}
