package de.fendedor.ivi.common.dataStructures.geometries.d2;

import de.fendedor.ivi.common.dataStructures.geometries.GeometrieRechner;
import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;

import java.util.Arrays;

/**
 * Stellt ein Rechteck dar, wobei die Seiten parallel zu den Koordinatenachsen
 * liegen (axis-aligned boundary box)
 */
public class Rectangle implements Cloneable, Geometry2D {
	/**
	 * Every instance keeps xMin <= xMax and yMin <= yMax. set and enlargeBy throw otherwise, while
	 * halve and the quarter methods only assert it. Zero width or height is allowed, so a single
	 * point is a valid rectangle.
	 */
	private static final long serialVersionUID = 1L;

	private double yMin;

	private double yMax;

	private double xMin;

	private double xMax;

	public Rectangle(final Coordinate2D p) {
		set(p);
	}

	@Deprecated
	public Rectangle(final int x, final int y) {
		set(x, y);
	}

	@Deprecated
	public Rectangle(final int xMin, final int yMin, final int xMax, final int yMax) {
		set(xMin, yMin, xMax, yMax);
	}

	public Rectangle(final double x, final double y) {
		set(x, y);
	}

	public Rectangle(final double xMin, final double yMin, final double xMax, final double yMax) {
		set(xMin, yMin, xMax, yMax);
	}

	public Rectangle(final Rectangle other) {
		set(other);
	}

	@Override
	public Rectangle createGeometryClone() {
		return new Rectangle(this);
	}

	/**
	 * Setzt das (unendlich kleine) Rechteck auf den gewünschten Punkt
	 * 
	 * @param p
	 */
	public void set(final Coordinate2D p) {
		set(p.getX(), p.getY());
	}

	/**
	 * Setzt dieses Rechteck identisch auf das Übergebene.
	 * 
	 * @param other
	 */
	public void set(final Rectangle other) {
		set(other.xMin, other.yMin, other.xMax, other.yMax);
	}

	@Deprecated
	public void set(final int x, final int y) {
		set(x, y, x, y);
	}

	public void set(final double x, final double y) {
		set(x, y, x, y);
	}

	/**
	 * Setzt dieses Rechteck auf die gewünschten Dimensionen fest.
	 * 
	 */
	@Deprecated
	public void set(final int xMin, final int yMin, final int xMax, final int yMax) {
		if ((yMin > yMax) || (xMin > xMax)) {
			throw new IllegalArgumentException("Ungültige AABB: x: " + xMin + "-" + xMax + " | " + "y: " + yMin + "-" + yMax);
		}
		this.yMin = yMin;
		this.yMax = yMax;
		this.xMin = xMin;
		this.xMax = xMax;
	}

	/**
	 * Setzt dieses Rechteck auf die gewünschten Dimensionen fest.
	 * 
	 */
	public void set(final double xMin, final double yMin, final double xMax, final double yMax) {
		// Equal bounds pass, so a point or segment rectangle is accepted; only a minimum above its
		// maximum is rejected.
		if ((yMin > yMax) || (xMin > xMax)) {
			throw new IllegalArgumentException("Ungültige AABB: x: " + xMin + "-" + xMax + " | " + "y: " + yMin + "-" + yMax);
		}
		this.yMin = yMin;
		this.yMax = yMax;
		this.xMin = xMin;
		this.xMax = xMax;
	}

	@Override
	public Rectangle clone() {
		// Built through the copy constructor, so the clone is a separate instance and changing it
		// leaves this rectangle alone.
		return new Rectangle(this);
	}

	/**
	 * Gibt das Rechteck der Überschneidung des übergebenen Rechtecks mit diesem
	 * Rechteck zurück.
	 * 
	 * @param rechteck
	 *            Das Rechteck, welches geschnitten werden soll.
	 * @return Das Rechteck, welches die Schnittfläche repräsentiert
	 *         <code>null</code> wenn die Rechtecke sich nicht berühren.
	 */
	public Rectangle getIntersectionArea(final Rectangle rechteck) {
		// Disjoint inputs give a minimum above the maximum on some axis, which makes the
		// constructor throw; that exception becomes the null result. Rectangles that only touch
		// still give a rectangle, e.g. x [0,2] and x [2,4] give the zero-width range [2,2].
		try {
			return new Rectangle(Math.max(this.xMin, rechteck.xMin), Math.max(this.yMin, rechteck.yMin), Math.min(this.xMax, rechteck.xMax),
					Math.min(this.yMax, rechteck.yMax));
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Verschiebt das Rechteck.
	 * 
	 * @param v
	 *            Der Vektor, um den das Rechteck verschoben werden soll.
	 */
	@Override
	public void move(final Movement2D v) {
		move(v.getX(), v.getY());
	}

	/**
	 * Verschiebt das Rechteck, sodass sein Mittelpunkt auf der übergebenen
	 * Koordinate liegt.
	 * 
	 * @param koord
	 *            Die Koordinate, zu welcher die Umrandung geschoben werden
	 *            soll.
	 */
	@Override
	public void setCenterPoint(final Coordinate2D koord) {
		// Moves by the vector from the current center to koord, so width and height stay the same.
		move(new Movement2D(this.getCenterPoint(), koord));
	}

	/**
	 * Verschiebt das Rechteck.
	 * 
	 * @param tx
	 *            Die x-Komponente, um welche verschoben werden soll
	 * @param ty
	 *            Die y-Komponente, um welche verschoben werden soll
	 */
	@Deprecated
	public void move(final int tx, final int ty) {
		this.xMin += tx;
		this.xMax += tx;
		this.yMin += ty;
		this.yMax += ty;
	}

	/**
	 * Verschiebt das Rechteck.
	 * 
	 * @param tx
	 *            Die x-Komponente, um welche verschoben werden soll
	 * @param ty
	 *            Die y-Komponente, um welche verschoben werden soll
	 */
	public void move(final double tx, final double ty) {
		this.xMin += tx;
		this.xMax += tx;
		this.yMin += ty;
		this.yMax += ty;
	}

	/**
	 * Transformiert dieses Rechteck mit den übergebenen Transformation
	 */
	@Override
	public void transform(final Coordinate2DTranformation t) {
		final double minX = getXMin();
		final double minY = getYMin();
		final double maxX = getXMax();
		final double maxY = getYMax();
		// p is reused as the output of all four corner transforms.
		final Point p = new Point(0.0, 0.0);

		// All four corners are transformed because a rotation or shear can carry any of them to an
		// extreme. set resets the bounds to the first transformed corner so the old extent does
		// not survive, and the other three only extend it. The result is the bounding box of the
		// transformed corners.
		t.transform(minX, minY, p);
		set(p);
		t.transform(maxX, minY, p);
		extend(p);
		t.transform(maxX, maxY, p);
		extend(p);
		t.transform(minX, maxY, p);
		extend(p);

	}

	/**
	 * Vergrößert das Rechteck in der Breite um 2*zx und in der Höhe um 2*zy,
	 * wobei es jeweils zx/zy Einheiten rechts/links (bzw. oben/unten) verlängert wird.
	 * Negative Zahlen verkleinern das Rechteck.
	 * 
	 * @param zx
	 *            Zoom in x-Richtung (in nat. Einheiten)
	 * @param zy
	 *            Zoom in y-Richtung (in nat. Einheiten)
	 */
	@Deprecated
	public void enlargeBy(final int zx, final int zy) {
		this.xMin -= zx;
		this.xMax += zx;
		this.yMin -= zy;
		this.yMax += zy;

		if ((this.yMin > this.yMax) || (this.xMin > this.xMax)) {
			throw new IllegalArgumentException("Ungültige AABB entstanden: x: " + this.xMin + "-" + this.xMax + " | " + "y: " + this.yMin + "-"
					+ this.yMax);
		}
	}

	/**
	 * Vergrößert das Rechteck in der Breite um 2*zx und in der Höhe um 2*zy,
	 * wobei es jeweils zx/zy Einheiten rechts/links (bzw. oben/unten) verlängert wird.
	 * Negative Zahlen verkleinern das Rechteck.
	 * 
	 * @param zx
	 *            Zoom in x-Richtung (in nat. Einheiten)
	 * @param zy
	 *            Zoom in y-Richtung (in nat. Einheiten)
	 */
	public void enlargeBy(final double zx, final double zy) {
		this.xMin -= zx;
		this.xMax += zx;
		this.yMin -= zy;
		this.yMax += zy;

		if ((this.yMin > this.yMax) || (this.xMin > this.xMax)) {
			throw new IllegalArgumentException(
					"Ungültige AABB entstanden: x: " + this.xMin + "-" + this.xMax + " | " + "y: " + this.yMin + "-" + this.yMax);
		}
	}

	/**
	 * Skaliert das Rechteck relativ mit dem übergebenen Faktor um seinen Mittelpunkt.
	 * Ein Faktor von 0,5 halbiert also die Breite und Länge, bei 1,0 gibt es keine
	 * Veränderung und bei 2,0 wird verdoppelt.
	 * 
	 * @param faktor
	 *            Zoomfaktor, muss größer 0 sein.
	 */
	public void zoom(final double faktor) {
		if (faktor <= 0) {
			throw new IllegalArgumentException("Faktor muss größer 0 sein! (aktuell: " + faktor + ")");
		}

		// Half of the width change goes to each side. Example: width 10 with faktor 2 gives 5 per
		// side, so width 20; faktor 0.5 gives -2.5 per side, so width 5. Because faktor > 0, each
		// side shrinks by less than half the extent, so enlargeBy never throws here.
		enlargeBy(0.5 * this.getWidth() * (faktor - 1), 0.5 * this.getHeight() * (faktor - 1));
	}

	/**
	 * Halbiert das Rechteck.
	 * 
	 * @param nummer
	 *            Nummer der zu behaltenden Hälfte. 0 = rechte bzw. obere Hälfte, 1 =
	 *            linke bzw. untere Hälfte
	 * @param horizontal
	 *            Wenn horizontal == true, wird das Rechteck horizontal geteilt,
	 *            sonst vertikal
	 */
	public void halve(final int nummer, final boolean horizontal) {
		if ((nummer < 0) || (nummer > 1)) {
			throw new IllegalArgumentException("Ungültige Hälften-Nummer: " + nummer);
		}

		// Keeping half 0 moves the minimum to the middle, so it keeps the upper (horizontal) or
		// right (vertical) half. Example: y from 0 to 10 with nummer 0 becomes 5 to 10.
		if (horizontal) {
			if (nummer == 0) {
				this.yMin = (this.yMax + this.yMin) * 0.5;
			} else {
				this.yMax = (this.yMax + this.yMin) * 0.5;
			}
		} else {
			if (nummer == 0) {
				this.xMin = (this.xMax + this.xMin) * 0.5;
			} else {
				this.xMax = (this.xMax + this.xMin) * 0.5;
			}
		}
		assert (this.yMin <= this.yMax) && (this.xMin <= this.xMax);
	}

	/**
	 * Gibt die Nummer des Viertels zurück, in welcher sich der übergebene Punkt befindet.
	 * Schnittpunkte "gehören" dabei immer zum nördlichen bzw. östlichen Teil.
	 * @param k Der zu verortende Punkt
	 * @return Die Nummer in welchem sich der Punkt in diesem Rechteck befindet.
	 */
	public int getQuarterIndexOf(final Coordinate2D k) {
		final double xm = (this.xMax + this.xMin) * 0.5;
		final double ym = (this.yMax + this.yMin) * 0.5;

		// Annahme: 0 = NW, 1 = NO, 2 = SW, 3 = SO

		if (k.getY() >= ym) {
			if (k.getX() >= xm) {
				return 1;
			}
			return 0;

		}
		if (k.getX() >= xm) {
			return 3;
		}
		return 2;

	}

	/**
	 * Gibt den Index des Quadranten des übergebenen Index an, welcher diesen diagonal gegenüber liegt.
	 * Ist also das Übergabe-Viertel NW, so gibt die Methode den Index des Quadranten SO zurück und vice versa.
	 * @param viertelNummer z.B. 0 (=NW)
	 * @return z.B. 3 (= SO)
	 */
	public int getDiagonallyOppositeQuarterIndex(final int viertelNummer) {
		// Same numbering as quarter (0 = NW, 1 = NE, 2 = SW, 3 = SE), so the diagonal pairs are 0
		// with 3 and 1 with 2.
		switch (viertelNummer) {
			case 0:
				return 3;
			case 1:
				return 2;
			case 2:
				return 1;
			case 3:
				return 0;
			default:
				throw new IllegalArgumentException("Ungültige Viertel-Nummer: " + viertelNummer);
		}
	}

	/**
	 * Viertelt das Rechteck.
	 * 
	 * @param nummer
	 *            Nummer des zu behaltenden Rechtecks. 0 = Nord-West, 1 = Nord-Ost, 2 =
	 *            Süd-West, 3 = Süd-Ost
	 */
	public void quarter(final int nummer) {
		quarter(nummer, 0);
	}

	/**
	 * Vierteilt das Rechteck. Das heißt es wird horizontal und vertikal bis zur eigenen Mitte
	 * halbiert und dann die gewählte <code>nummer</code> beibehalten. Überlappungen können durch
	 * den Parameter <code>innenErweitern</code> erzeugt werden.
	 * 
	 * @param nummer
	 *            Nummer des zu behaltenden Rechtecks. 0 = Nord-West, 1 = Nord-Ost, 2 =
	 *            Süd-West, 3 = Süd-Ost
	 * @param innenErweitern
	 *            Innen erweiterung in "tausendstel", deren die Viertel-Geometrien überlappen sollten und damit quasi auch nach Innen geöffnet werden. Muss &gt;= 0 sein.
	 */
	public void quarter(final int nummer, final int innenErweitern) {
		// The overlap is given in thousandths of the full extent. The double extent keeps this
		// from being integer division. Both values are taken before the switch changes any bound.
		// Example: x from 0 to 10 with innenErweitern 100 gives ex = 1.
		final double ex = innenErweitern * (this.xMax - this.xMin) / 1000;
		final double ey = innenErweitern * (this.yMax - this.yMin) / 1000;

		// Annahme: 0 = NW, 1 = NO, 2 = SW, 3 = SO
		switch (nummer) {
			case 0:
				// North means larger y, so NW keeps xMin and yMax. Example: x [0,10], y [0,10]
				// with nummer 0 and innenErweitern 100 becomes x [0,6], y [4,10].
				this.xMax = (this.xMax + this.xMin) / 2 + ex;
				this.yMin = (this.yMax + this.yMin) / 2 - ey;
				break;
			case 1:
				this.xMin = (this.xMax + this.xMin) / 2 - ex;
				this.yMin = (this.yMax + this.yMin) / 2 - ey;
				break;
			case 2:
				this.xMax = (this.xMax + this.xMin) / 2 + ex;
				this.yMax = (this.yMax + this.yMin) / 2 + ey;
				break;
			case 3:
				this.xMin = (this.xMax + this.xMin) / 2 - ex;
				this.yMax = (this.yMax + this.yMin) / 2 + ey;
				break;
			default:
				throw new IllegalArgumentException("Ungültige Viertel-Nummer: " + nummer);
		}
		assert (this.yMin <= this.yMax) && (this.xMin <= this.xMax);
	}

	/**
	 * Dies bewirkt im Grunde das Umgekehrte von <code>quarter()</code>: Soll
	 * bspw. das NW (<code>nummer=0</code>) Viertel behalten werden, werden die
	 * rechte und die untere Seite erweitert.
	 * 
	 * @param nummer
	 *            Nummer des zu behaltenden Rechtecks. 0 = Nord-West, 1 = Nord-Ost, 2 =
	 *            Süd-West, 3 = Süd-Ost
	 * @param innenErweitern
	 *            Innen erweiterung in "tausendstel", deren die Viertel-Geometrien 
	 *            überlappen sollten und damit quasi auch nach Innen geöffnet werden.
	 *            Muss &gt;= 0 sein.
	 */
	public void quarterInvers(final int nummer, final int innenErweitern) {
		// Annahme: 0 = NW, 1 = NO, 2 = SW, 3 = SO
		switch (nummer) {
			case 0:
				// Solves the matching line of quarter for the original bound. quarter sets xMax' =
				// xMin*(0.5 - e) + xMax*(0.5 + e) with e = innenErweitern/1000. Example: x [0,6]
				// with innenErweitern 100 gives (6 - 0) / 0.6 = 10, restoring [0,10].
				this.xMax = (this.xMax - this.xMin * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				this.yMin = (this.yMin - this.yMax * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				break;
			case 1:
				this.xMin = (this.xMin - this.xMax * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				this.yMin = (this.yMin - this.yMax * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				break;
			case 2:
				this.xMax = (this.xMax - this.xMin * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				this.yMax = (this.yMax - this.yMin * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				break;
			case 3:
				this.xMin = (this.xMin - this.xMax * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				this.yMax = (this.yMax - this.yMin * (0.5 - innenErweitern * 0.001)) / (0.5 + innenErweitern * 0.001);
				break;
			default:
				throw new IllegalArgumentException("Ungültige Viertel-Nummer: " + nummer);
		}
		assert (this.yMin <= this.yMax) && (this.xMin <= this.xMax);
	}

	/**
	 * Vierteilt dieses Rechteck. Das heißt es wird horizontal und vertikal bis zur eigenen Mitte
	 * halbiert und dann die gewählte <code>nummer</code> zurückgegeben. Überlappungen
	 * können durch den Parameter <code>innenErweitern</code> erzeugt werden.
	 * 
	 * 
	 * @param nummer
	 *            Nummer des zu behaltenden Rechtecks. 0 = Nord-West, 1 = Nord-Ost, 2 =
	 *            Süd-West, 3 = Süd-Ost
	 * @param 	innenErweitern
	 *            	Innen erweiterung in "tausendstel", deren die Viertel-Geometrien
	 *            überlappen sollten und damit quasi auch nach Innen geöffnet werden. Muss &gt;= 0 sein.
	 * @return 		Das Viertel des ursprünglichen Rechtecks, welches anhand <code>nummer</code> angegeben wurde
	 */
	public Rectangle getQuarter(final int nummer, final int innenErweitern) {
		// Works on a clone, so this rectangle keeps its bounds.
		final Rectangle c = this.clone();
		c.quarter(nummer, innenErweitern);
		return c;
	}

	/**
	 * Viertelt das Rechteck. Das heißt es wird horizontal und vertikal bis zur eigenen Mitte
	 * halbiert und dann die gewählte <code>nummer</code> betrachtet.
	 * 
	 * @param nummer
	 *            Nummer des zu behaltenden Rechtecks. 0 = Nord-West, 1 = Nord-Ost, 2 =
	 *            Süd-West, 3 = Süd-Ost
	 * @return 		Das Viertel des ursprünglichen Rechtecks, welches anhand <code>nummer</code> angegeben wurde
	 */
	public Rectangle getQuarter(final int nummer) {
		final Rectangle c = this.clone();
		c.quarter(nummer);
		return c;
	}

	/**
	 * <p>Dies bewirkt im Grunde das Umgekehrte von <code>quarter()</code>: Soll
	 * bspw. das NW (<code>nummer=0</code>) Viertel behalten werden, wird dieses 
	 * als halbe Breite und halbe Höhe angesehen und entsprechend erweitert.</p>
	 * 
	 * @param nummer
	 *            Nummer des zu behaltenden Rechtecks. 0 = Nord-West, 1 = Nord-Ost, 2 =
	 *            Süd-West, 3 = Süd-Ost
	 * @param innenErweitern
	 *            Innen erweiterung in "tausendstel", deren die Viertel-Geometrien
	 *            überlappen sollten und damit quasi auch nach Innen geöffnet werden.
	 *            Muss &gt;= 0 sein.
	 * @return 		Das invertierte Viertel des ursprünglichen Rechtecks, welches anhand <code>nummer</code> angegeben wurde
	 */
	public Rectangle getQuarterInvers(final int nummer, final int innenErweitern) {
		final Rectangle c = this.clone();
		c.quarterInvers(nummer, innenErweitern);
		return c;
	}

	/**
	 * Halbiert das Rechteck.
	 * 
	 * @param nummer
	 *            Nummer des zu behaltenden Rechtecks. 0 = Ost bzw. Nord,
	 *            1 = West bzw. Süd
	 * @param horizontal
	 *            Wenn horizontal == true, wird das Rechteck horizontal geteilt,
	 *            sonst vertikal
	 * @return Das halbierte Rechteck
	 */
	public Rectangle getHalf(final int nummer, final boolean horizontal) {
		final Rectangle c = this.clone();
		c.halve(nummer, horizontal);
		return c;
	}

	/**
	 * Erweitert das Rechteck so, dass dieses das übergebene Rechteck enthält.
	 * @param rechteck	Das hinzuzufügende Rechteck
	 */
	public void extend(final Rectangle rechteck) {
		// The lower-left and upper-right corners bound the whole rectangle, so extending by those
		// two is enough.
		this.extend(rechteck.xMin, rechteck.yMin);
		this.extend(rechteck.xMax, rechteck.yMax);
	}

	/**
	 * Erweitert das Rechteck so, dass dieses den übergebenen Punkt enthält.
	 * @param p	Die Koordinate, welche in das Rechteck hineingefügt werden soll.
	 */
	public void extend(final Point p) {
		this.extend(p.x, p.y);
	}

	/**
	 * Erweitert das Rechteck so, dass dieses die übergebene Geometrie enthält.
	 * @param g Die einzuverleibende Geometrie
	 */
	public void extend(final Geometry2D g) {
		// Rectangles and points use their direct overloads; any other geometry contributes its
		// envelope.
		if (g instanceof Rectangle) {
			this.extend((Rectangle) g);
		} else if (g instanceof Point) {
			this.extend((Point) g);
		} else {
			this.extend(g.getEnvelope());
		}
	}

	/**
	 * Erweitert das Rechteck so, dass dieses den übergebenen Punkt auf seinem Rand oder in seinem Inneren enthält.
	 * @param p	Die Koordinate, welche in das Rechteck hineingefügt werden soll.
	 */
	public void extend(final Coordinate2D p) {
		this.extend(p.getX(), p.getY());
	}

	/**
	 * Erweitert das Rechteck so, dass dieses den übergebenen Punkt auf seinem Rand oder in seinem Inneren enthält.
	 * @param x	Die x-Koordinate, welche in das Rechteck hineingefügt werden soll
	 * @param y	Die y-Koordinate, welche in das Rechteck hineingefügt werden soll
	 */
	@Deprecated
	public void extend(final int x, final int y) {
		if (x < this.xMin) {
			this.xMin = x;
		}
		if (x > this.xMax) {
			this.xMax = x;
		}
		if (y < this.yMin) {
			this.yMin = y;
		}
		if (y > this.yMax) {
			this.yMax = y;
		}
	}

	/**
	 * Erweitert das Rechteck so, dass dieses den übergebenen Punkt auf seinem Rand oder in seinem Inneren enthält.
	 * @param x	Die x-Koordinate, welche in das Rechteck hineingefügt werden soll
	 * @param y	Die y-Koordinate, welche in das Rechteck hineingefügt werden soll
	 */
	public void extend(final double x, final double y) {
		if (x < this.xMin) {
			this.xMin = x;
		}
		if (x > this.xMax) {
			this.xMax = x;
		}
		if (y < this.yMin) {
			this.yMin = y;
		}
		if (y > this.yMax) {
			this.yMax = y;
		}
	}

	/**
	 * Gibt die Eckpunkte des Rechtecks zurück. Die Reihenfolge ist
	 * süd-west, süd-ost, nord-ost, nord-west.
	 * 
	 * @return Die Eckpunkte.
	 */
	public Point[] getEckpunkte() {
		final Point[] e = new Point[4];
		// The order SW, SE, NE, NW runs counter-clockwise when y grows to the north. getPolygon
		// passes the corners in this order.
		e[0] = new Point(this.xMin, this.yMin);
		e[1] = new Point(this.xMax, this.yMin);
		e[2] = new Point(this.xMax, this.yMax);
		e[3] = new Point(this.xMin, this.yMax);

		return e;
	}

	/**
	 * Gibt das Rechteck als Polygon zurück
	 * @return Das das Rechteck repräsentierende Polygon
	 */
	public Polygon getPolygon() {
		return new Polygon(Arrays.asList(this.getEckpunkte()));
	}

	/**
	 * Diese Methode berechnet die kürzeste Entfernung unabhängig von der Einheit,
	 * in der sich die Koordinaten bewegen. Wenn die Distanz 0 ist, berühren oder
	 * überschneiden sich die zwei Geometrien.
	 * 
	 * @param 	geometrie Die zweite Geometrie, zu welcher die Entfernung berechnet werden soll
	 * @return Eine positive Double, mit der Distanz der zwei Geometrien (bzw. 0 wenn diese "intersecten")
	 */
	@Override
	public double getDistanceTo(final Geometry geometrie) {
		if (geometrie instanceof Geometry2D) {
			// The other geometry is asked with this as a Rectangle, so it picks its Rectangle
			// overload. For another Rectangle that ends in the coordinate-based distance below.
			// Non-2D geometries throw.
			return ((Geometry2D) geometrie).getDistanceTo(this);
		}
		throw new IllegalArgumentException("Nur Geometrie2D ünterstützt. - Nicht " + geometrie.getClass());
	}

	/**
	 * Prüft ob zwischen diesem Rechteck und der übergebenen Geometrie eine Überschneidung vorliegt.
	 * 
	 * @param 	geometrie Die andere Geometrie, zu der geprüft werden soll
	 * @return	<code>true</code>, wenn sich dieses Rechteck und die andere Geometrie überschneiden.
	 */
	@Override
	public boolean intersects(final Geometry geometrie) {
		if (geometrie instanceof Geometry2D) {
			return ((Geometry2D) geometrie).intersects(this);
		}
		throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");
	}

	@Override
	public Intersection getIntersection(final Geometry geometrie) {
		if (geometrie instanceof Geometry2D) {
			// The other geometry evaluates the relation with itself as A, so the result is
			// inverted to put this rectangle back in role A.
			return Intersection.getInverse(((Geometry2D) geometrie).getIntersection(this));
		}
		throw new IllegalArgumentException("Nur Geometrie2D ünterstützt");

	}

	@Override
	public boolean equalsCoordinates(final Geometry2D geometrie) {
		// Only another Rectangle can match, and all four bounds must be exactly equal.
		if (!(geometrie instanceof Rectangle)) {
			return false;
		}
		final Rectangle that = (Rectangle) geometrie;

		if ((this.xMax == that.xMax) && (this.yMax == that.yMax) && (this.xMin == that.xMin) && (this.yMin == that.yMin)) {
			return true;
		}
		return false;
	}

	@Override
	public double getDistanceTo(final Point p) {
		return this.getDistanceTo(p.getX(), p.getY());
	}

	@Override
	public double getDistanceTo(final LineString geometrie) {
		return geometrie.getDistanceTo(this);
	}

	@Override
	public double getDistanceTo(final Polygon geometrie) {
		return geometrie.getDistanceTo(this);
	}

	@Override
	public double getDistanceTo(final CompositeGeometry2D<?> geometrie) {
		return geometrie.getDistanceTo(this);
	}

	@Override
	public double getDistanceTo(final Rectangle geometrie) {
		return this.getDistanceTo(geometrie.xMin, geometrie.yMin, geometrie.xMax, geometrie.yMax);
	}

	@Deprecated
	public double getDistanceTo(final int xp, final int yp) {
		return this.getDistanceTo((double) xp, (double) yp);
	}

	/**
	 * Diese Methode berechnet die kürzeste Entfernung unabhängig von der Einheit,
	 * in der sich die Koordinaten bewegen. Wenn die Distanz 0 ist, liegt
	 * der Punkt im Rechteck oder auf seinem Rand.
	 * 
	 * @return Eine positive Double, mit der Distanz des Punktes von diesem Rechteck (bzw. 0 wenn sie überschneiden)
	 */
	public double getDistanceTo(final double xp, final double yp) {
		// The intervals are closed, so a point on the border has distance 0.
		final boolean inX = (this.xMin <= xp) && (this.xMax >= xp);
		final boolean inY = (this.yMin <= yp) && (this.yMax >= yp);
		if (inX && inY) {
			return 0.0;
		}

		final boolean unterXMin = xp < this.xMin;
		final boolean unterYMin = yp < this.yMin;
		final boolean überXMax = xp > this.xMax;
		final boolean überYMax = yp > this.yMax;

		// Inside the y range only the x gap counts. Example: for x [0,2] and point (5,1) with y
		// inside, the result is 3.
		if (inY) {
			if (unterXMin) {
				return this.xMin - xp;
			}
			assert (überXMax);
			return xp - this.xMax;
		}
		if (inX) {
			if (unterYMin) {
				return this.yMin - yp;
			}
			assert (überYMax);
			return yp - this.yMax;
		}

		// Outside both ranges, the nearest corner is the one on the point's side on each axis.
		// Example: for x [0,2], y [0,2] and point (5,6), the corner is (2,2).
		final double cx = unterXMin ? this.xMin : this.xMax; // X-Wert aus Rechteck
		final double cy = unterYMin ? this.yMin : this.yMax; // Y-Wert aus Rechteck
		return GeometrieRechner.berechneEntfernungZwischenZweiPunkten(xp, yp, cx, cy);
	}

	/**
	 * Diese Methode berechnet die kürzeste Entfernung unabhängig von der Einheit,
	 * in der sich die Koordinaten bewegen. Wenn die Distanz 0 ist, überschneiden
	 * sich die Rechtecke.
	 * 
	 * @param otherXMin X-Wert des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * @param otherYMin Y-Wert des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * @param otherXMax X-Wert diagonal des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * @param otherYMax Y-Wert diagonal des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * 
	 * @return Eine positive Double, mit der Distanz dieses Rechtecks zum anderen (bzw. 0 wenn sich die Rechtecke überschneiden)
	 */
	@Deprecated
	public double getDistanceTo(final int otherXMin, final int otherYMin, final int otherXMax, final int otherYMax) {
		return this.getDistanceTo((double) otherXMin, (double) otherYMin, (double) otherXMax, (double) otherYMax);
	}

	/**
	 * Diese Methode berechnet die kürzeste Entfernung unabhängig von der Einheit,
	 * in der sich die Koordinaten bewegen. Wenn die Distanz 0 ist, überschneiden
	 * sich die Rechtecke.
	 * 
	 * @param otherXMin X-Wert des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * @param otherYMin Y-Wert des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * @param otherXMax X-Wert diagonal des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * @param otherYMax Y-Wert diagonal des Rechtecks, zu dem die Entfernung berechnet werden soll
	 * 
	 * @return Eine positive Double, mit der Distanz dieses Rechtecks zum anderen (bzw. 0 wenn sich die Rechtecke überschneiden)
	 */
	public double getDistanceTo(final double otherXMin, final double otherYMin, final double otherXMax, final double otherYMax) {
		// Ranges overlap or touch when each minimum is at most the other maximum. Rectangles
		// sharing an edge therefore have distance 0.
		final boolean inX = (this.xMin <= otherXMax) && (this.xMax >= otherXMin);
		final boolean inY = (this.yMin <= otherYMax) && (this.yMax >= otherYMin);
		if (inX && inY) {
			return 0.0;
		}

		final boolean unterXMin = otherXMax < this.xMin;
		final boolean unterYMin = otherYMax < this.yMin;
		final boolean überXMax = otherXMin > this.xMax;
		final boolean überYMax = otherYMin > this.yMax;

		if (inY) {
			if (unterXMin) {
				// Gap on x only. Example: x [0,2] here and [5,7] there, with overlapping y, gives
				// 5 - 2 = 3.
				return this.xMin - otherXMax;
			}
			assert (überXMax);
			return otherXMin - this.xMax;
		}
		if (inX) {
			if (unterYMin) {
				return this.yMin - otherYMax;
			}
			assert (überYMax);
			return otherYMin - this.yMax;
		}

		double cx, cy;
		final double ox, oy;

		// With no overlap on either axis, the distance is measured between the facing corners of
		// the two rectangles.
		if (unterXMin) {
			cx = this.xMin;
			ox = otherXMax;
		} else {
			assert (überXMax);
			cx = this.xMax;
			ox = otherXMin;
		}

		if (unterYMin) {
			cy = this.yMin;
			oy = otherYMax;
		} else {
			assert (überYMax);
			cy = this.yMax;
			oy = otherYMin;
		}
		return GeometrieRechner.berechneEntfernungZwischenZweiPunkten(ox, oy, cx, cy);
	}

	@Override
	public boolean intersects(final Point p) {
		return this.intersects(p.getX(), p.getY());
	}

	@Override
	public boolean intersects(final Rectangle geometrie) {
		return this.intersects(geometrie.xMin, geometrie.yMin, geometrie.xMax, geometrie.yMax);
	}

	@Override
	public boolean intersects(final LineString geometrie) {
		return geometrie.intersects(this);
	}

	@Override
	public boolean intersects(final Polygon geometrie) {
		return geometrie.intersects(this);
	}

	@Override
	public boolean intersects(final CompositeGeometry2D<?> geometrie) {
		return geometrie.intersects(this);
	}

	@Deprecated
	public boolean intersects(final int otherXMin, final int otherYMin, final int otherXMax, final int otherYMax) {
		return this.intersects((double) otherXMin, (double) otherYMin, (double) otherXMax, (double) otherYMax);
	}

	/**
	 * Diese Methode sagt aus, ob sich zwei Rechtecke überschneiden.
	 * 
	 * @param otherXMin X-Wert des anderen Rechtecks
	 * @param otherYMin Y-Wert des anderen Rechtecks
	 * @param otherXMax X-Wert (diagonal) des anderen Rechtecks
	 * @param otherYMax Y-Wert (diagonal) des anderen Rechtecks
	 * 
	 * @return Wahrheitswert, ob sich die Rechtecke überschneiden
	 */
	public boolean intersects(final double otherXMin, final double otherYMin, final double otherXMax, final double otherYMax) {
		// The bounds are closed, so rectangles touching only along an edge or at a corner count as
		// intersecting.
		if ((this.xMin <= otherXMax) && (this.xMax >= otherXMin) && (this.yMin <= otherYMax) && (this.yMax >= otherYMin)) {
			return true;
		}
		return false;
	}

	/**
	 * Diese Methode sagt aus, ob sich der Punkt im Rechteck befindet.
	 * 
	 * @return Wahrheitswert, ob sich der Punkt innerhalb des Rechtecks befindet
	 */
	@Deprecated
	public boolean intersects(final int x, final int y) {
		if ((this.xMin <= x) && (this.xMax >= x) && (this.yMin <= y) && (this.yMax >= y)) {
			return true;
		}
		return false;
	}

	/**
	 * Diese Methode sagt aus, ob sich der Punkt im Rechteck befindet (Rand eingeschlossen).
	 * 
	 * @return Wahrheitswert, ob sich der Punkt innerhalb des Rechtecks befindet
	 */
	public boolean intersects(final double x, final double y) {
		if ((this.xMin <= x) && (this.xMax >= x) && (this.yMin <= y) && (this.yMax >= y)) {
			return true;
		}
		return false;
	}

	@Override
	public Intersection getIntersection(final Point p) {
		return this.getIntersection(p.getX(), p.getY());
	}

	@Override
	public Intersection getIntersection(final Rectangle geometrie) {
		return this.getIntersection(geometrie.xMin, geometrie.yMin, geometrie.xMax, geometrie.yMax);
	}

	@Override
	public Intersection getIntersection(final LineString geometrie) {
		return Intersection.getInverse(geometrie.getIntersection(this));
	}

	@Override
	public Intersection getIntersection(final Polygon geometrie) {
		return Intersection.getInverse(geometrie.getIntersection(this));
	}

	@Override
	public Intersection getIntersection(final CompositeGeometry2D<?> geometrie) {
		return Intersection.getInverse(geometrie.getIntersection(this));
	}

	@Deprecated
	public Intersection getIntersection(final int x, final int y) {
		return this.getIntersection((double) x, (double) y);
	}

	/**
	 * Gibt zurück, wie der Punkt zu diesem Rechteck liegt.
	 * 
	 * @return Die Art der Überschneidung von Rechteck und Punkt
	 */
	public Intersection getIntersection(final double x, final double y) {
		// A zero-size rectangle lying exactly on the point is EQUAL. This must precede the
		// containment test, which that case also passes. Border points count as inside.
		if (((this.getWidth() == 0) && (this.getHeight() == 0)) && ((this.xMin == x) && (this.yMin == y))) {
			return Intersection.EQUAL;
		}

		if ((this.xMin <= x) && (this.xMax >= x) && (this.yMin <= y) && (this.yMax >= y)) {
			return Intersection.B_FULLY_INSIDE_A;
		}

		return Intersection.NONE;
	}

	@Deprecated
	public Intersection getIntersection(final int otherXMin, final int otherYMin, final int otherXMax, final int otherYMax) {
		return this.getIntersection((double) otherXMin, (double) otherYMin, (double) otherXMax, (double) otherYMax);
	}

	public Intersection getIntersection(final double otherXMin, final double otherYMin, final double otherXMax, final double otherYMax) {
		// Identical bounds also pass both containment tests below, so equality is checked first.
		// Rectangles that only touch fall through to PARTLY.
		if ((this.xMin == otherXMin) && (this.xMax == otherXMax) && (this.yMin == otherYMin) && (this.yMax == otherYMax)) {
			return Intersection.EQUAL;
		}

		if ((this.xMin >= otherXMin) && (this.xMax <= otherXMax) && (this.yMin >= otherYMin) && (this.yMax <= otherYMax)) {
			return Intersection.A_FULLY_INSIDE_B;
		}

		if ((this.xMin <= otherXMin) && (this.xMax >= otherXMax) && (this.yMin <= otherYMin) && (this.yMax >= otherYMax)) {
			return Intersection.B_FULLY_INSIDE_A;
		}

		if ((this.xMin <= otherXMax) && (this.xMax >= otherXMin) && (this.yMin <= otherYMax) && (this.yMax >= otherYMin)) {
			return Intersection.PARTLY;
		}

		return Intersection.NONE;
	}

	/**
	 * Gibt die String-Repräsentation der Minimal- und Maximalpunkte des Rechtecks zurück.
	 * Format: "AABB( x:[X1 - X2], y:[Y1 - Y2])" mit X für xMin bzw. xMax und Y für yMin bzw. yMax.
	 * @return Die String-Repräsentation
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("AABB( x:[").append(this.xMin).append(" - ").append(this.xMax).append("], y:[").append(this.yMin).append(" - ").append(this.yMax)
				.append("])");
		return sb.toString();
	}

	/**
	 * Gibt den Hashcode zurück. Der Hashcode wird aus der Summe der maximalen und minimalen X- und Y-Werte
	 * (<code>xMax + xMin + yMax + yMin</code>) gebildet, die in ihren float-Bit-Wert
	 * konvertiert wird.
	 */
	@Override
	public int hashCode() {
		// Depends only on the four bounds, so equal rectangles hash alike. Different rectangles
		// with the same sum collide: x [0,2], y [0,0] and x [0,1], y [0,1] both sum to 2. The cast
		// to float can also merge sums that lie close together.
		return Float.floatToIntBits((float) (this.xMax + this.xMin + this.yMax + this.yMin) + 0.0f);
	}

	/**
	 * Überprüft, ob die Punkte der Rechtecke übereinstimmen.
	 * @param obj Das 2. Objekt, mit welchem die Gleichheit der PunktParameter überprüft werden soll
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Rectangle)) {
			return false;
		}
		final Rectangle o = (Rectangle) obj;
		if ((o.xMax == this.xMax) && (o.xMin == this.xMin) && (o.yMax == this.yMax) && (o.yMin == this.yMin)) {
			return true;
		}
		return false;
	}

	@Override
	public Rectangle getEnvelope() {
		// Returns this instance, not a copy, so changing the envelope changes this rectangle.
		return this;
	}

	/**
	 * @return the xMax
	 */
	public double getXMax() {
		return this.xMax;
	}

	/**
	 * @return the xMin
	 */
	public double getXMin() {
		return this.xMin;
	}

	/**
	 * @return the yMax
	 */
	public double getYMax() {
		return this.yMax;
	}

	/**
	 * @return the yMin
	 */
	public double getYMin() {
		return this.yMin;
	}

	/**
	 * Gibt die Breite des Rechtecks zurück.
	 * 
	 * @return Das Maß der Breite (x)
	 */
	public double getWidth() {
		return this.xMax - this.xMin;
	}

	/**
	 * Gibt die Höhe des Rechtecks zurück.
	 * 
	 * @return Das Maß der Höhe (y)
	 */
	public double getHeight() {
		return this.yMax - this.yMin;
	}

	/**
	 * Ermittelt den X-Wert des Mittelpunktes mittels Durchschnitt der Min/Max-Werte
	 * <i>[(xMax + xMin) / 2]</i>
	 * 
	 * @return X-Wert des Mittelpunktes
	 */
	public double getXCenter() {
		return (this.xMax + this.xMin) / 2.0;
	}

	/**
	 * Ermittelt den Y-Wert des Mittelpunktes mittels Durchschnitt der Min/Max-Werte
	 * <i>[(yMax + yMin) / 2]</i>
	 * 
	 * @return Y-Wert des Mittelpunktes
	 */
	public double getYCenter() {
		return (this.yMax + this.yMin) / 2.0;
	}

	@Override
	public Point getCenterPoint() {
		return new Point(this.getXCenter(), this.getYCenter());
	}

}
