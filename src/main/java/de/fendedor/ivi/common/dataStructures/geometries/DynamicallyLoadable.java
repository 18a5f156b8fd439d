/*
 * Marker interface that declares no members of its own, so implementers need only what
 * IntegerIdentifiable requires.
 */
package de.fendedor.ivi.common.dataStructures.geometries;

import de.fendedor.ivi.common.dataStructures.IntegerIdentifiable;

public interface DynamicallyLoadable extends IntegerIdentifiable
{
    // empty
}
