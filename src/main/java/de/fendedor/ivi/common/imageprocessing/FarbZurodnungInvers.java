/*
 * Adds the reverse lookup, from a colour back to its object, to an object-to-colour mapping.
 */
package de.fendedor.ivi.common.imageprocessing;

import java.awt.Color;

public interface FarbZurodnungInvers<T> extends FarbZurodnung<T>
{
    T getObjektZuFarbe(Color farbe);
}
