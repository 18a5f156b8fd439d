/*
 * Composite of points. Its copy constructor and createGeometryClone keep the MultiPoint type and
 * make a separate copy of each point.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import java.util.Collection;

public class MultiPoint extends CompositeGeometry2DImpl<Point> {
  private static final long serialVersionUID = 0x00000001;

  public MultiPoint() {
    super(Point.class);
  }

  public MultiPoint(final MultiPoint mp) {
    super(Point.class);
    for (final Point p : mp) {
      add(new Point(p));
    }
  }

  /**
   * At least one point is required. The further varargs may be null or empty.
   */
  public MultiPoint(final Point punkt, final Point ... points) {
    super(Point.class);
    add(punkt);
    if (points != null && points.length > 0) {
      for (final Point l : points) {
        add(l);
      }
    }
  }

  public MultiPoint(final Collection<? extends Point> points) {
    super(Point.class);
    addAll(points);
  }

  @Override
  public MultiPoint createGeometryClone() {
    final MultiPoint result = new MultiPoint();
    for (final Point geom : this) {
      result.add(geom.createGeometryClone());
    }
    return result;
  }

}
