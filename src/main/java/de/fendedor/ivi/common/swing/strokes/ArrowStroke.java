package de.fendedor.ivi.common.swing.strokes;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Der ArrowStroke erzeugt Pfeile in regelmaessigen Abstaenden entlang einer Linie.
 */
public class ArrowStroke implements Stroke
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
   * Definiert ob die Pfeile umgekehrt gezeichnet werden oder nicht.
   */
  private boolean invers;

  /**
   * Definiert ob mindestens ein Pfeil gezeichnet wird.
   */
  private boolean drawMinimalOneArrow;

  /**
   * Optimierung der darzustellenden Pfade. Kleinere Aenderung ignorieren.
   */
  private static final float FLATNESS = 1f;

  /**
   * Der eigentliche Konstruktor.
   *
   * @param stroke         Der von allen Pfeiltypen verwendete Strich
   * @param amplitude      Breite / 2 des Pfeils
   * @param arrowLenght    Laenge des Pfeils
   * @param arrowBodyLenght Laenge des Pfeilstiels
   * @param offset         Abstand zwischen den Pfeilen
   * @param startOffset    Laenge bis zum ersten Pfeil
   */
  public ArrowStroke (Stroke stroke, float amplitude, float arrowLenght, float arrowBodyLenght, float offset, float startOffset)
  {
    this.stroke = stroke;
    this.invers = false;
    initLenghts (amplitude, arrowLenght, arrowBodyLenght, offset, startOffset);
  }

  /**
   * Konstruktor ohne Pfeilstiel.
   *
   * @param stroke      Der von allen Pfeiltypen verwendete Strich
   * @param amplitude   Breite / 2 des Pfeils
   * @param arrowLenght Laenge des Pfeils
   * @param offset      Abstand zwischen den Pfeilen
   * @param startOffset Laenge bis zum ersten Pfeil
   */
  public ArrowStroke (Stroke stroke, float amplitude, float arrowLenght, float offset, float startOffset)
  {
    this.stroke = stroke;
    this.invers = false;
    initLenghts (amplitude, arrowLenght, offset, startOffset);
  }


  /**
   * Konvertiert einen Pfad in einen Pfad mit Pfeilen. Kurven werden vorher abgeflacht.
   *
   * @param shape  String, Form
   * @param bounds Zeichenbereich, oder null fuer den ganzen Pfad
   * @return String Pfeil
   */
  public Shape createArrowShape (Shape shape, Rectangle bounds)
  {
    GeneralPath path = new GeneralPath ();
    PathIterator iterator = new FlatteningPathIterator (shape.getPathIterator (null), FLATNESS);

    float[] coords = new float[6];
    float startX = 0, startY = 0, nX = 0, nY = 0;
    //Ob als naechstes der Anfang eines Pfeils gesucht wird:
    boolean startEnd = true;
    //Rest zurzeitigen Pfeilberechnung:
    float r = offset - startOffset;

    //Startpunkt des aktuellen Pfeils:
    float sX = 0;
    float sY = 0;
    boolean drawnOnce = false;
    while (!iterator.isDone ()) {
      int type = iterator.currentSegment (coords);
      switch (type) {
        case PathIterator.SEG_CLOSE:
          //Linie zurueck zum Anfang des Teilpfads:
          coords[0] = nX;
          coords[1] = nY;
        case PathIterator.SEG_LINETO:
          //Wenn das Objekt im Trefferbereich ist, dann alle Pfeile einzeichnen:
          if (bounds == null || bounds.intersectsLine (startX, startY, coords[0], coords[1])) {
            //Richtungsvektor setzen:
            float dX = coords[0] - startX;
            float dY = coords[1] - startY;
            //Laenge der Strecke:
            float length = (float) Math.sqrt (dX * dX + dY * dY);
            //Richtungsvektor auf 1 skaliert:
            dX /= length;
            dY /= length;
            //Position auf Linie, relative Abstand zu startX, startY
            float a = 0;
            // Alternates two steps. With startEnd true it moves past the gap (offset) to an
            // arrow's start; with startEnd false it moves past the arrow itself
            // (arrowResutingLenght) to its end and draws it.
            while (a < length) {
              if (startEnd) {
                //Wenn naechster Offset die Strecke nicht schneidet, naechste Kante:
                if (a + offset - r > length) break;
                a += offset - r;
                //Startpunkt festlegen:
                startEnd = false;
                sX = startX + a * dX;
                sY = startY + a * dY;
              } else {
                //Wenn der Pfeil nicht mehr auf die Strecke passt, naechste Kante,
                //ausser es soll mindestens ein Pfeil gezeichnet werden und noch keiner wurde gezeichnet:
                if ((!drawMinimalOneArrow || drawnOnce) && a + arrowResutingLenght - r > length) break;
                a += arrowResutingLenght - r;
                startEnd = true;
                //Endpunkt des zeichnen:
                float ex = startX + a * dX;
                float ey = startY + a * dY;
                //Richtung und Skalierung des Pfeiles bestimmen:
                float arrowDX;
                float arrowDY;
                float scale = 1;
                // r > 0 means the step began on an earlier segment, so the arrow spans a corner.
                // Its direction is taken from the chord between its real ends, and it is scaled by
                // chord / arrowResutingLenght. A chord of 8 with a resulting length of 10 gives
                // scale 0.8.
                if (r > 0) {
                  //MIt echten Koordinaten die Richtung berechnen:
                  arrowDX = ex - sX;
                  arrowDY = ey - sY;
                  float cLength = (float) Math.sqrt (arrowDX * arrowDX + arrowDY * arrowDY);
                  arrowDX /= cLength;
                  arrowDY /= cLength;
                  scale = cLength / arrowResutingLenght;
                } else {
                  arrowDX = dX;
                  arrowDY = dY;
                }
                //Senkrechten:
                float cdX = scale * amplitude * arrowDY;
                float cdY = scale * amplitude * arrowDX;

                // An arrow whose span misses bounds is not drawn and leaves drawnOnce unchanged; a
                // and startEnd have already advanced.
                if (bounds != null && !bounds.intersectsLine (ex, ey, sX, sY)) {
                  r = 0;
                  continue;
                }
                // Reversed arrows put the head at the start point sX, sY, pointing back along the
                // line.
                if (invers) {
                  if (arrowBodyLenght != 0) {
                    path.moveTo (ex, ey);
                    path.lineTo (sX, sY);
                  }
                  path.moveTo (sX + cdX + scale * arrowLenght * arrowDX, sY - cdY + scale * arrowLenght * arrowDY);
                  path.lineTo (sX, sY);
                  path.lineTo (sX - cdX + scale * arrowLenght * arrowDX, sY + cdY + scale * arrowLenght * arrowDY);
                } else {
                  if (arrowBodyLenght != 0) {
                    path.moveTo (sX, sY);
                    path.lineTo (ex, ey);
                  }
                  path.moveTo (ex + cdX - scale * arrowLenght * arrowDX, ey - cdY - scale * arrowLenght * arrowDY);
                  path.lineTo (ex, ey);
                  path.lineTo (ex - cdX - scale * arrowLenght * arrowDX, ey + cdY - scale * arrowLenght * arrowDY);
                }
                drawnOnce = true;
              }
              //Nach dem ersten Anschluß an eine Linie Rest 0 setzen:
              r = 0;
            }
            //Neuen Relativ Abstand bestimmen:
            r += length - a;
          } else {
            //Sprung über Linie:
            //Restabstand des Pfeils zurücksetzen:
            r = offset - startOffset;
            //Linien Anfang auslassen:
            startEnd = true;
          }
          //Richtung setzen:
          startX = coords[0];
          startY = coords[1];
          if (type == PathIterator.SEG_CLOSE) {
            path.closePath ();
          }
          break;

        case PathIterator.SEG_MOVETO:
          startX = nX = coords[0];
          startY = nY = coords[1];
          // r is kept across subpaths, but a half-found arrow is dropped.
          startEnd = true;
          path.moveTo (startX, startY);
          break;
      }
      iterator.next ();
    }
    return path;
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
   * Dreht alle Pfeile um.
   *
   * @param invers boolean
   */
  public void setInvers (boolean invers)
  {
    this.invers = invers;
  }

  /**
   * Setzt Groeße des Pfeils und den offset zum nächsten Pfeil, ohne Pfeilstiel.
   *
   * @param amplitude Breite / 2 des Pfeils
   * @param lenght Laenge des Pfeils
   * @param offset Laenge bis zum naechsten Pfeil
   * @param startOffset Laenge bis zum ersten Pfeil
   */
  public void initLenghts (float amplitude, float lenght, float offset, float startOffset)
  {
    initLenghts (amplitude, lenght, 0, offset, startOffset);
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

  public boolean isDrawMinimalOneArrow ()
  {
    return drawMinimalOneArrow;
  }

  public void setDrawMinimalOneArrow (boolean drawMinimumOneArrow)
  {
    this.drawMinimalOneArrow = drawMinimumOneArrow;
  }

  /**
   * Setzt Groeße des Pfeils und den offset zum nächsten Pfeil.
   *
   * @param amplitude Breite / 2 des Pfeils
   * @param lenght Laenge des Pfeils
   * @param arrowBodyLenght Laenge des Pfeilstiels
   * @param offset Laenge bis zum naechsten Pfeil
   * @param startOffset Laenge bis zum ersten Pfeil
   */
  public void initLenghts (float amplitude, float lenght, float arrowBodyLenght, float offset, float startOffset)
  {
    if (amplitude <= 0 || lenght <= 0 || arrowBodyLenght < 0) {
      throw new IllegalArgumentException ("Negative Pfeillänge nicht erlaubt");
    } else {
      this.amplitude = amplitude;
      this.arrowLenght = lenght;
      this.arrowBodyLenght = arrowBodyLenght;
      this.offset = offset;
      // offset and startOffset are not checked against any range.
      this.startOffset = startOffset;
      // Each arrow occupies the longer of head and shaft. A head of 6 with a shaft of 10 uses 10
      // along the line.
      arrowResutingLenght = Math.max (arrowLenght, arrowBodyLenght);
    }
  }
}
