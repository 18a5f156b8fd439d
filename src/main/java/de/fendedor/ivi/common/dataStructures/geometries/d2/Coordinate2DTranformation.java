package de.fendedor.ivi.common.dataStructures.geometries.d2;

/**
 * Diese Schnittstelle ermöglicht dem Anwender die Transformation von Koordinaten.
 *
 * @see Geometry2D#transform(Coordinate2DTranformation)
 */
public interface Coordinate2DTranformation {

  /**
   * Modifiziert den Punkt, welcher als Übergabeargument angegeben wird.
   *
   * @param punkt
   *          Punkt, der modifiziert werden soll
   * @return true, falls der Punkt einer Transformation unterzogen wurde, false sonst
   */
  public boolean transform(Point punkt);

  /**
   * Modifiziert den als 3. Übergabeargument zur Verfügung gestellten Punkt.
   *
   * @param x
   *          x-Koordinate
   * @param y
   *          y-Koordinate
   * @param punkt
   *          Punkt, welcher modifiziert werden soll
   * @return true, falls der Punkt transformiert wurde, false sonst.
   */
  public boolean transform(double x, double y, Point punkt);

}
