/*
 * Models an area bounded by one exterior ring with optional holes, each ring a LineString. holes
 * stays null when a constructor gets no holes, but the constructor taking a list of LineStrings
 * keeps an empty list as empty. Distance and intersection queries first classify the other
 * geometry against the exterior ring with getIntersectionOfRingWithGeometry. Only when the other
 * geometry lies within that ring are the holes checked, in list order. A hole enveloping the other
 * geometry counts as outside the polygon, and a hole crossing it counts as partial contact or zero
 * distance. Composite and generic Geometry arguments are handed to the other geometry, and
 * intersection results are inverted.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.GeometrieRechner;
import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;

import java.util.ArrayList;
import java.util.List;

public class Polygon implements Geometry2D {

    private static final long serialVersionUID = 1L;

    private LineString exteriorRing;
    /**
     * May be null, meaning no holes; every loop over it checks for null first.
     */
    private List<LineString> holes;

    /**
     * A LineString that is already a ring is stored as is and stays shared with the caller. Any
     * other is replaced by a new LineString over its copied points, so the caller's object is not
     * stored. holes stays null.
     */
    public Polygon(LineString aeußererRing) {
        if (aeußererRing.isRing())
            this.exteriorRing = aeußererRing;
        else
            this.exteriorRing = new LineString(aeußererRing.getPointsCopy(), true);
    }

    public Polygon(List<Point> stützpunkte) {
        this(stützpunkte, null);
    }
    
    /**
     * A null or empty hole list leaves holes null. Each hole's point list becomes its own
     * LineString, with the same true flag used for the exterior.
     */
    public Polygon(List<Point> stützpunkte, List<List<de.fendedor.ivi.common.dataStructures.geometries.d2.Point>> löcher) {
        this.exteriorRing = new LineString(stützpunkte, true);
        if ( löcher != null && löcher.size() > 0) {
            this.holes = new ArrayList<>(löcher.size());
            for (List<Point> l : löcher) {
                this.holes.add(new LineString(l, true));
            }
        }
    }

    
    /**
     * Unlike the single-ring constructor, this one stores the exterior without an isRing check.
     * The hole list is copied into a new ArrayList, but its LineString elements are shared. An
     * empty list stays empty instead of becoming null.
     */
    public Polygon(LineString äußererRing, List<? extends LineString> löcher) {
        this.exteriorRing = äußererRing;
        if (löcher != null)
            this.holes = new ArrayList<LineString>(löcher);
    }

    
    /**
     * Makes a deep copy: each ring goes through the LineString copy constructor, and a source with
     * an empty hole list gives null holes here.
     */
    public Polygon(Polygon p) {
        this.exteriorRing = new LineString(p.exteriorRing);
        if (p.holes != null && p.holes.size() > 0) {
            this.holes = new ArrayList<LineString>(p.holes.size());
            for (LineString l : p.holes)
                this.holes.add(new LineString(l));
        }
    }

    
    @Override
    public Polygon createGeometryClone() {
        return new Polygon(this);
    }

    public LineString getExteriorRing() {
        return this.exteriorRing;
    }

    /**
     * Returns the internal list itself, possibly null, so changing it changes this polygon.
     */
    public List<LineString> getHoles() {
        return this.holes;
    }

    /**
     * Exterior area minus each hole's area, e.g. an exterior of 100 with holes of 4 and 6 gives
     * 90.
     */
    public double getArea() {
        double a = GeometrieRechner.berechnePolygonFlaeche(this.exteriorRing);
        if (holes != null)
            for (LineString l : holes)
                a -= GeometrieRechner.berechnePolygonFlaeche(l);
        return a;
    }

    /**
     * Hole boundaries count toward the length, e.g. an exterior ring of length 40 with one hole of
     * length 8 gives 48.
     */
    public double getCircumference() {
        double a = this.exteriorRing.getLineLength();
        if (holes != null)
            for (LineString l : holes)
                a += l.getLineLength();
        return a;
    }

    @Override
    public double getDistanceTo(Geometry geometrie) {
        if (geometrie instanceof Geometry2D) {
            return ((Geometry2D) geometrie).getDistanceTo(this);
        } else {
            throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");
        }
    }

    @Override
    public boolean intersects(Geometry geometrie) {
        if (geometrie instanceof Geometry2D) {
            return ((Geometry2D) geometrie).intersects(this);
        } else {
            throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");
        }
    }

    @Override
    public Intersection getIntersection(Geometry geometrie) {
        if (geometrie instanceof Geometry2D) {
            return Intersection.getInverse(((Geometry2D) geometrie).getIntersection(this));
        } else {
            throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");
        }
    }

    @Override
    public boolean equalsCoordinates(Geometry2D geometrie) {
        if (!(geometrie instanceof Polygon))
            return false;
        Polygon that = (Polygon) geometrie;
        
        // Holes are matched pairwise by index, so the same holes in a different order do not
        // match. A null hole list never matches an empty one. The exterior rings are compared
        // last.
        if ( this.holes != null) {
            if ( that.holes == null)
                return false;
            if ( this.holes.size() != that.holes.size())
                return false;
            
            for (int i = 0; i < this.holes.size(); i++)
                if ( !this.holes.get(i).equalsCoordinates((Geometry2D) that.getHoles().get(i)))
                    return false;
        } else if (that.holes != null)
            return false;
        
        return this.exteriorRing.equalsCoordinates(that.exteriorRing);
    }

    @Override
    public void move(Movement2D v) {
        // The exterior and every hole move by the same vector, so the holes keep their place
        // relative to the exterior.
        this.exteriorRing.move(v);
        if (holes != null)
            for (LineString k : holes)
                k.move(v);
    }

    @Override
    public void transform(Coordinate2DTranformation t) {
        this.exteriorRing.transform(t);
        if (holes != null)
            for (LineString k : holes)
                k.transform(t);
    }
    
    @Override
    public void setCenterPoint(Coordinate2D koord) {
        // The center comes from the exterior ring only. The whole polygon, holes included, is
        // shifted by a Movement2D built from that center and koord.
        this.move(new Movement2D(this.getCenterPoint(), koord));
    }

    @Override
    public Rectangle getEnvelope() {
        // Only the exterior ring is used; the holes are not consulted.
        return this.exteriorRing.getEnvelope();
    }

    @Override
    public Point getCenterPoint() {
        return this.exteriorRing.getCenterPoint();
    }

    public double getBorderDistanceTo(Point geometrie) {
        // Takes the smallest distance to any ring, whether the point lies inside or outside. E.g.
        // an exterior ring 5 away and a hole 2 away give 2.
        double r = this.exteriorRing.getDistanceTo(geometrie);
        if (holes != null)
            for (LineString l : holes) {
                double rt = l.getDistanceTo(geometrie);
                if (rt < r)
                    r = rt;
            }
        return r;
    }

    @Override
    public double getDistanceTo(Point geometrie) {
        // A point not intersecting the exterior gets its distance to that ring. Otherwise the
        // holes are tried in order: a hole enveloping the point gives the distance to that hole's
        // ring, e.g. 3 for a point 3 units inside a hole. A point intersecting a hole gives 0, and
        // a point in the filled area also falls through to 0.
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie);
        if ( !s.isIntersecting()) {
            double ds = this.exteriorRing.getDistanceTo(geometrie);
            return ds;
        } else {
            if (holes != null && holes.size() > 0)
                for (LineString l : holes) {
                    Intersection sl = l.getIntersectionOfRingWithGeometry(geometrie);
                    if (sl.isEnveloping()) {
                        double d = l.getDistanceTo(geometrie);
                        return d;
                    } else if (sl.isIntersecting()) {
                        return 0;
                    }
                }

            return 0;
        }
    }

    @Override
    public double getDistanceTo(Rectangle geometrie) {
        // Follows the same scheme as the point case. A rectangle outside the exterior gets the
        // distance to that ring, and one sitting in a hole gets the distance to that hole's ring.
        // Every other case gives 0.
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie);
        if ( !s.isIntersecting())
            return this.exteriorRing.getDistanceTo(geometrie);
        else {
            if (holes != null && holes.size() > 0)
                for (LineString l : holes) {
                    Intersection sl = l.getIntersectionOfRingWithGeometry(geometrie);
                    if (sl.isEnveloping())
                        return l.getDistanceTo(geometrie);
                    else if (sl.isIntersecting())
                        return 0.;
                }
            return 0;
        }
    }

    @Override
    public double getDistanceTo(LineString geometrie) {
        return getDistanceTo(geometrie, false);
    }

    /**
     * Used by the public LineString overload, which passes false. The flag is only forwarded to
     * getIntersectionOfRingWithGeometry, and holes are handled as in the point case.
     */
    private double getDistanceTo(LineString geometrie, boolean geometrieIsPolygon) {
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie, geometrieIsPolygon);
        if ( !s.isIntersecting())
            return this.exteriorRing.getDistanceTo(geometrie);
        else {
            if (holes != null && holes.size() > 0)
                for (LineString l : holes) {
                    Intersection sl = l.getIntersectionOfRingWithGeometry(geometrie, geometrieIsPolygon);
                    if (sl.isEnveloping())
                        return l.getDistanceTo(geometrie);
                    else if (sl.isIntersecting())
                        return 0.;
                }
            return 0;
        }
    }

    @Override
    public double getDistanceTo(Polygon geometrie) {
        Polygon außen;
        Polygon innen;
        // Applies when the exterior rings intersect and either polygon has holes. The polygon
        // whose exterior lies inside the other is checked against the enclosing polygon's holes. A
        // hole enveloping it gives the distance from that hole to its exterior, and a hole
        // crossing it gives 0. Every other case, including no hole matching, falls back to the
        // distance between the two exterior rings.
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie.exteriorRing, true);
        if (s.isIntersecting() && (holes != null || geometrie.holes != null)) {
            // An Intersection that reports both intersecting and disjoint is treated as
            // inconsistent and raises a RuntimeException.
            if ( s.isDisjoint())
                throw new RuntimeException("interne Fehler");
            else if (s.isInside() && geometrie.holes != null) {
                außen = geometrie;
                innen = this;
            } else if (s.isEnveloping() && holes != null) {
                außen = this;
                innen = geometrie;
            } else {
                außen = null;
                innen = null;
            }
            if (außen != null && innen != null) {
                for (LineString l : außen.holes) {
                    Intersection sl = l.getIntersectionOfRingWithGeometry(innen.exteriorRing, true);
                    if (sl.isEnveloping())
                        return l.getDistanceTo(innen.exteriorRing);
                    else if (sl.isIntersecting())
                        return 0;
                }
                return this.exteriorRing.getDistanceTo(geometrie.exteriorRing);
            } else
                return this.exteriorRing.getDistanceTo(geometrie.exteriorRing);
        } else
            return this.exteriorRing.getDistanceTo(geometrie.exteriorRing);
    }

    @Override
    public double getDistanceTo(CompositeGeometry2D<?> geometrie) {
        return geometrie.getDistanceTo(this);
    }

    @Override
    public boolean intersects(Point geometrie) {
        return getIntersection(geometrie).isIntersecting();
    }

    @Override
    public boolean intersects(Rectangle geometrie) {
        return this.getIntersection(geometrie).isIntersecting();
    }

    @Override
    public boolean intersects(LineString geometrie) {
        return getIntersection(geometrie).isIntersecting();
    }

    @Override
    public boolean intersects(Polygon geometrie) {
        return this.getIntersection(geometrie).isIntersecting();
    }

    @Override
    public boolean intersects(CompositeGeometry2D<?> geometrie) {
        return geometrie.intersects(this);
    }

    @Override
    public Intersection getIntersection(Point geometrie) {
        // Anything not disjoint from the exterior starts as inside, including a point on the
        // exterior boundary. A hole enveloping the point turns this into NONE, while a point on a
        // hole's boundary still counts as B_FULLY_INSIDE_A.
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie);
        if (s.isDisjoint()) {
            return Intersection.NONE;
        } else {
            if (holes != null && holes.size() > 0)
                for (LineString l : holes) {
                    s = l.getIntersectionOfRingWithGeometry(geometrie);
                    if (s.isEnveloping())
                        return Intersection.NONE;
                    else if (s.isIntersecting())
                        return Intersection.B_FULLY_INSIDE_A;
                }
            return Intersection.B_FULLY_INSIDE_A;
        }
    }

    @Override
    public Intersection getIntersection(Rectangle geometrie) {
        // Holes are only consulted when the exterior envelops the rectangle. A hole enveloping it
        // gives NONE and a hole crossing it gives PARTLY; otherwise the exterior relation is
        // returned unchanged.
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie);
        if (s.isDisjoint())
            return Intersection.NONE;
        else if (s.isEnveloping() && holes != null) {
            for (LineString l : holes) {
                Intersection sl = l.getIntersectionOfRingWithGeometry(geometrie);
                if (sl.isEnveloping())
                    return Intersection.NONE;
                else if (sl.isIntersecting())
                    return Intersection.PARTLY;
            }
            return s;
        } else {
            return s;
        }
    }

    @Override
    public Intersection getIntersection(LineString geometrie) {
        // Same scheme as the rectangle case, with false forwarded as the polygon flag.
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie, false);
        if (s.isDisjoint())
            return Intersection.NONE;
        else if (s.isEnveloping() && holes != null) {
            for (LineString l : holes) {
                Intersection sl = l.getIntersectionOfRingWithGeometry(geometrie, false);
                if (sl.isEnveloping())
                    return Intersection.NONE;
                else if (sl.isIntersecting())
                    return Intersection.PARTLY;
            }
            return s;
        } else {
            return s;
        }
    }

    @Override
    public Intersection getIntersection(Polygon geometrie) {
        Polygon außen;
        Polygon innen;
        // Picks the enclosing polygon from the exterior relation. If this exterior is inside the
        // other and the other has holes, the other encloses this; if this envelops the other and
        // has holes, this encloses it. The enclosing polygon's holes are then checked against the
        // enclosed exterior: a hole enveloping it gives NONE and one crossing it gives PARTLY.
        // Otherwise the exterior relation is returned.
        Intersection s = this.exteriorRing.getIntersectionOfRingWithGeometry(geometrie.exteriorRing, true);
        if (s.isDisjoint())
            return Intersection.NONE;
        else if (s.isInside() && geometrie.holes != null) {
            außen = geometrie;
            innen = this;
        } else if (s.isEnveloping() && holes != null) {
            außen = this;
            innen = geometrie;
        } else
            return s;
        for (LineString l : außen.holes) {
            Intersection sl = l.getIntersectionOfRingWithGeometry(innen.exteriorRing, true);
            if (sl.isEnveloping())
                return Intersection.NONE;
            else if (sl.isIntersecting())
                return Intersection.PARTLY;
        }
        return s;
    }

    @Override
    public Intersection getIntersection(CompositeGeometry2D<?> geometrie) {
        return Intersection.getInverse(geometrie.getIntersection(this));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Polygon))
            return false;
        Polygon o = (Polygon) obj;
        // Equality uses LineString.equals on the exteriors and List.equals on the holes, so hole
        // order matters, and null holes only equal null holes.
        if (!this.exteriorRing.equals(o.exteriorRing))
            return false;
        if (holes == null)
            if (o.holes == null)
                return true;
            else
                return false;
        return holes.equals(o.holes);
    }

    @Override
    public int hashCode() {
        // Built from the same two parts that equals compares, adding the hole list's hash only
        // when that list is non-null.
        int h = this.exteriorRing.hashCode() + 1;
        if (holes != null)
            h += holes.hashCode();
        return h;
    }

}
