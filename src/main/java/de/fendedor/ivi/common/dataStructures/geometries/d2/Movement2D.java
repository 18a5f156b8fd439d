/*
 * Mutable 2D displacement vector used to shift geometries. It is built either from x and y
 * components or from a start and end coordinate, in which case it stores the end minus the start.
 * It can be inverted and summed, and it compares by exact component values.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.general.ProGuardSerializable;

public class Movement2D implements Cloneable, ProGuardSerializable {
  private static final long serialVersionUID = 0x00000001;

  protected double x;
  protected double y;

  @Deprecated
  public Movement2D(final int x, final int y) {
    this.x = x;
    this.y = y;
  }

  public Movement2D(final Movement2D v) {
    this.x = v.x;
    this.y = v.y;
  }

  public Movement2D(final float x, final float y) {
    this.x = x;
    this.y = y;
  }

  public Movement2D(final double x, final double y) {
    this.x = x;
    this.y = y;
  }

  /**
   * From (1,2) to (4,6) gives the vector (3,4).
   */
  public Movement2D(final Coordinate2D von, final Coordinate2D nach) {
    this(von.getX(), von.getY(), nach.getX(), nach.getY());
  }

  public Movement2D(final float vonX, final float vonY, final float nachX, final float nachY) {
    this(nachX - vonX, nachY - vonY);
  }

  public Movement2D(final double vonX, final double vonY, final double nachX, final double nachY) {
    this(nachX - vonX, nachY - vonY);
  }

  /**
   * Returns a new vector with both components negated, so applying a movement and then its inverse
   * returns a geometry to its start.
   */
  public Movement2D inverse() {
    return new Movement2D(-x, -y);
  }

  @Override
  public Movement2D clone() {
    return new Movement2D(this);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj instanceof Movement2D) return equalsValue((Movement2D) obj);
    return false;
  }

  public boolean equalsValue(final Movement2D k) {
    // Exact double comparison, so −0.0 and 0.0 compare as equal.
    if (x == k.x && y == k.y) return true;
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes only the sum of the components, so (1,2) and (2,1) collide. Adding 0.0f turns a −0.0
    // sum into 0.0, so vectors that equals treats as equal always hash alike.
    return Float.floatToIntBits((float) (x + y) + 0.0f);
  }

  public double getX() {
    return x;
  }

  /**
   * Adds another vector's components to this one in place.
   */
  public void add(final Movement2D v) {
    this.addX(v.x);
    this.addY(v.y);
  }

  @Deprecated
  public void setX(final int x) {
    this.x = x;
  }

  public void setX(final double x) {
    this.x = x;
  }

  @Deprecated
  public void addX(final int x) {
    this.x += x;
  }

  public void addX(final double x) {
    this.x += x;
  }

  public double getY() {
    return y;
  }

  @Deprecated
  public void setY(final int y) {
    this.y = y;
  }

  public void setY(final double y) {
    this.y = y;
  }

  @Deprecated
  public void addY(final int y) {
    this.y += y;
  }

  public void addY(final double y) {
    this.y += y;
  }

  @Override
  public String toString() {
    return "Verschiebung2D [x=" + x + ", y=" + y + "]";
  }

}
