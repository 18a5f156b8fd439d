/*
 * Implements the shared behaviour of a 2D geometry made of several simple member geometries.
 * Subclasses supply the storage through iteratorGeometries, size, isEmpty and getGeometryClass,
 * and every query here walks that iterator. Distance, intersection and equality results are built
 * from the members' own answers, using the composite's bounding rectangle as a quick pre-check.
 * That rectangle is cached in a transient field: it is built lazily by getEnvelope, grown by
 * extendEnvelope and dropped by clearEnvelope, so subclasses must call the right one whenever they
 * change their members.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;

import java.util.Iterator;

public abstract class CompositeGeometry2D<T extends Geometry2D> implements Geometry2D, Iterable<T> {
  private static final long serialVersionUID = 0x00000001;

  /**
   * Cached bounding rectangle. It is transient, so it starts as null after deserialization and
   * getEnvelope then rebuilds it from the members.
   */
  private transient Rectangle envelope;

  /**
   * getGeometryClass is called here, before any subclass field has been assigned.
   */
  public CompositeGeometry2D() {
    checkTyp(getGeometryClass());
  }

  public CompositeGeometry2D(final Class<T> typ) {
    checkTyp(typ);
  }

  /**
   * Rejects CompositeGeometry2D and all of its subclasses as member types, so members are always
   * simple geometries.
   */
  private void checkTyp(final Class<? extends T> typ) {
    if (CompositeGeometry2D.class.isAssignableFrom(typ))
      throw new IllegalArgumentException("Der Typ " + typ
          + " wird nicht unterstützt (eine CompositeGeometrie2D darf nur aus simplen Geometrien bestehen)!");
  }

  @SuppressWarnings("unchecked")
  @Override
  public CompositeGeometry2DImpl<T> createGeometryClone() {
    final CompositeGeometry2DImpl<T> result = new CompositeGeometry2DImpl<>(getGeometryClass());
    for (final Geometry2D geom : this) {
      result.add((T) geom.createGeometryClone());
    }
    return result;
  }

  public abstract int size();

  public abstract boolean isEmpty();

  /**
   * Walks the iterator, skipping idx members and returning the next one. For idx 2 it skips two
   * members and returns the third. An idx of zero or below returns the first member.
   */
  public T getGeometry(int idx) {
    final Iterator<T> iter = iteratorGeometries();
    while (idx > 0) {
      iter.next();
      idx--;
    }
    return iter.next();
  }

  protected abstract Iterator<T> iteratorGeometries();

  public abstract Class<T> getGeometryClass();

  @Override
  public Iterator<T> iterator() {
    return iteratorGeometries();
  }

  @Override
  public double getDistanceTo(final Geometry geometrie) {
    if (geometrie instanceof Geometry2D)
      return getDistanceTo((Geometry2D) geometrie);
    else
      throw new IllegalArgumentException("Nur Geometrie2D \u00fcnterst\u00fctzt");
  }

  @Override
  public boolean intersects(final Geometry geometrie) {
    if (geometrie instanceof Geometry2D)
      return intersects((Geometry2D) geometrie);
    else
      throw new IllegalArgumentException("Nur Geometrie2D \u00fcnterst\u00fctzt");
  }

  @Override
  public Intersection getIntersection(final Geometry geometrie) {
    if (geometrie instanceof Geometry2D)
      return getIntersection((Geometry2D) geometrie);
    else
      throw new IllegalArgumentException("Nur Geometrie2D \u00fcnterst\u00fctzt");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equalsCoordinates(final Geometry2D geometrie) {
    // A non-composite argument is never equal, even when this composite holds a single member with
    // the same coordinates.
    if (!(geometrie instanceof CompositeGeometry2D<?>)) return false;
    final Iterator<T> iter1 = iteratorGeometries();
    final Iterator<? extends Geometry2D> iter2 = ((CompositeGeometry2D<?>) geometrie).iteratorGeometries();
    while (iter1.hasNext()) {
      if (!iter2.hasNext()) return false;
      final Geometry2D g1 = iter1.next();
      final Geometry2D g2 = iter2.next();
      if (!g1.equalsCoordinates(g2)) return false;
    }
    // Both iterators must run out together, so composites of different sizes compare as unequal.
    return !iter2.hasNext();
  }

  protected void clearEnvelope() {
    envelope = null;
  }

  /**
   * Clones the first member's envelope so that the later extend calls do not change that member's
   * own rectangle. On an empty composite the field stays null.
   */
  protected void computeEnvelope() {
    final Iterator<T> iter = iteratorGeometries();
    if (iter.hasNext()) envelope = iter.next().getEnvelope().clone();
    while (iter.hasNext()) {
      envelope.extend(iter.next().getEnvelope());
    }
  }

  protected void extendEnvelope(final Rectangle erweiterung) {
    if (envelope == null) {
      // The first rectangle is cloned for the same reason: later extend calls must not change the
      // caller's rectangle.
      envelope = erweiterung.clone();
    } else {
      envelope.extend(erweiterung);
    }
  }

  @Override
  public Rectangle getEnvelope() {
    if (envelope == null) {
      computeEnvelope();
    }
    return envelope;
  }

  @Override
  public void move(final Movement2D movement) {
    if (isEmpty()) return;
    // The cached envelope is shifted as well as each member, so it still matches the members
    // without a rebuild.
    getEnvelope().move(movement);
    final Iterator<T> iter = iteratorGeometries();
    while (iter.hasNext()) {
      final Geometry2D g = iter.next();
      g.move(movement);
    }
  }

  @Override
  public void transform(final Coordinate2DTranformation transformation) {
    if (isEmpty()) return;
    getEnvelope().transform(transformation);
    final Iterator<T> iter = iteratorGeometries();
    while (iter.hasNext()) {
      final Geometry2D g = iter.next();
      g.transform(transformation);
    }
  }

  @Override
  public void setCenterPoint(final Coordinate2D koord) {
    move(new Movement2D(getCenterPoint(), koord));
  }

  /**
   * Returns the smallest distance from any member. Returns positive infinity when there are no
   * members.
   */
  public double getDistanceTo(final Geometry2D geometrie) {
    if (isEmpty()) return Double.POSITIVE_INFINITY;
    double minEntfernung = Double.POSITIVE_INFINITY;
    Geometry2D g;
    final Iterator<T> iter = iteratorGeometries();
    while (iter.hasNext()) {
      g = iter.next();
      // The distance between two envelopes is never larger than the distance between the
      // geometries inside them. A member whose envelope is already farther away than the best
      // distance so far can therefore be skipped. For example, if the best distance is 5, a member
      // whose envelope is 7 away is skipped.
      if (g.getEnvelope().getDistanceTo(geometrie.getEnvelope()) > minEntfernung) continue;
      final double x = g.getDistanceTo(geometrie);
      if (x < minEntfernung) minEntfernung = x;
    }
    return minEntfernung;
  }

  public boolean intersects(final Geometry2D geometrie) {
    if (isEmpty()) return false;
    // If the envelope does not intersect the argument, no member can, so the member loop is
    // skipped.
    if (!getEnvelope().intersects(geometrie)) return false;
    Geometry2D g;
    final Iterator<T> iter = iteratorGeometries();
    while (iter.hasNext()) {
      g = iter.next();
      if (g.intersects(geometrie)) return true;
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  public Intersection getIntersection(final Geometry2D geometrie) {
    if (isEmpty()) return Intersection.NONE;
    if (!getEnvelope().intersects(geometrie)) return Intersection.NONE;
    boolean innerhalb = true;
    boolean außerhalb = false;
    boolean überschneidung = false;
    Geometry2D g;
    Intersection u;
    final Iterator<T> iter = iteratorGeometries();
    while (iter.hasNext()) {
      g = iter.next();
      u = g.getIntersection(geometrie);
      if (u.isIntersecting()) {
        überschneidung = true;
        innerhalb &= u.isInside();
        außerhalb |= u.isEnveloping();
      }
    }
    if (!überschneidung) return Intersection.NONE;
    if (innerhalb && außerhalb)
      return Intersection.EQUAL;
    else if (innerhalb) {
      // All intersecting parts lie inside the argument. If the argument is also a composite whose
      // intersecting members all lie inside this composite, the two are reported as EQUAL.
      if (geometrie instanceof CompositeGeometry2D<?>) {
        innerhalb = true;
        final Iterator<? extends Geometry2D> iter1 = ((CompositeGeometry2D<?>) geometrie).iteratorGeometries();
        while (iter1.hasNext()) {
          g = iter1.next();
          u = g.getIntersection(this);
          if (u.isIntersecting()) innerhalb &= u.isInside();
        }
        if (innerhalb) return Intersection.EQUAL;
      }
      return Intersection.A_FULLY_INSIDE_B;
    } else if (außerhalb) {
      return Intersection.B_FULLY_INSIDE_A;
    } else if (überschneidung) {
      // Partial overlap from this side. If every intersecting member of a composite argument lies
      // inside this composite, the argument as a whole is inside this one.
      if (geometrie instanceof CompositeGeometry2D<?>) {
        innerhalb = true;
        final Iterator<? extends Geometry2D> iter1 = ((CompositeGeometry2D<?>) geometrie).iteratorGeometries();
        while (iter1.hasNext()) {
          g = iter1.next();
          u = g.getIntersection(this);
          if (u.isIntersecting()) innerhalb &= u.isInside();
        }
        if (innerhalb) return Intersection.B_FULLY_INSIDE_A;
      }
      return Intersection.PARTLY;
    }
    return Intersection.NONE;
  }

  @Override
  public double getDistanceTo(final Rectangle geometrie) {
    // Each typed overload casts to Geometry2D so that the call goes to the member-walking
    // overload. Without the cast, the method would call itself.
    return getDistanceTo((Geometry2D) geometrie);
  }

  @Override
  public double getDistanceTo(final Point geometrie) {
    return getDistanceTo((Geometry2D) geometrie);
  }

  @Override
  public double getDistanceTo(final LineString geometrie) {
    return getDistanceTo((Geometry2D) geometrie);
  }

  @Override
  public double getDistanceTo(final Polygon geometrie) {
    return getDistanceTo((Geometry2D) geometrie);
  }

  @Override
  public double getDistanceTo(final CompositeGeometry2D<?> geometrie) {
    return getDistanceTo((Geometry2D) geometrie);
  }

  @Override
  public boolean intersects(final Rectangle geometrie) {
    return intersects((Geometry2D) geometrie);
  }

  @Override
  public boolean intersects(final Point geometrie) {
    return intersects((Geometry2D) geometrie);
  }

  @Override
  public boolean intersects(final LineString geometrie) {
    return intersects((Geometry2D) geometrie);
  }

  @Override
  public boolean intersects(final Polygon geometrie) {
    return intersects((Geometry2D) geometrie);
  }

  @Override
  public boolean intersects(final CompositeGeometry2D<?> geometrie) {
    return intersects((Geometry2D) geometrie);
  }

  @Override
  public Intersection getIntersection(final Rectangle geometrie) {
    return getIntersection((Geometry2D) geometrie);
  }

  @Override
  public Intersection getIntersection(final Point geometrie) {
    return getIntersection((Geometry2D) geometrie);
  }

  @Override
  public Intersection getIntersection(final LineString geometrie) {
    return getIntersection((Geometry2D) geometrie);
  }

  @Override
  public Intersection getIntersection(final Polygon geometrie) {
    return getIntersection((Geometry2D) geometrie);
  }

  @Override
  public Intersection getIntersection(final CompositeGeometry2D<?> geometrie) {
    return getIntersection((Geometry2D) geometrie);
  }

  @Override
  public Point getCenterPoint() {
    // Returns the centre of the bounding rectangle, not an average of the members.
    return getEnvelope().getCenterPoint();
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj instanceof CompositeGeometry2D<?>) {
      final CompositeGeometry2D<?> geometrie = (CompositeGeometry2D<?>) obj;
      final Iterator<T> i1 = iteratorGeometries();
      final Iterator<?> i2 = geometrie.iteratorGeometries();
      while (i1.hasNext() && i2.hasNext()) {
        // Compares members pairwise in iteration order, using the members' own equals.
        if (!i1.next().equals(i2.next())) return false;
      }
      if (i1.hasNext() != i2.hasNext()) return false;
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    final Iterator<T> i = iteratorGeometries();
    while (i.hasNext()) {
      // Product of the member hash codes, starting from 1. An empty composite hashes to 1, and
      // members with hashes 3 and 5 give 15. The product does not depend on member order.
      h *= i.next().hashCode();
    }
    return h;
  }

  @Override
  public String toString() {
    return "CompositeGeometrie2D (" + getEnvelope() + ")";
  }

}
