package de.fendedor.ivi.common.swing.strokes;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Der ArrowHeadStroke erzeugt direkt einen Pfeilkopf, ohne den Umweg über einen Pfeilstiel.
 */
public class ArrowHeadStroke implements Stroke
{
  /**
   * Breite / 2 des Pfeils.
   */
  private float amplitude;

  /**
   * Die Laenge des Pfeils.
   */
  private float arrowLenght;

  /**
   * Der von allen Pfeiltypen verwendete Strich.
   */
  private Stroke stroke;

  /**
   * Optimierung der darzustellenden Pfade. Kleinere Aenderung ignorieren.
   */
  private static final float FLATNESS = 1f;

  /**
   * Der eigentliche Konstruktor.
   *
   * @param stroke    Der von allen Pfeiltypen verwendete Strich
   * @param amplitude Breite / 2 des Pfeils
   * @param lenght    Laenge des Pfeils
   */
  public ArrowHeadStroke (Stroke stroke, float amplitude, float lenght)
  {
    this.stroke = stroke;
    initLenghts (amplitude, lenght);
  }


  /**
   * Konvertiert einen Pfad in einen Pfad mit Pfeilkoepfen. Kurven werden vorher abgeflacht.
   *
   * @param shape  String, Form
   * @param bounds Zeichenbereich, oder null fuer den ganzen Pfad
   * @return String Pfeil
   */
  public Shape createArrowShape (Shape shape, Rectangle bounds)
  {
    GeneralPath path = new GeneralPath ();
    PathIterator iterator = new FlatteningPathIterator (shape.getPathIterator (null), FLATNESS);
    // Starts at a value no segment type has. On an empty path the final check after the loop
    // therefore fails and no arrow is drawn.
    int type = java.lang.Integer.MAX_VALUE;
    float[] coords = new float[6];
    float lastX = java.lang.Float.NaN, lastY = java.lang.Float.NaN;
    float x = java.lang.Float.NaN, y = java.lang.Float.NaN;

    while (!iterator.isDone ()) {
      // SEG_CLOSE writes no points, so coords still hold the previous segment's points. The arrow
      // goes on the last lineTo before the close, not on the closing edge.
      switch (type = iterator.currentSegment (coords)) {
        case PathIterator.SEG_CLOSE:
        case PathIterator.SEG_MOVETO:
          //Pfeil schreiben, da zu einem moveTo immer eine Linie, eine ClosePath oder das Ende gehoert:
          if (!java.lang.Float.isNaN (lastX) && (bounds == null || bounds.intersectsLine (lastX, lastY, x, y))) {
            markArrow (path, lastX, lastY, x, y);
          }
          //Angaenge zuruecksetzen:
          lastX = java.lang.Float.NaN;
          lastY = java.lang.Float.NaN;
          x = coords[0];
          y = coords[1];
          if (type == PathIterator.SEG_MOVETO) {
            path.moveTo (coords[0], coords[1]);
          } else {
            path.closePath ();
          }
          break;
        case PathIterator.SEG_LINETO:
          if (bounds == null || bounds.intersectsLine (x, y, coords[0], coords[1])) {
            //Linie zeichnen:
            path.lineTo (coords[0], coords[1]);
          } else {
            //Sprung in Trefferbereich:
            path.moveTo (coords[0], coords[1]);
          }
          //Richtung setzen:
          lastX = x;
          lastY = y;
          x = coords[0];
          y = coords[1];
          break;
      }
      iterator.next ();
    }

    //Pfeil schreiben, da zu einem moveTo immer eine Linie, eine ClosePath oder das Ende gehoert:
    if (type == PathIterator.SEG_LINETO && (bounds == null || bounds.intersectsLine (lastX, lastY, x, y))) {
      markArrow (path, lastX, lastY, x, y);
    }
    return path;
  }

  /**
   * Malt den eigentlichen Pfeil am Ende der Strecke (lastX, lastY) - (x, y).
   */
  private void markArrow (GeneralPath path, float lastX, float lastY, float x, float y)
  {
    float dX = x - lastX;
    float dY = y - lastY;
    //Pfeilspitze:
    float length = (float) Math.sqrt (dX * dX + dY * dY);
    //Strecken der Laenge 0 nicht zeichnen:
    if (length != 0) {
      dX /= length;
      dY /= length;
      //Bei kurzen Strecken den Pfeil verkleinern:
      length = Math.min (1, length / arrowLenght * 0.67f);
      lastX = x - length * arrowLenght * dX;
      lastY = y - length * arrowLenght * dY;
      //Senkrechten:
      float cdX = length * amplitude * dY;
      float cdY = -length * amplitude * dX;
      path.moveTo (cdX + lastX, cdY + lastY);
      path.lineTo (x, y);
      path.lineTo (-cdX + lastX, -cdY + lastY);
    }
  }


  /**
   * Erzeugt den String auf welchen der Default-Stroke angewandt wird.
   *
   * @param p String
   * @return Strich
   */
  @Override
  public java.awt.Shape createStrokedShape (java.awt.Shape p)
  {
    //Strich der verwendet wird:
    java.awt.Stroke stroke = getStroke ();
    //Den Arrow Default Stroke anwenden:
    return stroke.createStrokedShape (createArrowShape (p, null));
  }

  /**
   * Holt den von allen Pfeiltypen verwendeten Stroke.
   *
   * @return Strich
   */
  public Stroke getStroke ()
  {
    return stroke;
  }

  /**
   * Setzt Groeße des Pfeils.
   *
   * @param amplitude Breite / 2 des Pfeils
   * @param lenght    Laenge des Pfeils
   */
  public void initLenghts (float amplitude, float lenght)
  {
    // Zero is rejected as well as negatives; both values must be strictly positive.
    if (amplitude <= 0 || lenght <= 0) {
      throw new IllegalArgumentException ("Negative Pfeillänge nicht erlaubt");
    } else {
      this.amplitude = amplitude;
      this.arrowLenght = lenght;
    }
  }
}
