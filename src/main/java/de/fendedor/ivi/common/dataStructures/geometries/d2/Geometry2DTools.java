/*
 * Static helpers that deep-copy geometries and build a closed ring of points approximating a
 * circle.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Geometry2DTools {
  @Deprecated
  public static <T extends Geometry2D> T copy(final T geom) {
    return (T) geom.createGeometryClone();
  }

  /**
   * Copies each element through createGeometryClone into a new list that keeps the iteration
   * order.
   */
  public static <T extends Geometry2D> Collection<T> copy(final Collection<T> geoms) {
    final List<T> l = new ArrayList<>(geoms.size());
    for (final T x : geoms) {
      l.add(copy(x));
    }
    return l;
  }

  /**
   * Places the points at equal angle steps of 2π divided by the segment count, counter-clockwise
   * from angle 0. It then repeats the first point to close the ring, so the list holds one more
   * point than the segment count. With 4 segments, radius 1 and centre (0,0), the points are about
   * (1,0), (0,1), (−1,0), (0,−1), (1,0). A segment count of 0 fails at the closing step.
   */
  public static List<Point> createCircle(final Coordinate2D mitte, final double radius, final int sequmente) {
    final List<Point> circlePoints = new ArrayList<>(sequmente);

    double angle = 0.0f;

    for (int segment = 0; segment < sequmente; segment++) {
      circlePoints
          .add(new Point(mitte.getX() + Math.cos(angle) * radius, mitte.getY() + Math.sin(angle) * radius));

      angle += 2.0f * Math.PI / sequmente;
    }
    circlePoints.add(new Point(circlePoints.get(0)));

    return circlePoints;
  }
}
