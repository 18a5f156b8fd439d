/*
 * Stores a 2D polyline as two parallel coordinate arrays and answers geometric questions about it:
 * its length, the mean of its vertices, the nearest point on it, positions at a fraction of its
 * length, sub-lines, distances, and intersections with points, rectangles, other polylines,
 * polygons and composite geometries. Positions along the line are factors from 0 at the first
 * vertex to 1 at the last, measured as a share of the total length. The envelope, vertex mean and
 * length are cached lazily, and each method that replaces or edits vertices either clears these
 * caches or updates them, so later getters see current values. Closed lines, whose first and last
 * vertices are equal, also support ray-casting containment tests.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.dataStructures.geometries.GeometrieRechner;
import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;
import de.fendedor.ivi.common.general.ObjektReferenz;
import de.fendedor.ivi.common.tools.MathTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Calls that take a general Geometry hand the work to the other geometry's overload, passing this
 * object typed as LineString, so the overload for the concrete pair is picked by static type.
 */
public class LineString implements Geometry2D {

	private static final long	serialVersionUID		= 1L;
	/**
	 * Cached mean of the vertices. Null means it is not computed yet; it is transient, so after
	 * deserialization it is rebuilt on first use.
	 */
	transient protected Point	balancePoint			= null;	
	/**
	 * Cached total length. NaN marks it as stale, and getLineLength fills it in on demand.
	 */
	protected double			lineLength				= Double.NaN;

	/**
	 * Copies the coordinates element by element into new arrays, so later edits to either line do
	 * not affect the other.
	 */
	public LineString(LineString l) {
		setPoints(l);
	}

	/**
	 * Dummy Konstruktor 'null'
	 */
	public LineString() {
		// Empty line with no vertices. Methods that need a first vertex, such as getEnvelope and
		// getPointAtFactor, throw on this state.
		pointsX = new double[0];
		pointsY = new double[0];
		envelope = null;
	}

	/**
	 * PRE: stützpunkte != null und size() > 1
	 */
	public LineString(List<? extends Coordinate2D> stützpunkte) {
		this(stützpunkte, false);
	}

	/**
	 * PRE: stützpunkte != null und size() > 1 POST: geschlossen => start/ziel ist gleich
	 */
	public LineString(List<? extends Coordinate2D> stützpunkte, boolean geschlossen) {
		setPoints(stützpunkte, geschlossen);
	}

	public LineString(boolean geschlossen, double... stützpunkte) {
		setPoints(geschlossen, stützpunkte);
	}

	@Override
	public LineString createGeometryClone() {
		return new LineString(this);
	}

	public int getCountPoints() {
		assert pointsX != null;
		assert pointsY != null;
		assert pointsX.length == pointsY.length;
		return pointsX.length;
	}

	/**
	 * Returns the plain average of all vertices, not a length-weighted centroid, so a closing
	 * vertex that repeats the first one counts twice. Example: (0,0),(2,0),(2,2) gives (4/3, 2/3).
	 * With no vertices, the division by zero yields NaN coordinates.
	 */
	public Coordinate2D getBalancePoint() {
		if (balancePoint == null) {
			double x = 0;
			double y = 0;

			int s = getCountPoints();
			for (int i = 0; i < s; i++) {
				x += pointsX[i];
				y += pointsY[i];
			}
			balancePoint = new Point(x / s, y / s);
		}

		return balancePoint;
	}

	public void setPointAt(int index, Coordinate2D koord) {
		setPointAt(index, koord.getX(), koord.getY());
	}

	/**
	 * No bounds check is made, so an index outside the arrays throws
	 * ArrayIndexOutOfBoundsException. All three caches are reset because any of them may depend on
	 * the changed vertex.
	 */
	public void setPointAt(int index, double x, double y) {
		pointsX[index] = x;
		pointsY[index] = y;

		balancePoint = null;
		envelope = null;
		lineLength = Double.NaN;
	}

	/**
	 * Here the envelope is only cleared, not rebuilt; getEnvelope rebuilds it on its next call.
	 */
	public void setPoints(LineString l) {
		int s = l.getCountPoints();
		pointsX = new double[s];
		pointsY = new double[s];

		for (int i = 0; i < s; i++) {
			pointsX[i] = l.pointsX[i];
			pointsY[i] = l.pointsY[i];
		}

		balancePoint = null;
		envelope = null;
		lineLength = Double.NaN;
	}

	/**
	 * Expects a flat array x0,y0,x1,y1,… of even length. A closed line needs at least 3 vertices
	 * (6 numbers) and an open one at least 2 (4 numbers).
	 */
	public void setPoints(boolean geschlossen, double... stützpunkte) {
		if (stützpunkte == null) {
			throw new IllegalArgumentException("stützpunkte dürfen nicht null sein!");
		}
		if (stützpunkte.length % 2 != 0) {
			throw new IllegalArgumentException("stützpunkte muss gerade Anzahl an Elementen haben");
		}
		if (geschlossen) {
			if (stützpunkte.length < 6) {
				throw new IllegalArgumentException("Es werden min. 3 Stützpunkte verlangt!");

			}
		} else if (stützpunkte.length < 4) {
			throw new IllegalArgumentException("Es werden min. 2 Stützpunkte verlangt!");
		}

		int s = stützpunkte.length / 2;
		// True only when closing is requested and the given first and last points differ. In that
		// case one extra slot holds a copy of the first point. Example: closed input
		// (0,0),(1,0),(1,1) has s=3, so the arrays get 4 slots and end at (0,0); input already
		// ending at (0,0) gets no extra slot.
		boolean schließen = geschlossen
				&& (stützpunkte[0] != stützpunkte[stützpunkte.length - 2]
				|| stützpunkte[1] != stützpunkte[stützpunkte.length - 1]);
		// The envelope is built while copying. The added closing vertex equals the first one, so
		// it cannot widen the envelope and is not passed to extend.
		envelope = new Rectangle(stützpunkte[0], stützpunkte[1]);
		pointsX = new double[s + (schließen ? 1 : 0)];
		pointsY = new double[s + (schließen ? 1 : 0)];

		for (int i = 0; i < s; i++) {
			pointsX[i] = stützpunkte[i * 2];
			pointsY[i] = stützpunkte[i * 2 + 1];

			envelope.extend(pointsX[i], pointsY[i]);
		}
		if (schließen) {
			pointsX[s] = stützpunkte[0];
			pointsY[s] = stützpunkte[1];
		}

		balancePoint = null;
		lineLength = Double.NaN;
	}

	/**
	 * Same rules as the flat-array variant. The main copy walks the list with one iterator, while
	 * l.get is used only for the first and last elements.
	 */
	public void setPoints(List<? extends Coordinate2D> l, boolean geschlossen) {
		if (l == null) {
			throw new IllegalArgumentException("stützpunkte dürfen nicht null sein!");
		}
		if (geschlossen) {
			if (l.size() < 3) {
				throw new IllegalArgumentException("Es werden min. 3 Stützpunkte verlangt!");

			}
		} else if (l.size() < 2) {
			throw new IllegalArgumentException("Es werden min. 2 Stützpunkte verlangt!");
		}

		int s = l.size();
		boolean schließen = geschlossen && !l.get(0).equalsCoordinates(l.get(s - 1));
		Coordinate2D k;
		envelope = new Rectangle(l.get(0));
		pointsX = new double[s + (schließen ? 1 : 0)];
		pointsY = new double[s + (schließen ? 1 : 0)];
		Iterator<? extends Coordinate2D> iter = l.iterator();

		for (int i = 0; i < s; i++) {
			k = iter.next();
			envelope.extend(k);
			pointsX[i] = k.getX();
			pointsY[i] = k.getY();
		}
		if (schließen) {
			k = l.get(0);
			pointsX[s] = k.getX();
			pointsY[s] = k.getY();
		}
		balancePoint = null;
		lineLength = Double.NaN;
	}

	/**
	 * Cached bounding rectangle; null means stale, and getEnvelope rebuilds it.
	 */
	protected Rectangle		envelope;

	/**
	 * pointsX and pointsY always have equal length, and index i of both arrays forms vertex i.
	 */
	protected double[]		pointsX;

	protected double[]		pointsY;

	/**
	 * Each call builds new Point objects, so changing them leaves the line untouched.
	 */
	public List<Point> getPointsCopy() {
		int s = getCountPoints();
		List<Point> l = new ArrayList<Point>(s);
		for (int i = 0; i < s; i++) {
			l.add(new Point(pointsX[i], pointsY[i]));
		}
		return l;

	}

	public Point getPointCopyAt(int index) {
		return new Point(pointsX[index], pointsY[index]);
	}

	public Point getFirstPointCopy() {
		return new Point(pointsX[0], pointsY[0]);
	}

	public Point getLastPointCopy() {
		return new Point(pointsX[pointsX.length - 1], pointsY[pointsX.length - 1]);
	}

	/**
	 * Writes into the caller's point instead of allocating one, which suits tight loops.
	 */
	public void getPointCopyAt(int index, Point stützpunktKopie) {
		stützpunktKopie.set(pointsX[index], pointsY[index]);
	}

	public double getPointXAt(int index) {
		return pointsX[index];
	}

	public double getPointYAt(int index) {
		return pointsY[index];
	}

	/**
	 * Computed once through GeometrieRechner and reused until a setter resets the cache to NaN.
	 */
	public double getLineLength() {
		if (Double.isNaN(lineLength)) {
			lineLength = GeometrieRechner.berechneLängeDouble(pointsX, pointsY);
		}
		return lineLength;

	}

	public Point getPerpendicularPoint(Coordinate2D koord) {
		return getPerpendicularPoint(koord, (ObjektReferenz<Integer>) null);
	}

	public Point getPerpendicularPoint(Coordinate2D koord, ObjektReferenz<Integer> refMinAbschnitt) {
		return getPerpendicularPoint(koord, refMinAbschnitt, null);
	}

	/**
	 * Both reference parameters are optional. If no point is passed, a new one is created and
	 * returned; the zero-based segment index is stored only when refMinAbschnitt is given.
	 */
	public Point getPerpendicularPoint(Coordinate2D koord, ObjektReferenz<Integer> refMinAbschnitt,
			Point refLotPunkt) {
		if (refLotPunkt == null) {
			refLotPunkt = new Point(0, 0);
		}
		int a = getPerpendicularSection(koord, refLotPunkt);
		if (refMinAbschnitt != null) {
			refMinAbschnitt.setReferenz(a);
		}

		return refLotPunkt;
	}

	/**
	 * For each segment, the point is projected onto the segment's line, t is clamped to [0,1] so
	 * the foot stays on the segment, and the nearest foot wins. Because the test is strict, a tie
	 * keeps the earlier segment. Example: line (0,0),(10,0) and point (3,4) give zaehler=30,
	 * nenner=100, t=0.3, foot (3,0), distance 4, and the result 0.
	 */
	public int getPerpendicularSection(Coordinate2D koord, Point refLotPunkt) {

		double x1, y1, x2, y2;

		double xp = koord.getX();
		double yp = koord.getY();

		double zaehler, nenner, xd, yd;

		double entfernung;

		double lotxMin = 0, lotyMin = 0;

		double minEntf = Double.POSITIVE_INFINITY;
		// With fewer than two vertices the loop never runs, so the result is -1 and the foot is
		// set to (0,0).
		int minAbschnitt = 0;

		double lotx, loty;

		double t;

		int s = getCountPoints();
		x1 = pointsX[0];
		y1 = pointsY[0];

		for (int abschnitt = 1; abschnitt < s; abschnitt++) {
			x2 = pointsX[abschnitt];
			y2 = pointsY[abschnitt];

			// For a zero-length segment nenner would be 0, so the distance to its single vertex is
			// used instead.
			if (x2 == x1 && y2 == y1) {
				entfernung = GeometrieRechner.berechneEntfernungZwischenZweiPunkten(xp, yp, x1, y1);
				lotx = x1;
				loty = y1;
			} else {
				xd = x2 - x1;
				yd = y2 - y1;
				zaehler = (xp - x1) * xd + (yp - y1) * yd;
				nenner = xd * xd + yd * yd;
				t = zaehler / nenner;
				if (t < 0) {
					t = 0;
				} else if (t > 1) {
					t = 1;
				}

				lotx = x1 + t * xd;
				loty = y1 + t * yd;
				entfernung = GeometrieRechner.berechneEntfernungZwischenZweiPunkten(xp, yp, lotx, loty);
			}
			if (entfernung < minEntf) {
				minEntf = entfernung;
				minAbschnitt = abschnitt;
				lotxMin = lotx;
				lotyMin = loty;
			}

			x1 = x2;
			y1 = y2;
		}
		if (refLotPunkt != null) {
			refLotPunkt.set(lotxMin, lotyMin);
		}

		// minAbschnitt counts segments by their end vertex, so subtracting 1 gives the zero-based
		// segment index.
		return minAbschnitt - 1;

	}

	public double getPerpendicularFactor(Coordinate2D koord) {
		return getPerpendicularFactor(koord, null);
	}

	/**
	 * Finds the foot of the perpendicular, then adds the full lengths of all segments before the
	 * foot's segment and the partial distance from that segment's start to the foot, each divided
	 * by the total length. Example: (0,0),(10,0),(10,10) with point (12,5) gives segment 1, foot
	 * (10,5), and t = 10/20 + 5/20 = 0.75.
	 */
	public double getPerpendicularFactor(Coordinate2D koord, Point refLotPunkt) {

		if (refLotPunkt == null) {
			refLotPunkt = new Point(0, 0);
		}

		double x1, y1, x2, y2;

		int minAbschnitt = getPerpendicularSection(koord, refLotPunkt) + 1;

		double lotxMin = refLotPunkt.getX(), lotyMin = refLotPunkt.getY();
		double t = 0;

		double linieLänge = getLineLength();
		// A zero-length line has no meaningful factor, and returning early avoids dividing by
		// zero.
		if (linieLänge <= 0) {
			return 0;
		}

		int s = getCountPoints();

		x1 = pointsX[0];
		y1 = pointsY[0];

		for (int abschnitt = 1; abschnitt < s; abschnitt++) {
			x2 = pointsX[abschnitt];
			y2 = pointsY[abschnitt];

			if (abschnitt == minAbschnitt) {
				t += GeometrieRechner.berechneEntfernungZwischenZweiPunkten(x1, y1, lotxMin, lotyMin)
						/ linieLänge;
				break;

			} else {
				t += GeometrieRechner.berechneEntfernungZwischenZweiPunkten(x1, y1, x2, y2)
						/ linieLänge;
			}

			x1 = x2;
			y1 = y2;
		}

		// Clamping keeps rounding in the summed segment shares within [0,1].
		if (t < 0) {
			t = 0;
		}
		if (t > 1) {
			t = 1;
		}
		return t;

	}

	/**
	 * Returns the cumulative length up to vertex idx divided by the total length. Index 0 gives 0,
	 * and the last index or beyond gives 1. On (0,0),(10,0),(10,10), idx 1 gives 10/20 = 0.5. A
	 * negative idx skips the loop and gives 0.
	 */
	public double getFactorOfPointAt(int idx) {

		if (idx == 0) {
			return 0;
		}
		if (idx >= getCountPoints() - 1) {
			return 1;
		}

		double x1, y1, x2, y2;

		double t = 0;

		double linieLänge = getLineLength();
		if (linieLänge <= 0) {
			return 0;
		}

		int s = Math.min(getCountPoints() - 1, idx);

		x1 = pointsX[0];
		y1 = pointsY[0];

		for (int abschnitt = 1; abschnitt <= s; abschnitt++) {
			x2 = pointsX[abschnitt];
			y2 = pointsY[abschnitt];

			t += GeometrieRechner.berechneEntfernungZwischenZweiPunkten(x1, y1, x2, y2) / linieLänge;

			x1 = x2;
			y1 = y2;
		}

		if (t < 0) {
			t = 0;
		}
		if (t > 1) {
			t = 1;
		}
		return t;

	}

	public Point getPointAtFactor(double faktor) {
		return getPointAtFactor(faktor, new Point(0, 0));
	}

	/**
	 * Walks the segments while adding up their lengths until the sum reaches faktor times the
	 * total, then interpolates inside that segment. Example: (0,0),(10,0),(10,10) with faktor 0.75
	 * gives a target of 15. After the first segment the sum is 10; after the second it is 20 ≥ 15,
	 * so pos = 10 − 5 = 5 and the result is (10,5).
	 */
	public Point getPointAtFactor(double faktor, Point out) {

		int s = getCountPoints();
		if (s == 0) {
			throw new IllegalStateException("Keine Koordinaten!");
		}

		if (faktor >= 1) {
			out.set(pointsX[s - 1], pointsY[s - 1]);
			return out;
		}
		if (faktor <= 0) {
			out.set(pointsX[0], pointsY[0]);
			return out;
		}

		double yalt = 0;
		double xalt = 0;
		double y = 0;
		double x = 0;
		double erreichteEntfernung = 0;
		double laengeTeilStrecke = 0;
		double teilLaenge = getLineLength() * faktor;
		// A positive factor with a zero-length line leads here, and the last vertex is returned.
		if (teilLaenge <= 0) {
			return getPointAtFactor(1, out);

		}
		xalt = pointsX[0];
		yalt = pointsY[0];
		for (int i = 1; i < s; i++) {
			x = pointsX[i];
			y = pointsY[i];
			laengeTeilStrecke =
					Math.sqrt((x - xalt) * (x - xalt) + (y - yalt) * (y - yalt));
			erreichteEntfernung += laengeTeilStrecke;
			if (erreichteEntfernung >= teilLaenge) {
				// pos is how far into the current segment the target lies, measured from its start
				// vertex.
				double pos = laengeTeilStrecke - (erreichteEntfernung - teilLaenge);
				double xp = xalt + (x - xalt) * pos / laengeTeilStrecke;
				double yp = yalt + (y - yalt) * pos / laengeTeilStrecke;

				out.set(xp, yp);
				return out;
			}
			xalt = x;
			yalt = y;

		}
		// Reached only when rounding leaves the summed length just below the target; the last
		// vertex is then used.
		return getPointAtFactor(1, out);
	}

	public int getSectionForFactor(double faktor) {
		return getSectionForDistance(getLineLength() * faktor);

	}

	/**
	 * Returns the zero-based segment where the cumulative length first reaches the distance. A
	 * distance exactly at a vertex picks the segment ending there: on (0,0),(10,0),(10,10),
	 * distance 10 gives 0 and distance 15 gives 1. Distances beyond the total give s−2, the last
	 * segment.
	 */
	public int getSectionForDistance(double entfernung) {

		int s = getCountPoints();
		if (s == 0) {
			throw new IllegalStateException("Keine Koordinaten!");
		}

		double teilLänge = 0;

		double xalt = pointsX[0];
		double yalt = pointsY[0];

		for (int i = 1; i < s; i++) {
			double x = pointsX[i];
			double y = pointsY[i];
			teilLänge += Math.sqrt((x - xalt) * (x - xalt) + (y - yalt) * (y - yalt));
			if (teilLänge >= entfernung) {
				return i - 1;
			}
			xalt = x;
			yalt = y;
		}
		return s - 2;
	}

	/**
	 * Returns the factor at the start vertex of the segment, or -1 when the segment index is out
	 * of range. On (0,0),(10,0),(10,10), segment 1 gives 10/20 = 0.5.
	 */
	public double getFactorOfSection(int abschnitt) {
		double result = 0;
		int s = getCountPoints();
		if (abschnitt < 0 || abschnitt > s - 2) {
			return -1;
		}
		if (abschnitt == 0) {
			return 0;
		}
		if (abschnitt == s - 1) {
			return 1;
		}
		double l = getLineLength();
		if (l <= 0) {
			return 0;
		}
		double x11 = pointsX[0];
		double y11 = pointsY[0];
		for (int i = 1; i <= abschnitt; i++) {
			double x21 = pointsX[i];
			double y21 = pointsY[i];

			result += Math.sqrt((x21 - x11) * (x21 - x11) + (y21 - y11) * (y21 - y11));
			x11 = x21;
			y11 = y21;

		}

		return result / l;
	}

	/**
	 * Cuts the line between two factors. It finds the start and end segments, interpolates the two
	 * cut points and copies the vertices between them. Example: (0,0),(10,0),(10,10) with von 0.25
	 * and bis 0.75 gives start segment 0 with fraction 0.25·20/10 = 0.5, so (5,0). Vertex (10,0)
	 * is copied. End segment 1 has anteilende 0.5 and fraction 0.25·20/10 = 0.5, so (10,5).
	 */
	public LineString getSubLine(double von, double bis) {

		int s = getCountPoints();

		double x1, y1, x2, y2;

		List<Point> l = new ArrayList<Point>();

		double linienLänge = getLineLength();

		// With zero length, the factors cannot locate anything, so a two-vertex line from the
		// first to the last vertex is returned.
		if (linienLänge <= 0) {
			l.add(new Point(pointsX[0], pointsY[0]));
			l.add(new Point(pointsX[s - 1], pointsY[s - 1]));
			return new LineString(l);
		}

		int abschnittanfang;

		// The exact factors 0 and 1 select the first and last segments directly, so rounding in
		// getSectionForDistance cannot move the cut to a neighbouring segment.
		if (von == 0) {
			abschnittanfang = 0;
		} else {
			abschnittanfang = getSectionForDistance(linienLänge * von);
		}

		int abschnittende;
		if (bis == 1) {
			abschnittende = s - 2;
		} else {
			abschnittende = getSectionForDistance(linienLänge * bis);
		}
		x1 = pointsX[abschnittanfang];
		y1 = pointsY[abschnittanfang];
		x2 = pointsX[abschnittanfang + 1];
		y2 = pointsY[abschnittanfang + 1];

		double anteilteilanfang;
		double anteilteilende;
		double anteilanfang = getFactorOfSection(abschnittanfang);
		// A zero-length segment would make the fraction 0/0, so the cut is placed at its start
		// vertex.
		if (x1 == x2 && y1 == y2) {
			anteilteilanfang = 0;
		} else if (von == 0) {
			anteilteilanfang = 0;
		} else {
			anteilteilanfang = ((von - anteilanfang) * linienLänge)
					/ Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		}
		l.add(new Point(x1 + (x2 - x1) * anteilteilanfang, y1 + (y2 - y1) * anteilteilanfang));

		for (int i = abschnittanfang + 1; i <= abschnittende; i++) {
			l.add(new Point(pointsX[i], pointsY[i]));
		}

		x1 = pointsX[abschnittende];
		y1 = pointsY[abschnittende];
		x2 = pointsX[abschnittende + 1];
		y2 = pointsY[abschnittende + 1];
		double anteilende = getFactorOfSection(abschnittende);
		if (x1 == x2 && y1 == y2) {
			anteilteilende = 0;
		} else if (bis == 1) {
			anteilteilende = 1;
		} else {
			anteilteilende = ((bis - anteilende) * linienLänge)
					/ Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		}

		l.add(new Point(x1 + (x2 - x1) * anteilteilende, y1 + (y2 - y1) * anteilteilende));

		return new LineString(l);
	}

	/**
	 * Hashes the two coordinate arrays, matching the per-coordinate comparison in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(pointsX);
		result = prime * result + Arrays.hashCode(pointsY);
		return result;
	}

	/**
	 * Overriden to return true if and only if the passed objects are instances of {@link LineString} with the
	 * same coordinates.
	 */
	@Override
	public boolean equals(Object obj) {
		// The getClass comparison means an instance of a subclass never equals a plain LineString,
		// even with the same coordinates.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LineString l = (LineString) obj;
		int s = getCountPoints();
		if (s != l.getCountPoints()) {
			return false;
		}
		for (int i = 0; i < s; i++) {
			if (pointsX[i] != l.pointsX[i] || pointsY[i] != l.pointsY[i]) {
				return false;
			}

		}

		return true;
	}

	@Override
	public boolean equalsCoordinates(Geometry2D geometrie) {
		if (this == geometrie) {
			return true;
		}
		if (!(geometrie instanceof LineString)) {
			return false;
		}
		LineString that = (LineString) geometrie;
		if (Arrays.equals(pointsX, that.pointsX) && Arrays.equals(pointsY, that.pointsY)) {
			return true;
		}
		return false;
	}

	@Override
	public double getDistanceTo(Geometry geometrie) {
		if (geometrie instanceof Geometry2D) {
			return ((Geometry2D) geometrie).getDistanceTo(this);

		}
		throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");
	}

	@Override
	public boolean intersects(Geometry geometrie) {
		if (geometrie instanceof Geometry2D) {
			return ((Geometry2D) geometrie).intersects(this);

		}
		throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");

	}

	@Override
	public Intersection getIntersection(Geometry geometrie) {
		if (geometrie instanceof Geometry2D) {
			// The other geometry reports the result from its own viewpoint, so getInverse swaps
			// the roles of A and B.
			return Intersection.getInverse(((Geometry2D) geometrie).getIntersection(this));
		}
		throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");

	}

	@Override
	public void move(Movement2D v) {

		int s = getCountPoints();
		for (int i = 0; i < s; i++) {
			pointsX[i] += v.getX();
			pointsY[i] += v.getY();
		}
		if (envelope != null) {
			envelope.move(v);
		}

		if (balancePoint != null) {
			balancePoint.move(v);
		}

	}

	@Override
	public void transform(Coordinate2DTranformation t) {
		Point p = new Point(0, 0);
		int s = getCountPoints();
		for (int i = 0; i < s; i++) {
			t.transform(pointsX[i], pointsY[i], p);
			pointsX[i] = p.x;
			pointsY[i] = p.y;
		}
		envelope = null;
		balancePoint = null;
		lineLength = Double.NaN;
	}

	@Override
	public void setCenterPoint(Coordinate2D koord) {
		// Moves the line so that the centre of its envelope, not its vertex mean, lands on koord.
		move(new Movement2D(getCenterPoint(), koord));
	}

	@Override
	public Rectangle getEnvelope() {

		// Built lazily from all vertices. It throws instead of returning an empty rectangle when
		// the line has no vertices.
		if (envelope == null) {
			int s = getCountPoints();
			if (s == 0) {
				throw new IllegalStateException(
						"Der Linienzug hat noch keine Stützpunkte, also können auch noch keine Operationen auf ihm vorgenommen werden!");
			}
			envelope = new Rectangle(pointsX[0], pointsY[0]);
			for (int i = 1; i < s; i++) {
				envelope.extend(pointsX[i], pointsY[i]);
			}
		}
		return envelope;
	}

	@Override
	public Point getCenterPoint() {
		return getEnvelope().getCenterPoint();
	}

	@Override
	public double getDistanceTo(Point geometrie) {
		int s = getCountPoints();

		double entfernung = Double.POSITIVE_INFINITY;

		double xp = geometrie.getX();
		double yp = geometrie.getY();

		double sx1 = pointsX[0];
		double sy1 = pointsY[0];

		for (int i = 1; i < s; i++) {
			double sx2 = pointsX[i];
			double sy2 = pointsY[i];

			double abstand = GeometrieRechner.berechneAbstandPunktStrecke(xp, yp, sx1, sy1, sx2, sy2);
			if (abstand < entfernung) {
				entfernung = abstand;
			}

			sx1 = sx2;
			sy1 = sy2;
		}
		return entfernung;
	}

	@Override
	public double getDistanceTo(Rectangle geometrie) {
		// If the two shapes do not touch, the nearest pair of points includes a vertex of one of
		// them. So the minimum over the line's vertices measured to the rectangle, and over the
		// rectangle's corners measured to the line, is the distance.
		if (intersects(geometrie)) {
			return 0;
		}

		double entfernung = Double.POSITIVE_INFINITY;
		int s = getCountPoints();
		Point k = new Point(0, 0);
		for (int i = 0; i < s; i++) {
			k.set(pointsX[i], pointsY[i]);
			double abstand = geometrie.getDistanceTo(k);
			if (abstand < entfernung) {
				entfernung = abstand;
			}
		}
		for (Point koord : geometrie.getEckpunkte()) {
			double abstand = getDistanceTo(koord);
			if (abstand < entfernung) {
				entfernung = abstand;
			}
		}
		return entfernung;
	}

	@Override
	public double getDistanceTo(LineString geometrie) {
		// Same reasoning as for rectangles, with each line's vertices measured against the other
		// line. NaN distances from the first pass are skipped so they cannot spoil the minimum.
		if (intersects(geometrie)) {
			return 0;
		}
		Point k = new Point(0, 0);
		double entfernung = Double.POSITIVE_INFINITY;
		int s = getCountPoints();
		for (int i = 0; i < s; i++) {
			k.set(pointsX[i], pointsY[i]);
			double abstand = geometrie.getDistanceTo(k);
			if (!Double.isNaN(abstand)) {
				if (abstand < entfernung) {
					entfernung = abstand;
				}
			}
		}
		s = geometrie.getCountPoints();
		for (int i = 0; i < s; i++) {
			k.set(geometrie.pointsX[i], geometrie.pointsY[i]);

			double abstand = getDistanceTo(k);
			if (abstand < entfernung) {
				entfernung = abstand;
			}
		}
		return entfernung;
	}

	@Override
	public double getDistanceTo(Polygon geometrie) {
		return geometrie.getDistanceTo(this);

	}

	@Override
	public double getDistanceTo(CompositeGeometry2D<?> geometrie) {
		return geometrie.getDistanceTo(this);
	}

	public Tuple2<Point, Point> getShortestLineBetween(Geometry2D geometry) {
		return null;
	}

	public Tuple2<Point, Point> getShortestLineBetween(Point geometry) {
		// The shortest connection to a point runs from the foot of the perpendicular on this line
		// to the point itself.
		Point p = getPerpendicularPoint(geometry);
		return new Tuple2<Point, Point>(p, geometry);
	}

	public Tuple2<Point, Point> getShortestLineBetween(LineString geometry) {

		Point k = new Point(0, 0);
		double entfernung = Double.POSITIVE_INFINITY;
		Point shortestPointA = new Point(0, 0);
		Point shortestPointB = new Point(0, 0);
		Point currentPoint = new Point(0, 0);

		int s = getCountPoints();

		for (int i = 0; i < s; i++) {
			k.set(pointsX[i], pointsY[i]);
			double abstand = geometry.getDistanceTo(k);
			if (!Double.isNaN(abstand)) {
				if (abstand < entfernung) {
					entfernung = abstand;
				}
			}
		}
		s = geometry.getCountPoints();
		for (int i = 0; i < s; i++) {
			k.set(geometry.pointsX[i], geometry.pointsY[i]);

			double abstand = getDistanceTo(k);
			if (abstand < entfernung) {
				entfernung = abstand;
			}
		}
		return null;
	}

	@Override
	public boolean intersects(Rectangle geometrie) {
		// Each intersects overload for a concrete type reduces to whether getIntersection returns
		// a touching result.
		return getIntersection(geometrie).isIntersecting();
	}

	@Override
	public boolean intersects(Point geometrie) {
		return getIntersection(geometrie).isIntersecting();
	}

	@Override
	public boolean intersects(LineString geometrie) {
		return getIntersection(geometrie).isIntersecting();
	}

	@Override
	public boolean intersects(Polygon geometrie) {
		return geometrie.intersects(this);
	}

	@Override
	public boolean intersects(CompositeGeometry2D<?> geometrie) {
		return geometrie.intersects(this);
	}

	@Override
	public Intersection getIntersection(Rectangle geometrie) {

		// The cheap envelope test rejects far-away rectangles before any vertex or segment is
		// examined.
		if (!getEnvelope().intersects(geometrie)) {
			return Intersection.NONE;
		}
		int s = getCountPoints();
		Point a1 = new Point(0, 0);
		Point a2 = new Point(0, 0);

		boolean einerInnerhalb = false;
		boolean alleInnerhalb = true;

		// All vertices inside means A_FULLY_INSIDE_B; some inside means PARTLY. Only when none are
		// inside do segment crossings have to be tested.
		for (int i = 0; i < s; i++) {
			a1.set(pointsX[i], pointsY[i]);
			if (geometrie.intersects(a1)) {
				einerInnerhalb = true;
			} else {
				alleInnerhalb = false;
			}
		}
		if (alleInnerhalb) {
			return Intersection.A_FULLY_INSIDE_B;
		}

		if (einerInnerhalb) {
			return Intersection.PARTLY;
		}

		Coordinate2D[] rKoords = geometrie.getEckpunkte();
		a2.set(pointsX[0], pointsY[0]);

		Coordinate2D b1;
		Coordinate2D b2;

		// With no vertex inside, the line can only meet the rectangle where a segment crosses a
		// rectangle side; a2 trails a1 by one vertex, so together they form each segment.
		for (int i = 1; i < s; i++) {
			a1.set(pointsX[i], pointsY[i]);
			b2 = rKoords[0];
			for (int ri = 1; ri < 4; ri++) {
				b1 = rKoords[ri];
				if (GeometrieRechner.existiertSchnittStreckeStrecke(a1, a2, b1, b2)) {
					return Intersection.PARTLY;
				}
				b2 = b1;
			}

			a2.set(a1);
		}

		return Intersection.NONE;

	}

	@Override
	public Intersection getIntersection(Point geometrie) {
		// Returns B_FULLY_INSIDE_A as soon as the point lies on any segment; otherwise NONE.
		if (!getEnvelope().intersects(geometrie)) {
			return Intersection.NONE;
		}

		int s = getCountPoints();

		double xp = geometrie.getX();
		double yp = geometrie.getY();

		double sx1 = pointsX[0];
		double sy1 = pointsY[0];

		for (int i = 1; i < s; i++) {
			double sx2 = pointsX[i];
			double sy2 = pointsY[i];

			if (GeometrieRechner.existiertSchnittPunktStrecke(xp, yp, sx1, sy1, sx2, sy2)) {
				return Intersection.B_FULLY_INSIDE_A;
			}
			sx1 = sx2;
			sy1 = sy2;
		}
		return Intersection.NONE;

	}

	@Override
	public Intersection getIntersection(LineString geometrie) {

		int sa = getCountPoints();
		int sb = geometrie.getCountPoints();

		// A one-vertex other line is treated as a point. A line without vertices cannot intersect
		// anything.
		if (sb < 2) {
			if (sb == 0) {
				return Intersection.NONE;
			} else {
				return getIntersection(geometrie.getPointCopyAt(0));
			}
		}
		if (!getEnvelope().intersects(geometrie.getEnvelope())) {
			return Intersection.NONE;
		}

		double xa2 = pointsX[0];
		double ya2 = pointsY[0];

		// Tests every segment pair, sa−1 times sb−1 at most, and stops at the first crossing with
		// PARTLY.
		for (int ia = 1; ia < sa; ia++) {
			double xa1 = pointsX[ia];
			double ya1 = pointsY[ia];

			double xb2 = geometrie.pointsX[0];
			double yb2 = geometrie.pointsY[0];
			for (int ib = 1; ib < sb; ib++) {
				double xb1 = geometrie.pointsX[ib];
				double yb1 = geometrie.pointsY[ib];

				if (GeometrieRechner
						.existiertSchnittStreckeStrecke(xa1, ya1, xa2, ya2, xb1, yb1, xb2, yb2)) {
					return Intersection.PARTLY;
				}

				xb2 = xb1;
				yb2 = yb1;
			}
			xa2 = xa1;
			ya2 = ya1;
		}

		return Intersection.NONE;

	}

	/**
	 * Collects the factors along this line where it crosses the given geometry. For a polygon
	 * these come from the exterior ring and every hole; for a composite, they are the union of its
	 * members' factors, collected recursively. Any other type gives an empty set, and the TreeSet
	 * keeps the factors sorted and drops duplicates.
	 */
	public SortedSet<Double> getIntersectionPoints(Geometry2D geometrie) {
		if (geometrie instanceof LineString) {
			return getIntersectionFactors((LineString) geometrie);
		} else if (geometrie instanceof Polygon) {
			Polygon p = (Polygon) geometrie;
			SortedSet<Double> ss = getIntersectionFactors(p.getExteriorRing());
			if (p.getHoles() != null) {
				for (LineString l : p.getHoles()) {
					ss.addAll(getIntersectionFactors(l));
				}
				return ss;
			} else {
				return ss;
			}
		} else if (geometrie instanceof CompositeGeometry2D) {
			SortedSet<Double> ss = new TreeSet<Double>();
			@SuppressWarnings("unchecked")
			Iterable<Geometry2D> iter = (CompositeGeometry2D<Geometry2D>) (Object) geometrie;
			for (Geometry2D g : iter) {
				ss.addAll(getIntersectionPoints(g));
			}
			return ss;
		}
		return new TreeSet<Double>();
	}

	/**
	 * Throws if either line has fewer than two vertices. For a zero-length line, only factor 0 is
	 * reported.
	 */
	public SortedSet<Double> getIntersectionFactors(LineString geometrie) {
		SortedSet<Double> result = new TreeSet<Double>();
		int sa = getCountPoints();
		int sb = geometrie.getCountPoints();
		double abschnittA = 0;
		double abschnittB = 0;
		if (sa < 2 || sb < 2) {
			throw new IllegalArgumentException();
		}
		if (!getEnvelope().intersects(geometrie.getEnvelope())) {
			return result;
		}

		double linienLänge = getLineLength();

		if (linienLänge <= 0) {
			result.add(0d);
			return result;
		}

		double xa1 = pointsX[0];
		double ya1 = pointsY[0];
		for (int ia = 1; ia < sa; ia++) {
			double xa2 = pointsX[ia];
			double ya2 = pointsY[ia];

			// abschnittA and abschnittB hold the factors at the start and end of the current
			// segment of this line.
			abschnittA = abschnittB;
			abschnittB += Math.sqrt((xa2 - xa1) * (xa2 - xa1) + (ya2 - ya1) * (ya2 - ya1))
					/ linienLänge;

			double xb1 = geometrie.pointsX[0];
			double yb1 = geometrie.pointsY[0];
			for (int ib = 1; ib < sb; ib++) {
				double xb2 = geometrie.pointsX[ib];
				double yb2 = geometrie.pointsY[ib];

				double f = GeometrieRechner.berechneSchnittStelleStreckeStrecke(xa1, ya1, xa2, ya2,
						xb1, yb1, xb2, yb2);

				if (MathTools.isBetween(f, 0d, 1d)) {
					// Maps the fraction f along the current segment to a factor of the whole line.
					// Example: a segment spanning 0.5 to 1.0 with f 0.4 gives 0.7.
					result.add(abschnittA + f * (abschnittB - abschnittA));
				}

				xb1 = xb2;
				yb1 = yb2;
			}
			xa1 = xa2;
			ya1 = ya2;
		}

		return result;
	}

	/**
	 * Berechnet über die Kreuzungsstellen, welche Teilstrecken innerhalb des Polygons liegen.
	 * 
	 * @param geometrie
	 * @return Liste von Teilstrecken der Form (a,b) für a<b, a,b zwischen 0 und 1.
	 */
	@Deprecated
	public List<Tuple2<Double, Double>> getSubLinesInPolygon(Polygon geometrie) {
		return getSubLinesInGeometry(geometrie);
	}

	/**
	 * Splits this line at its crossing factors plus 1 and tests the midpoint of each piece for
	 * containment in the geometry. Pieces whose midpoint is inside are returned as (from, to)
	 * factor pairs. Example: crossings {0.3, 0.6} give the pieces [0,0.3], [0.3,0.6] and [0.6,1];
	 * if only the last two midpoints lie inside, they merge into (0.3, 1).
	 */
	public List<Tuple2<Double, Double>> getSubLinesInGeometry(Geometry2D geometrie) {
		if (!getEnvelope().intersects(geometrie.getEnvelope())) {
			return new ArrayList<Tuple2<Double, Double>>();
		}

		Point temp = new Point(0, 0);
		List<Tuple2<Double, Double>> result = new ArrayList<Tuple2<Double, Double>>();

		double d1 = 0;
		Tuple2<Double, Double> last = null;
		SortedSet<Double> ss = getIntersectionPoints(geometrie);
		ss.add(1d);
		for (Double d2 : ss) {
			getPointAtFactor((d1 + d2) / 2, temp);
			if (geometrie.intersects(temp)) {
				boolean addIt = true;
				// A piece that starts where the previous kept piece ended extends that piece
				// instead of adding a new one.
				if (last != null && last.getO2().doubleValue() == d1) {
					addIt = false;
					last.setO2(d2);
				}
				if (addIt) {
					last = new Tuple2<Double, Double>(d1, d2);
					result.add(last);
				}
			}
			d1 = d2;
		}
		return result;
	}

	@Override
	public Intersection getIntersection(Polygon geometrie) {
		return Intersection.getInverse(geometrie.getIntersection(this));
	}

	@Override
	public Intersection getIntersection(CompositeGeometry2D<?> geometrie) {
		return Intersection.getInverse(geometrie.getIntersection(this));
	}

	/**
	 * Compares the first and last vertices exactly. A line without vertices makes the array access
	 * throw.
	 */
	public boolean isRing() {
		int s = getCountPoints();
		if (pointsX[0] == pointsX[s - 1] && pointsY[0] == pointsY[s - 1]) {
			return true;

		}
		return false;
	}

	// wirft eine IllegalStateException, wenn der Linienzug nicht geschlossen ist
	void checkRing() {
		if (!isRing()) {
			throw new IllegalStateException("Aufruf nur für geschlossene Ringe gültig!");
		}
	}

	/**
	 * @throws IllegalStateException
	 *             wenn der Linienzug kein geschlossener Ring ist
	 */
	public Intersection getIntersectionOfRingWithGeometry(Point geometrie) {
		// Returns B_FULLY_INSIDE_A if the point is enclosed. Otherwise getIntersection tells
		// whether it lies on the ring's edge or outside it.
		checkRing();

		if (!getEnvelope().intersects(geometrie)) {
			return Intersection.NONE;
		}
		if (isInsideRing(geometrie)) {
			return Intersection.B_FULLY_INSIDE_A;
		}
		// ohne punkt, linienzug kann nur außerhalb oder durchgehend sein
		return getIntersection(geometrie);
	}

	public Intersection getIntersectionOfRingWithGeometry(Rectangle geometrie) {
		// Crossings or vertex containment are found first. Without crossings, the shapes are
		// either nested or disjoint, so one test point from each side settles the case: the ring's
		// first vertex in the rectangle, or the rectangle's minimum corner in the ring.
		checkRing();

		// b in a und a in b abfangen

		Intersection ü = getIntersection(geometrie);
		if (ü != Intersection.NONE) {
			return ü;
		}

		if (geometrie.intersects(getPointCopyAt(0))) {
			return Intersection.A_FULLY_INSIDE_B;
		}

		if (isInsideRing(geometrie.getXMin(), geometrie.getYMin())) {
			return Intersection.B_FULLY_INSIDE_A;
		}

		return Intersection.NONE;
	}

	/**
	 * Prüft zusätzlich zu den Schnitten, ob der erste Punkt der zweiten Geometrie im Ring liegt. Ist die zweite
	 * Geometrie selbst ein Ring, wird über den Parameter geometrieIsPolygon auch geprüft, ob dieser Ring in ihr
	 * liegt.
	 *
	 * @param geometrie
	 * @param geometrieIsPolygon
	 * @return
	 */
	public Intersection getIntersectionOfRingWithGeometry(LineString geometrie,
			boolean geometrieIsPolygon) {
		// Same approach as for rectangles. Without crossings, the other line lies entirely inside
		// or outside this ring, so testing its first vertex is enough. The reverse nesting is
		// checked only when the caller marks the other line as a polygon ring.
		checkRing();

		Intersection ü = getIntersection(geometrie);
		if (ü != Intersection.NONE) {
			return ü;
		}

		if (isInsideRing(geometrie.getPointCopyAt(0))) {
			return Intersection.B_FULLY_INSIDE_A;
		}
		if (geometrieIsPolygon) {
			geometrie.checkRing();
			if (geometrie.isInsideRing(getPointCopyAt(0))) {
				return Intersection.A_FULLY_INSIDE_B;
			}
		}

		// At this point ü is always NONE.
		return ü;
	}

	public boolean isInsideRing(Coordinate2D geometrie) {
		return isInsideRing(geometrie.getX(), geometrie.getY());
	}

	// Strahlentest: ungerade Anzahl gekreuzter Kanten bedeutet innerhalb
	public boolean isInsideRing(double x, double y) {
		// Casts a ray from the point towards positive x and counts the edges it crosses. The first
		// pass of the loop pairs vertex 0 with itself, which the horizontal check skips, so edges
		// (i−1, i) are used; because the ring repeats its first vertex at the end, these cover
		// every edge.
		checkRing();

		int s = getCountPoints();

		int hits = 0;

		double lastx, lasty;

		double curx = pointsX[0];
		double cury = pointsY[0];
		double test1, test2;
		for (int i = 0; i < s; i++) {
			lastx = curx;
			lasty = cury;
			curx = pointsX[i];
			cury = pointsY[i];
			// Horizontal edges are skipped because a horizontal ray cannot cross them at a single
			// point.
			if (cury == lasty) {
				continue;
			}

			double leftx;
			if (curx < lastx) {
				if (x >= lastx) {
					continue;
				}
				leftx = curx;
			} else {
				if (x >= curx) {
					continue;
				}
				leftx = lastx;
			}

			if (cury < lasty) {
				// Each edge's y range is treated as half-open, from the lower end inclusive to the
				// upper end exclusive, so a ray through a shared vertex is counted once.
				if (y < cury || y >= lasty) {
					continue;
				}
				if (x < leftx) {
					hits++;
					continue;
				}
				test1 = x - curx;
				test2 = y - cury;
			} else {
				if (y < lasty || y >= cury) {
					continue;
				}
				if (x < leftx) {
					hits++;
					continue;
				}
				test1 = x - lastx;
				test2 = y - lasty;
			}
			// The right-hand side is the edge's x offset from its lower end at height y. The ray
			// crosses the edge when the point's x offset is smaller, that is, when the point lies
			// left of the edge.
			if (test1 < test2 / (lasty - cury) * (lastx - curx)) {
				hits++;
			}
		}

		// An odd number of crossings means the point is inside the ring.
		if ((hits & 1) != 0) {
			return true;
		}
		return false;
	}

}
