/*
 * Maps an object of type T to the colour used to show it.
 */
package de.fendedor.ivi.common.imageprocessing;

import java.awt.Color;

public interface FarbZurodnung<T>
{
    Color getFarbeZuObjekt(T objekt);
}
