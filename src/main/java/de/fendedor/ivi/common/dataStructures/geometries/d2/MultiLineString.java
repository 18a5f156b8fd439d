/*
 * Composite of line strings. Its copy constructor and createGeometryClone keep the MultiLineString
 * type and deep-copy each line, and getLineLength totals the lengths of all members.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import java.util.Collection;

public class MultiLineString extends CompositeGeometry2DImpl<LineString> {
  private static final long serialVersionUID = 0x00000001;

  public MultiLineString() {
    super(LineString.class);
  }

  public MultiLineString(final MultiLineString mp) {
    super(LineString.class);
    for (final LineString p : mp) {
      add(new LineString(p));
    }
  }

  /**
   * At least one line string is required. The further varargs may be null or empty.
   */
  public MultiLineString(final LineString linienzug, final LineString ... linienzüge) {
    super(LineString.class);
    add(linienzug);
    if (linienzüge != null && linienzüge.length > 0) {
      for (final LineString l : linienzüge) {
        add(l);
      }
    }
  }

  public MultiLineString(final Collection<? extends LineString> linienzüge) {
    super(LineString.class);
    addAll(linienzüge);
  }

  @Override
  public MultiLineString createGeometryClone() {
    final MultiLineString result = new MultiLineString();
    for (final LineString geom : this) {
      result.add(geom.createGeometryClone());
    }
    return result;
  }

  /**
   * Sum of the member lengths. Returns 0 when there are no members.
   */
  public double getLineLength() {
    double a = 0;
    for (final LineString p : getGeometries()) {
      a += p.getLineLength();
    }
    return a;
  }
}
