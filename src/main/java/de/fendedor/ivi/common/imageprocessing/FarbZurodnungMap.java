/*
 * Keeps a two-way object-to-colour mapping in two hash maps, one per direction, both filled by the
 * one setter, so each lookup is a single map get that returns null for anything never set.
 */
package de.fendedor.ivi.common.imageprocessing;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class FarbZurodnungMap<T> implements FarbZurodnungInvers<T>
{
    Map<T, Color> map = new HashMap<T, Color>();
    Map<Color, T> mapInvers = new HashMap<Color, T>();

    public void setFarbZurodnung(T obj, Color farbe)
    {
        map.put(obj, farbe);
        mapInvers.put(farbe, obj);
    }

    @Override
    public Color getFarbeZuObjekt(T o)
    {
        return map.get(o);
    }

    @Override
    public T getObjektZuFarbe(Color c)
    {
        return mapInvers.get(c);
    }


}
