package de.fendedor.ivi.common.dataStructures.geometries.d2;

/**
 * A read-only x/y position. Movement2D reads positions only through getX and getY.
 */
public interface Coordinate2D {
  /**
   * Liefert die x-Koordinate.
   *
   * @return x-Koordinate
   */
  public double getX();

  /**
   * Liefert die y-Koordinate.
   *
   * @return y-Koordinate
   */
  public double getY();

  /**
   * Liefert die Gültigkeit der Koordinate.
   *
   * @return true, falls die Koordinate gültig ist, false sonst.
   */
  public boolean isValidCoordinate();

  public boolean equalsCoordinates(Coordinate2D coordinate);

}
