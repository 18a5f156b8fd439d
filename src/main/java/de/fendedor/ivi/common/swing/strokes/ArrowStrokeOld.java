package de.fendedor.ivi.common.swing.strokes;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Der ArrowStrokeOld erzeugt Pfeile in regelmaessigen Abstaenden entlang einer Linie.
 */
public class ArrowStrokeOld implements Stroke
{
  /**
   * Breite / 2 des Pfeils.
   */
  private float amplitude;

  /**
   * Der Abstand zwischen den Pfeilen auf der Linie.
   */
  private float offset;

  /**
   * Die Laenge des Pfeils.
   */
  private float arrowLenght;

  /**
   * Die Laenge des Pfeilstiels.
   */
  private float arrowBodyLenght;

  /**
   * Die tatsaechliche Laenge eines Pfeils inklusive des Pfeilstiels.
   */
  private float arrowResutingLenght;

  /**
   * Der von allen Pfeiltypen verwendete Strich.
   */
  private Stroke stroke;

  /**
   * Die Verschiebung vom Anfang der Linie bis zum ersten Pfeil.
   */
  private float startOffset;

  /**
   * Optimierung der darzustellenden Pfade. Kleinere Aenderung ignorieren.
   */
  private static final float FLATNESS = 1f;

  /**
   * Der eigentliche Konstruktor.
   *
   * @param stroke        Der von allen Pfeiltypen verwendete Strich
   * @param amplitude     Breite / 2 des Pfeils
   * @param arrowLenght  Laenge des Pfeils
   * @param arrowBodyLenght   Laenge des Pfeilstiels (wird nicht verwendet)
   * @param offset        Abstand zwischen den Pfeilen
   * @param startOffset   Laenge bis zum ersten Pfeil
   */
  public ArrowStrokeOld (Stroke stroke, float amplitude, float arrowLenght, float arrowBodyLenght, float offset, float startOffset)
  {
    this.stroke = stroke;
    // Goes through the four-argument initLenghts, so the shaft length is always 0 here.
    initLenghts (amplitude, arrowLenght, offset, startOffset);
  }

  /**
   * Konstruktor, bei dem der Pfeilstiel so lang wie der Pfeil ist.
   */
  public ArrowStrokeOld (Stroke stroke, float amplitude, float arrowLenght, float offset, float startOffset)
  {
    this.stroke = stroke;
    // The shaft gets the same length as the head.
    initLenghts (amplitude, arrowLenght, arrowLenght, offset, startOffset);
  }


  /**
   * Konvertiert einen Pfad in einen Pfad mit Pfeilen und wendet den Strich an. Kurven werden vorher abgeflacht.
   *
   * @param shape String, Form
   * @return String Pfeil
   */
  @Override
  public java.awt.Shape createStrokedShape (Shape shape)
  {
    GeneralPath path = new GeneralPath ();
    // The iterator is flattened, so only lines, moves and closes arrive and coords[0..1] hold the
    // end point.
    PathIterator iterator = new FlatteningPathIterator (shape.getPathIterator (null), FLATNESS);

    float[] coords = new float[6];
    float nX = 0, nY = 0, curX = 0, curY = 0, next = 0;

    while (!iterator.isDone ()) {
      int type = iterator.currentSegment (coords);
      switch (type) {
        case PathIterator.SEG_CLOSE:
          //Linie zurueck zum Anfang des Teilpfads:
          coords[0] = nX;
          coords[1] = nY;
        case PathIterator.SEG_LINETO:
          //Richtungsvektor setzen:
          float dX = coords[0] - curX;
          float dY = coords[1] - curY;
          //Laenge der Strecke:
          float length = (float) Math.sqrt (dX * dX + dY * dY);
          //Richtungsvektor auf 1 skaliert:
          dX /= length;
          dY /= length;
          //Position auf Linie, relative Abstand zu curX, curY
          while (length > next) {
            //Koordinaten des Pfeils:
            float x = curX + next * dX;
            float y = curY + next * dY;
            //bei negativer Pfeillänge innerhalb des Bereiches.
            if (arrowLenght < 0) {
              x -= arrowResutingLenght * dX;
              y -= arrowResutingLenght * dY;
            }
            //Senkrechten:
            float cdX = amplitude * dY;
            float cdY = amplitude * dX;
            path.moveTo (x + cdX - arrowLenght * dX, y - cdY - arrowLenght * dY);
            path.lineTo (x, y);
            path.lineTo (x - cdX - arrowLenght * dX, y + cdY - arrowLenght * dY);
            if (arrowBodyLenght != 0) {
              path.moveTo (x, y);
              path.lineTo (x - arrowBodyLenght * dX, y - arrowBodyLenght * dY);
            }
            //Naechster Bereich + Breite der Pfeile + offset:
            next += offset + arrowResutingLenght;
          }
          // Carries the remaining distance to the next tip into the following segment.
          next -= length;
          curX = coords[0];
          curY = coords[1];
          if (type == PathIterator.SEG_CLOSE) {
            path.closePath ();
          }
          break;
        case PathIterator.SEG_MOVETO:
          curX = nX = coords[0];
          curY = nY = coords[1];
          path.moveTo (curX, curY);
          // next is the distance from curX, curY to the next arrow tip. The first tip lies at
          // startOffset plus room for the arrow behind it: with startOffset 5 and a resulting
          // length of 10, the tip is at 15.
          next = startOffset + arrowResutingLenght;
          break;
      }
      iterator.next ();
    }

    //Strich der verwendet wird:
    java.awt.Stroke stroke = getStroke ();
    //Den Arrow Default Stroke anwenden:
    return stroke.createStrokedShape (path);
  }

  /**
   * Holt den von allen Pfeiltypen verwendeten Stroke.
   *
   * @return Strich
   */
  private Stroke getStroke ()
  {
    return stroke;
  }


  /**
   * Dreht alle Pfeile um.
   *
   * @param invers boolean
   */
  public void setInvers (boolean invers)
  {
    // abs makes repeated calls idempotent. arrowResutingLenght stays positive. A later initLenghts
    // call restores positive lengths and so undoes the reversal.
    arrowLenght = (invers ? -1 : 1) * Math.abs (arrowLenght);
    arrowBodyLenght = (invers ? -1 : 1) * Math.abs (arrowBodyLenght);
  }

  /**
   * Setzt Groeße des Pfeils und den offset zum nächsten Pfeil, ohne Pfeilstiel.
   *
   * @param amplitude   Breite / 2 des Pfeils
   * @param arrowLenght Laenge des Pfeils
   * @param offset      Laenge bis zum naechsten Pfeil
   * @param startOffset Laenge bis zum ersten Pfeil
   */
  public void initLenghts (float amplitude, float arrowLenght, float offset, float startOffset)
  {
    initLenghts (amplitude, arrowLenght, 0, offset, startOffset);
  }

  /**
   * Setzt Groeße des Pfeils und den offset zum nächsten Pfeil.
   *
   * @param amplitude   Breite / 2 des Pfeils
   * @param arrowLenght Laenge des Pfeils
   * @param arrowBodyLenght Laenge des Pfeilstiels
   * @param offset      Laenge bis zum naechsten Pfeil
   * @param startOffset Laenge bis zum ersten Pfeil
   */
  public void initLenghts (float amplitude, float arrowLenght, float arrowBodyLenght, float offset, float startOffset)
  {
    if (amplitude <= 0 || arrowLenght <= 0 || arrowBodyLenght < 0) {
      throw new IllegalArgumentException ("Negative Pfeillänge nicht erlaubt");
    } else {
      this.amplitude = amplitude;
      this.arrowLenght = arrowLenght;
      this.arrowBodyLenght = arrowBodyLenght;
      this.offset = offset;
      this.startOffset = startOffset;
      this.arrowResutingLenght = Math.max (arrowLenght, arrowBodyLenght);
    }
  }
}
