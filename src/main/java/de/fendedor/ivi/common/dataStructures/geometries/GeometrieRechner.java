package de.fendedor.ivi.common.dataStructures.geometries;

import de.fendedor.ivi.common.dataStructures.geometries.d2.Coordinate2D;
import de.fendedor.ivi.common.dataStructures.geometries.d2.LineString;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Point;

import java.util.List;

/**
 * Stellt Methoden zum Berechnen verschiedener Dinge im Bezug auf Geometrien zur Verfügung.
 *
 */
public final class GeometrieRechner
{
    // =================================================================================================================
    // Methoden

    /**
     * Berechnet die Fläche eines Polygons ({@link LineString} mit drei oder mehr Stuetzpunkten).
     * 
     * @param polygon Objekt, der das Polygon repraesentiert.
     * @return Flaeche des Polygons in Quadrateinheiten
     */
    public static double berechnePolygonFlaeche(final LineString polygon)
    {
        // Shoelace sum over consecutive points, where each edge adds (yOld + y) * (xOld - x). For
        // the unit square (0,0),(1,0),(1,1),(0,1) the terms are 0, 0, 2 and a closing 0, giving
        // |2| / 2 = 1.
        double flaeche = 0.0;

        // At least one point is required. A single point yields 0.
        final int n = polygon.getCountPoints();
        double xAlt = polygon.getPointXAt(0);
        double yAlt = polygon.getPointYAt(0);

        for (int i = 1; i < n; ++i)
        {
            final double x = polygon.getPointXAt(i);
            final double y = polygon.getPointYAt(i);

            flaeche += (yAlt + y) * (xAlt - x);

            xAlt = x;
            yAlt = y;
        }

        // Only a non-ring gets the closing edge from the last point back to the first.
        if (!polygon.isRing())
        { // schliesse den Ring
            final double x = polygon.getPointXAt(0);
            final double y = polygon.getPointYAt(0);

            flaeche += (yAlt + y) * (xAlt - x);
        }

        // The sign of the sum depends on the order of the points. The absolute value makes
        // clockwise and counter-clockwise input give the same area.
        flaeche = Math.abs(flaeche) / 2.0;

        return flaeche;
    }

    /**
     * Berechnet den Winkel zwischen drei Koordinaten.
     *
     * @param k1
     *            Erster Punkt
     * @param k2
     *            Zweiter Punkt
     * @param k3
     *            Dritter Punkt
     */
    public static double berechneWinkel(final Coordinate2D k1, final Coordinate2D k2, final Coordinate2D k3)
    {
        return berechneWinkel(k1.getX(), k1.getY(), k2.getX(), k2.getY(), k3.getX(), k3.getY());
    }

    /**
     * Berechnet den Winkel zwischen drei Koordinaten.
     *
     * @param x1, y1
     *            Koordinaten des ersten Punkts
     * @param x2, y2
     *            Koordinaten des zweiten Punkts
     * @param x3, y3
     *            Koordinaten des dritten Punkts
     */
    public static double berechneWinkel(
            final double x1, final double y1,
            final double x2, final double y2,
            final double x3, final double y3)
    {
        // The angle is between the directions k1→k2 and k2→k3, so a straight continuation gives 0,
        // a reversal gives π, and the result lies in [0, π]. For (0,0),(1,0),(1,1) the vectors are
        // (1,0) and (0,1), the dot product is 0 and the angle is π/2.
        final double v1x = x2 - x1;
        final double v1y = y2 - y1;
        final double v2x = x3 - x2;
        final double v2y = y3 - y2;

        // If two consecutive points coincide, a length is 0 and the division yields NaN.
        final double l1 = Math.sqrt((v1x * v1x) + (v1y * v1y));
        final double l2 = Math.sqrt((v2x * v2x) + (v2y * v2y));

        return Math.acos(((v1x * v2x) + (v1y * v2y)) / (l1 * l2));
    }

    /**
     * Berechnet den Winkel zwischen den Koordinaten in Radianen.
     */
    public static double winkel(final double x1, final double y1, final double x2, final double y2)
    {
        // The result lies in [0, 2π) and equals atan2(-dy, dx) mapped into that range. From (0,0),
        // (1,-1) gives π/4 and (1,1) gives 7π/4.
        final double dx = x2 - x1;
        final double dy = y2 - y1;

        final double a = Math.abs(dx);
        final double b = Math.abs(dy);

        final double c = Math.sqrt((a * a) + (b * b));

        // asin on |dy| / c gives only the first-quadrant angle in [0, π/2], and the branches below
        // map it to the right quadrant. For identical points c is 0 and this value is NaN, but the
        // dx == 0 branch replaces it.
        double winkel = Math.asin(b / c);

        // Axis directions are set explicitly because the quadrant corrections below need dx and dy
        // both nonzero.
        if (dy == 0.0D)
        {
            if (dx >= 0.0D)
            {
                winkel = 0.0D;
            }
            else
            {
                winkel = Math.PI;
            }
        }

        // This runs after the dy == 0 branch, so identical points end up at 1.5π rather than 0.
        if (dx == 0.0D)
        {
            if (dy < 0.0D)
            {
                winkel = 0.5D * Math.PI;
            }
            else
            {
                winkel = 1.5D * Math.PI;
            }
        }
        if ((dx < 0.0D) && (dy < 0.0D))
        {
            winkel = Math.PI - winkel;
        }
        if ((dx < 0.0D) && (dy > 0.0D))
        {
            winkel += Math.PI;
        }
        if ((dx > 0.0D) && (dy > 0.0D))
        {
            winkel = (2.0D * Math.PI) - winkel;
        }
        return winkel;

    }

    /**
     * Ermittelt ob eine Kurve rechts (true) oder links (false) führt
     */
    public static boolean isRechtsKurve(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3)
    {
        // z is the cross product of (p1 - p2) and (p3 - p2). For (0,0),(1,0),(1,1) it is -1,
        // giving true. Collinear points give 0 and false.
        final double z = ((x1 - x2) * (y3 - y2)) - ((y1 - y2) * (x3 - x2));
        if (z < 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Ermittelt die Länge einer Liste von Punkten.
     *
     * @return Die gerundete Entfernung
     */
    public static int berechneLänge(final List<? extends Coordinate2D> punkte)
    {
        // Rounds once on the total, whereas berechneLängeI rounds each segment: three segments of
        // 0.4 give 1 here but 0 there. Null or fewer than two points give 0.
        double entfernung = 0;

        if ((punkte != null) && (punkte.size() > 1))
        {
            Coordinate2D koordAlt = null;

            for (final Coordinate2D koord : punkte)
            {
                if (koordAlt != null)
                {
                    entfernung += GeometrieRechner.berechneEntfernungZwischenZweiPunkten(koordAlt, koord);
                }

                koordAlt = koord;
            }
        }

        return (int) Math.round(entfernung);
    }

    /**
     * Sums the rounded length of each segment, so the result can differ from berechneLänge. Null
     * or fewer than two points give 0.
     */
    public static int berechneLängeI(final List<? extends Coordinate2D> punkte)
    {
        int entfernung = 0;

        if ((punkte != null) && (punkte.size() > 1))
        {
            Coordinate2D koordAlt = null;

            for (final Coordinate2D koord : punkte)
            {
                if (koordAlt != null)
                {
                    entfernung += GeometrieRechner.berechneEntfernungZwischenZweiPunktenI(koordAlt, koord);
                }

                koordAlt = koord;
            }
        }

        return entfernung;
    }

    /**
     * Unrounded total. Null or fewer than two points give 0.
     */
    public static double berechneLängeDouble(final List<? extends Coordinate2D> punkte)
    {
        double entfernung = 0;

        if ((punkte != null) && (punkte.size() > 1))
        {
            Coordinate2D koordAlt = null;

            for (final Coordinate2D koord : punkte)
            {
                if (koordAlt != null)
                {
                    entfernung += GeometrieRechner.berechneEntfernungZwischenZweiPunkten(koordAlt, koord);
                }

                koordAlt = koord;
            }
        }

        return entfernung;
    }

    public static double berechneLängeDouble(final double[] xs, final double[] ys)
    {
        // Null arrays also take the exception path, not only arrays of different length. Arrays
        // with zero or one entry give 0.
        if ((xs != null) && (ys != null) && (xs.length == ys.length))
        {
            double entfernung = 0;

            final int s = xs.length;

            for (int i = 1; i < s; ++i)
            {
                entfernung += Math.sqrt(GeometrieRechner.berechneEntfernungZwischenZweiPunkten2(xs[i - 1], ys[i - 1], xs[i], ys[i]));
            }

            return entfernung;
        }
        throw new IllegalArgumentException("Arrays m\u00fcssen gleiche lang sein!");
    }

    public static int berechneEntfernungZwischenZweiPunktenI(final Coordinate2D p1, final Coordinate2D p2)
    {
        return (int) Math.round(GeometrieRechner.berechneEntfernungZwischenZweiPunkten(p1, p2));
    }

    public static double berechneEntfernungZwischenZweiPunkten(final Coordinate2D p1, final Coordinate2D p2)
    {
        return Math.sqrt(GeometrieRechner.berechneEntfernungZwischenZweiPunkten2(p1, p2));
    }

    public static double berechneEntfernungZwischenZweiPunkten2(final Coordinate2D p1, final Coordinate2D p2)
    {
        return GeometrieRechner.berechneEntfernungZwischenZweiPunkten2(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    public static int berechneEntfernungZwischenZweiPunktenI(final double x1, final double y1, final double x2, final double y2)
    {
        return (int) Math.round(GeometrieRechner.berechneEntfernungZwischenZweiPunkten(x1, y1, x2, y2));
    }

    public static double berechneEntfernungZwischenZweiPunkten(final double x1, final double y1, final double x2, final double y2)
    {
        return Math.sqrt(GeometrieRechner.berechneEntfernungZwischenZweiPunkten2(x1, y1, x2, y2));
    }

    /**
     * Squared distance without the root: (0,0) to (3,4) gives 25. It grows with the distance, so
     * comparing it orders points the same way the true distance does.
     */
    public static double berechneEntfernungZwischenZweiPunkten2(final double x1, final double y1, final double x2, final double y2)
    {
        final double xd = x1 - x2;
        final double yd = y1 - y2;

        return (xd * xd) + (yd * yd);
    }

    /**
     *
     * @return Der Abstand des Punktes zu dem Geradensegment, oder, falls die Strecke keine Laenge hat, der Abstand des
     *         Punktes zu den Streckenpunkten
     */
    public static double berechneAbstandPunktStrecke(
            final double xp, final double yp,
            final double xs1, final double ys1,
            final double xs2, final double ys2)
    {
        // A zero-length segment would make nenner 0 below, so the distance to its single point is
        // returned instead.
        if ((xs2 == xs1) && (ys2 == ys1))
        {
            return GeometrieRechner.berechneEntfernungZwischenZweiPunkten(xp, yp, xs1, ys1);
        }

        final double xd = xs2 - xs1;
        final double yd = ys2 - ys1;

        final double zaehler = ((xp - xs1) * xd) + ((yp - ys1) * yd);
        final double nenner = (xd * xd) + (yd * yd);

        // t is the projection of the point onto the segment as a fraction of its length. Clamping
        // to [0, 1] keeps the foot on the segment, so beyond an end the distance is to that end
        // point. For segment (0,0)-(2,0) and point (3,1), t = 1.5 clamps to 1, the foot is (2,0)
        // and the distance is √2.
        double t = zaehler / nenner;

        if (t < 0.0D)
        {
            t = 0.0D;
        }
        else if (t > 1.0D)
        {
            t = 1.0D;
        }

        final double lotx = xs1 + (t * xd);
        final double loty = ys1 + (t * yd);

        return GeometrieRechner.berechneEntfernungZwischenZweiPunkten(xp, yp, lotx, loty);
    }

    /**
     *
     * @param xp,
     *            yp Zu untersuchender Schnittpunkt
     * @param xs1,
     *            ys1 Erster Punkt der Strecke
     * @param xs2,
     *            ys2 Zweiter Punkt der Strecke
     * @return Ob der Punkt innerhalb der Strecke liegt
     */
    public static boolean existiertSchnittPunktStrecke(
            final double xp, final double yp,
            final double xs1, final double ys1,
            final double xs2, final double ys2)
    {
        // A zero-length segment contains only its own point, compared exactly.
        if ((xs2 == xs1) && (ys2 == ys1))
        {
            return xp == xs1 && yp == ys1;

        }

        // (xd, yd) is the segment direction turned by 90°, so zaehler is zero exactly when the
        // point lies on the infinite line through the segment. The test is exact, so a point that
        // misses the line only by rounding does not count.
        double xd = -(ys2 - ys1);
        double yd = xs2 - xs1;

        double zaehler = ((xp - xs1) * xd) + ((yp - ys1) * yd);
        double nenner = (xd * xd) + (yd * yd);

        if ((zaehler / nenner) == 0)
        {
            // Lotpunkt berechnen
            xd = xs2 - xs1;
            yd = ys2 - ys1;

            zaehler = ((xp - xs1) * xd) + ((yp - ys1) * yd);
            nenner = (xd * xd) + (yd * yd);

            // t is the position along the segment. 0 and 1 are included, so the end points count
            // as on the segment.
            final double t = zaehler / nenner;

            return t >= 0 && t <= 1;
        }

        // Abstand zwischen Punkt und Strecke ist nicht Null, also kein Schnitt vorhanden
        return false;

    }

    /**
     *
     * @param a1
     *            Erster Punkt der ersten Linie
     * @param e1
     *            Zweiter Punkt der ersten Linie
     * @param a2
     *            Erster Punkt der zweiten Linie
     * @param e2
     *            Zweiter Punkt der zweiten Linie
     * @return Ob eine Linie die andere schneidet.
     */
    public static boolean existiertSchnittStreckeStrecke(
            final Coordinate2D a1, final Coordinate2D e1,
            final Coordinate2D a2, final Coordinate2D e2)
    {
        return GeometrieRechner.existiertSchnittStreckeStrecke(a1.getX(), a1.getY(), e1.getX(), e1.getY(), a2.getX(), a2.getY(), e2.getX(), e2.getY());
    }

    /**
     *
     * @param xa1,
     *            ya1 Erster Punkt der ersten Linie
     * @param xe1,
     *            ye1 Zweiter Punkt der ersten Linie
     * @param xa2,
     *            ya2 Erster Punkt der zweiten Linie
     * @param xe2,
     *            ye2 Zweiter Punkt der zweiten Linie
     * @return Ob eine Linie die andere schneidet.
     */
    public static boolean existiertSchnittStreckeStrecke(
            final double xa1, final double ya1, final double xe1, final double ye1,
            final double xa2, final double ya2, final double xe2, final double ye2)
    {
        // The segments cross when each one's end points lie on opposite sides of the other's line.
        // Both side tests include points on the line, so touching at an end point counts.
        boolean result = GeometrieRechner.isLinksVon(xa2, ya2, xa1, ya1, xe1, ye1) && GeometrieRechner.isRechtsVon(xe2, ye2, xa1, ya1, xe1, ye1);

        if (!result)
        {
            result = GeometrieRechner.isRechtsVon(xa2, ya2, xa1, ya1, xe1, ye1) && GeometrieRechner.isLinksVon(xe2, ye2, xa1, ya1, xe1, ye1);
        }

        // If segment 2 does not straddle the line of segment 1, the second test is skipped.
        if (!result)
        {
            return false;
        }

        result = GeometrieRechner.isLinksVon(xa1, ya1, xa2, ya2, xe2, ye2) && GeometrieRechner.isRechtsVon(xe1, ye1, xa2, ya2, xe2, ye2);

        if (!result)
        {
            result = GeometrieRechner.isRechtsVon(xa1, ya1, xa2, ya2, xe2, ye2) && GeometrieRechner.isLinksVon(xe1, ye1, xa2, ya2, xe2, ye2);
        }

        return result;
    }

    /**
     *
     * @param xa1,
     *            ya1 Erster Punkt der ersten Geraden
     * @param xe1,
     *            ye1 Zweiter Punkt der ersten Geraden
     * @param xa2,
     *            ya2 Erster Punkt der zweiten Geraden
     * @param xe2,
     *            ye2 Zweiter Punkt der zweiten Geraden
     * @return Wenn sich die Linien treffen, wird die Entfernung bis zum Schnittpunkt relativ zur Strecke zurueckgegeben,
     *         ansonsten Double.NaN
     */
    public static double berechneSchnittStelleStreckeStrecke(
            final double xa1, final double ya1,
            final double xe1, final double ye1,
            final double xa2, final double ya2,
            final double xe2, final double ye2)
    {
        // Returns the parameter along the first segment: 0 at (xa1, ya1) and 1 at (xe1, ye1). The
        // crossing point is start + pos * (end - start).
        if (!GeometrieRechner.existiertSchnittStreckeStrecke(xa1, ya1, xe1, ye1, xa2, ya2, xe2, ye2))
        {
            return Double.NaN;
        }

        // Berechne die Normale
        final double n_x = ye2 - ya2; // dy
        final double n_y = -(xe2 - xa2); // -dx

        // Konstante der Geradengleichung der zweiten Strecke
        final double d = (xa2 * n_x) + (ya2 * n_y);

        // Berechne die Position
        final double p_x = xa1;
        final double p_y = ya1;

        // Berechne die Richtung
        final double v_x = xe1 - xa1; // Vector Richtung x
        final double v_y = ye1 - ya1; // Vector Richtung y

        // Berechne Position
        final double pos = (d - ((n_x * p_x) + (n_y * p_y))) / ((n_x * v_x) + (n_y * v_y));

        return pos;
    }

    /**
     *
     * @param x,
     *            y - Punkt
     * @param xs1,
     *            ys1 Erster Punkt der Geraden
     * @param xs2,
     *            ys2 Zweiter Punkt der Geraden
     * @return ob sich x,y links (inkl Strecke) der Strecke befindet
     */
    public static boolean isLinksVon(final double x, final double y, final double xs1, final double ys1, final double xs2, final double ys2)
    {
        // Sign of the cross product of the segment direction and (point - start). For segment
        // (0,0)→(1,0), the point (0,-1) gives -1 and counts as left, while (0,1) gives +1. Zero
        // counts as left too, so a point on the line is both left and right.
        if ((((xs2 - xs1) * (y - ys1)) - ((ys2 - ys1) * (x - xs1))) <= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     *
     * @param x,
     *            y - Punkt
     * @param xs1,
     *            ys1 Erster Punkt der Geraden
     * @param xs2,
     *            ys2 Zweiter Punkt der Geraden
     * @return ob sich x,y rechts (inkl Strecke) der Strecke befindet
     */
    public static boolean isRechtsVon(final double x, final double y, final double xs1, final double ys1, final double xs2, final double ys2)
    {
        // Mirror of isLinksVon with a non-negative cross product, so points on the line are right
        // as well.
        if ((((xs2 - xs1) * (y - ys1)) - ((ys2 - ys1) * (x - xs1))) >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Gibt Zurueck ob der Polygonstreckenzug geschlossen ist
     *
     * @param stützpunkte
     *            Liste von Punkten, die das Polygon bilden
     * @return ob Polygonstreckenzug geschlossen ist
     */
    public static boolean isGeschlossen(final List<Point> stützpunkte)
    {
        // Fewer than two points never count as closed. Otherwise first and last are compared by
        // coordinates only.
        if (stützpunkte.size() < 2)
        {
            return false;
        }
        return stützpunkte.get(0).equalsCoordinates(stützpunkte.get(stützpunkte.size() - 1));
    }

    /**
     * Erstellt eine Polygonstrecke von der aktuellen Kante die eine Breite der angegebenen Laenge hat
     *
     * @param k1
     *            Erster Punkt der Kante
     * @param k2
     *            Zweiter Punkt der Kante
     * @param breite
     *            Breite der Strecke
     * @param verlängern
     *            ob die Strecke an beiden Enden um die Breite verlängert wird
     * @return eine Liste von Koordinaten die die breite ds Weges darstellen.
     */
    public static LineString ermittleBreiteLinie(final Coordinate2D k1, final Coordinate2D k2, final double breite, final boolean verlängern)
    {
        final double x = k2.getX() - k1.getX();
        final double y = k2.getY() - k1.getY();

        // Wir wollen einen Vektor mit Laenge breite
        final double t = breite / Math.sqrt((x * x) + (y * y));

        final double ox = -t * y;
        final double oy = t * x;

        // Extending moves each end outward by breite along the edge. In the example x then spans
        // -2 to 12.
        if (verlängern)
        {
            final double vx = t * x;
            final double vy = t * y;
            // Corners go k1 - o, k1 + o, k2 + o, k2 - o, in order around the rectangle.
            return new LineString(true, k1.getX() - ox - vx, k1.getY() - oy - vy, k1.getX() + ox - vx, k1.getY() + oy - vy, k2.getX() + ox + vx, k2.getY() + oy + vy, k2.getX() - ox + vx,
                    k2.getY() - oy + vy);
        }
        else
        {
            return new LineString(true, k1.getX() - ox, k1.getY() - oy, k1.getX() + ox, k1.getY() + oy, k2.getX() + ox, k2.getY() + oy, k2.getX() - ox, k2.getY() - oy);
        }
    }
}
