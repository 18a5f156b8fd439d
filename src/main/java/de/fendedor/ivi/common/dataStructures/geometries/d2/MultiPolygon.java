/*
 * Holds a set of Polygon members on top of CompositeGeometry2DImpl, fixed to Polygon.class. The
 * copy constructor and cloning give each member its own Polygon copy. Area and circumference are
 * plain sums over the members, with no allowance for overlaps.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import java.util.Collection;

public class MultiPolygon extends CompositeGeometry2DImpl<Polygon> {

    private static final long serialVersionUID = 1L;

    public MultiPolygon() {
        super(Polygon.class);
    }

    public MultiPolygon(MultiPolygon mp) {
        super(Polygon.class);
        for (Polygon p : mp) {
            add(new Polygon(p));
        }
    }

    /**
     * The first polygon is always added; the varargs array is only walked when it is non-null, so
     * passing an explicit null for it is allowed.
     */
    public MultiPolygon(Polygon polygon, Polygon... polygons) {
        super(Polygon.class);
        add(polygon);
        if ( polygons != null && polygons.length > 0)
            for (Polygon l : polygons)
                add(l);
    }
    
    public MultiPolygon(Collection<? extends Polygon> polygons) {
        super(Polygon.class);
        addAll(polygons);
    }

    
    @Override
    public MultiPolygon createGeometryClone() {
        MultiPolygon result = new MultiPolygon();
        for (Polygon geom : this) {
            result.add(geom.createGeometryClone());
        }
        return result;
    }

    public double getArea() {
        double a = 0;
        for (Polygon p : getGeometries())
            a += p.getArea();
        return a;
    }

    public double getCircumference() {
        double a = 0;
        for (Polygon p : getGeometries())
            a += p.getCircumference();
        return a;
    }

}
