package de.fendedor.ivi.common.swing.strokes;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Malt kleine Quadrate auf jeden Endpunkt und Kontrollpunkt des Pfads, zusaetzlich zum Pfad selbst. Bietet sich vor allem bei Beziers an, deren Kontrollpunkte sonst nicht sichtbar sind.
 */
public class ControlPointsStroke implements Stroke
{

  /**
   * Die halbe Kantenlaenge der Quadrate.
   */
  float radius;

  /**
   * Der einzige Konstruktor.
   *
   * @param radius halbe Kantenlaenge der Quadrate
   */
  public ControlPointsStroke (float radius)
  {
    this.radius = radius;
  }

  /**
   * Erzeugt den String auf welchen der nachfolgende Stroke gemalt werden soll.
   *
   * @param shape String
   * @return Shape, neuer String
   */
  @Override
  public Shape createStrokedShape (Shape shape)
  {
    // The path is outlined with a width-1 BasicStroke; the squares are appended to that outline.
    GeneralPath strokedShape = new GeneralPath (new BasicStroke (1f).createStrokedShape (shape));
    float[] coords = new float[6];

    //Control points an strokeshape anhaengen:
    PathIterator i = shape.getPathIterator (null);
    while (!i.isDone ()) {
      int type = i.currentSegment (coords);
      Shape s = null, s2 = null, s3 = null;
      switch (type) {
        // Falls through on purpose. A cubic marks coords 4-5, then 2-3, then 0-1. A quad marks 2-3
        // and 0-1. SEG_CLOSE marks nothing.
        case PathIterator.SEG_CUBICTO:
          //Endpunkt bei Cubics:
          markPoint (strokedShape, coords[4], coords[5]);
        case PathIterator.SEG_QUADTO:
          //Endpunkt bei Quads, zweiter Kontrollpunkt bei Cubics:
          markPoint (strokedShape, coords[2], coords[3]);
        case PathIterator.SEG_MOVETO:
        case PathIterator.SEG_LINETO:
          //Erster Punkt des Segments:
          markPoint (strokedShape, coords[0], coords[1]);
          break;
      }
      i.next ();
    }
    //Neuen Shape übergeben:
    return strokedShape;
  }

  /**
   * Setzt ein Quadrat um (x, y).
   *
   * @param path Pfad
   * @param x    x
   * @param y    y
   */
  void markPoint (GeneralPath path, float x, float y)
  {
    // The side is 2 * radius; radius 2 gives a 4 by 4 square.
    path.moveTo (x - radius, y - radius);
    path.lineTo (x + radius, y - radius);
    path.lineTo (x + radius, y + radius);
    path.lineTo (x - radius, y + radius);
    path.closePath ();
  }
}
