/*
 * Represents a mutable 2D coordinate that is also a Geometry2D. Every change made through the
 * public API goes through set(double, double): setX, setY, move, set(Coordinate2D) and
 * setCenterPoint are final and call it. Queries against another geometry are mostly
 * double-dispatched: this point hands itself to the other geometry's Point overload. Intersection
 * results from that call are passed through Intersection.getInverse, because the other side
 * reports the relation from its own point of view. Only point-to-point distance, intersects and
 * intersection are computed here.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.GeometrieRechner;
import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;
import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropTransient;
import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropType;

import proguard.annotation.Keep;

@PropType
@Keep
public class Point implements Geometry2D, Coordinate2D {

    private static final long serialVersionUID = 1L;

    protected double x;
    protected double y;

    /**
     * Leaves both coordinates at 0.0; being protected, it can only be called from subclasses and
     * from classes in this package.
     */
    protected Point() {
    }

    /**
     * Floats widen exactly to double, so the stored value is the float's own value, e.g. 0.1f is
     * kept as 0.10000000149011612 rather than 0.1.
     */
    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the two values, so later changes to k do not affect this point.
     */
    public Point(Coordinate2D k) {
        this.x = k.getX();
        this.y = k.getY();
    }

    @Override
    public Point createGeometryClone() {
        return new Point(this);
    }

    /**
     * This is the only method that writes both fields, and it is not final, so a subclass can hook
     * every coordinate change made through the setters, move and setCenterPoint.
     */
    @PropTransient
    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    
    @PropTransient
    public final void set(Coordinate2D k) {
        set(k.getX(), k.getY());
    }

    public final void setX(double x) {
        set(x, getY());
    }

    public final void setY(double y) {
        set(getX(), y);
    }

    /**
     * Adds the vector's components, e.g. (1, 2) moved by (3, -1) becomes (4, 1).
     */
    @Override
    public final void move(Movement2D v) {
        set(getX() + v.getX(), getY() + v.getY());
    }

    /**
     * Any return value of t.transform is discarded, so the transformation has to change this
     * instance directly.
     */
    @Override
    public final void transform(Coordinate2DTranformation t) {
        t.transform(this);
    }
    
    @Override
    public final void setCenterPoint(Coordinate2D koord) {
        set(koord);
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof Point) {
            Point geometrie = (Point) obj;
            // Uses exact == on doubles, so 0.0 and -0.0 count as equal. A NaN coordinate makes the
            // point unequal to any other object, even one with identical fields; only the identity
            // check above can return true then.
            if (x == geometrie.x && y == geometrie.y) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Works on any pair of Coordinate2D. Two null arguments return true through the reference
     * check, while a single null throws NullPointerException from getX.
     */
    public static boolean equalsCoordinates(Coordinate2D k1, Coordinate2D k2) {
        if (k1 == k2) {
            return true;
        } else if (k1.getX() == k2.getX() && k1.getY() == k2.getY()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    @PropTransient
    public boolean equalsCoordinates(Coordinate2D k) {
        return equalsCoordinates(this, k);
    }

    @PropTransient
    public boolean equalsCoordinates(Point k) {
        if (this == k) {
            return true;
        } else if (x == k.x && y == k.y) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rejects NaN and both infinities, so the result is true only when both values are finite.
     */
    public static boolean isValidCoordinate(double x, double y) {
        return !(Double.isNaN(x) || Double.isNaN(y))
                && !(Double.isInfinite(x) || Double.isInfinite(y));
    }

    public static boolean isValidCoordinate(Coordinate2D k) {
        return isValidCoordinate(k.getX(), k.getY());
    }

    @Override
    @PropTransient
    public boolean isValidCoordinate() {
        return isValidCoordinate(x, y);
    }

    @Override
    public int hashCode() {
        // Hashes the float sum of both coordinates. Adding 0.0f turns -0.0f into 0.0f, so (-0.0,
        // -0.0) hashes like (0.0, 0.0), matching equals, which treats them as equal. Points with
        // the same sum, such as (1, 2) and (2, 1), collide.
        return Float.floatToIntBits((float) (x + y) + 0.0f);
    }

    @Override
    public String toString() {
        return new StringBuilder("X: ").append(x).append(", Y: ").append(y).toString();
    }

    /**
     * Only another Point can match; any other Geometry2D returns false, even one lying at the same
     * coordinates.
     */
    @Override
    public boolean equalsCoordinates(Geometry2D geometrie) {
        if (geometrie instanceof Point) {
            return equalsCoordinates((Point) geometrie);
        } else {
            return false;
        }
    }

    /**
     * Non-2D geometries are rejected with IllegalArgumentException. For 2D geometries, the
     * distance is computed by their own getDistanceTo(Point).
     */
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
            // The other geometry answers for itself against this point, so the result is inverted
            // to describe this point against it.
            return Intersection.getInverse(((Geometry2D) geometrie).getIntersection(this));
        } else {
            throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");
        }
    }

    @Override
    public Rectangle getEnvelope() {
        return new Rectangle(x, y);
    }

    /**
     * Returns this instance, not a copy, so changing the returned point moves this point.
     */
    @Override
    public Point getCenterPoint() {
        return this;
    }

    @Override
    public double getDistanceTo(Rectangle geometrie) {
        return geometrie.getDistanceTo(this);
    }

    @Override
    public double getDistanceTo(Point geometrie) {
        return GeometrieRechner.berechneEntfernungZwischenZweiPunkten(this, geometrie);
    }

    @Override
    public double getDistanceTo(LineString geometrie) {
        return geometrie.getDistanceTo(this);
    }

    @Override
    public double getDistanceTo(Polygon geometrie) {
        return geometrie.getDistanceTo(this);
    }

    @Override
    public double getDistanceTo(CompositeGeometry2D<?> geometrie) {
        return geometrie.getDistanceTo(this);
    }

    @Override
    public boolean intersects(Rectangle geometrie) {
        return geometrie.intersects(this);
    }

    @Override
    public boolean intersects(Point geometrie) {
        // An exact coordinate match through equals, with no tolerance.
        return equals(geometrie);
    }

    @Override
    public boolean intersects(LineString geometrie) {
        return geometrie.intersects(this);
    }

    @Override
    public boolean intersects(Polygon geometrie) {
        return geometrie.intersects(this);
    }

    @Override
    public boolean intersects(CompositeGeometry2D<?> geometrie) {
        return geometrie.intersects(this);
    }

    @Override
    public Intersection getIntersection(Rectangle geometrie) {
        return Intersection.getInverse(geometrie.getIntersection(this));
    }

    @Override
    public Intersection getIntersection(Point geometrie) {
        // Identical coordinates give EQUAL and anything else gives NONE; two points have no
        // partial case.
        if (equals(geometrie)) {
            return Intersection.EQUAL;
        } else {
            return Intersection.NONE;
        }
    }

    @Override
    public Intersection getIntersection(LineString geometrie) {
        return Intersection.getInverse(geometrie.getIntersection(this));
    }

    @Override
    public Intersection getIntersection(Polygon geometrie) {
        return Intersection.getInverse(geometrie.getIntersection(this));
    }

    @Override
    public Intersection getIntersection(CompositeGeometry2D<?> geometrie) {
        return Intersection.getInverse(geometrie.getIntersection(this));
    }

}
