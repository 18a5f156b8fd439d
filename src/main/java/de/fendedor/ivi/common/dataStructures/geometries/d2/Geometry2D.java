package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;
import de.fendedor.ivi.common.general.ProGuardSerializable;
import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropTransient;

/**
 * Common contract for 2D geometries. The per-type overloads let an implementation choose behaviour
 * based on the argument's type.
 */
public interface Geometry2D extends ProGuardSerializable, Geometry {

  /**
   * Composites build deep copies by calling this on each member.
   */
  public Geometry2D createGeometryClone();

  /**
   * Composites return their cached rectangle itself, so changing the returned object changes the
   * composite's envelope.
   */
  @PropTransient
  public Rectangle getEnvelope();

  @PropTransient
  public Point getCenterPoint();

  @PropTransient
  public void move(Movement2D movement);

  @PropTransient
  public void transform(Coordinate2DTranformation transformation);

  /**
   * Composites implement this as a move from getCenterPoint() to punkt.
   */
  @PropTransient
  public void setCenterPoint(Coordinate2D punkt);

  /**
   * Composites compare member by member in iteration order.
   */
  @PropTransient
  public boolean equalsCoordinates(Geometry2D geometrie);

  @PropTransient
  public Intersection getIntersection(Rectangle geometrie);

  @PropTransient
  public Intersection getIntersection(Point geometrie);

  @PropTransient
  public Intersection getIntersection(LineString geometrie);

  @PropTransient
  public Intersection getIntersection(Polygon geometrie);

  /**
   * Composites route all typed overloads to a single Geometry2D implementation.
   */
  @PropTransient
  public Intersection getIntersection(CompositeGeometry2D<?> geometrie);

  @PropTransient
  public boolean intersects(Rectangle geometrie);

  @PropTransient
  public boolean intersects(Point geometrie);

  @PropTransient
  public boolean intersects(LineString geometrie);

  @PropTransient
  public boolean intersects(Polygon geometrie);

  @PropTransient
  public boolean intersects(CompositeGeometry2D<?> geometrie);

  /**
   * Liefert die Entfernung zwischen <i>this</i> und dem als Übergabeargument bereitgestellten <i>Rechteck</i>.
   *
   * @param geometrie
   *          Das Rechteck, zu dem die Entfernung ermittelt werden soll.
   * @return Der Abstand zwischen dem <i>this</i> und dem <i>Rechteck</i>.
   */
  @PropTransient
  public double getDistanceTo(Rectangle geometrie);

  /**
   * Ermittelt den Abstand zweier Geometrien.
   *
   * @param geometrie
   *          andere Geometrie, zu der die Entfernung ermittelt werden soll
   * @return Abstand der beiden Geometrien zueinander
   */
  @PropTransient
  public double getDistanceTo(Point geometrie);

  @PropTransient
  public double getDistanceTo(LineString geometrie);

  @PropTransient
  public double getDistanceTo(Polygon geometrie);

  @PropTransient
  public double getDistanceTo(CompositeGeometry2D<?> geometrie);

}
