/*
 * Checks area, circumference, containment and distance for a polygon with a hole, the direction of
 * the intersection relation between a point and a rectangle, and measuring, cutting and crossing
 * tests on a polyline. Squares come from one helper, and each expected value follows from simple
 * coordinates.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.dataStructures.geometries.Geometry;
import de.fendedor.ivi.common.dataStructures.geometries.Intersection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeometryTest {

	private static List<Point> square(double min, double max) {
		// Corners run from (min, min) around to (min, max), so square(0, 10) is the outer ring and
		// square(4, 6) a 2 by 2 hole.
		return Arrays.asList(new Point(min, min), new Point(max, min), new Point(max, max), new Point(min, max));
	}

	@Test
	void polygonWithAHoleMeasuresAndLocatesPoints() {
		Polygon polygon = new Polygon(square(0, 10), Collections.singletonList(square(4, 6)));

		// Area is 100 minus the hole's 4, giving 96; the circumference counts the outer 40 plus
		// the hole's 8, giving 48.
		assertEquals(96, polygon.getArea(), 1e-9);
		assertEquals(48, polygon.getCircumference(), 1e-9);
		assertTrue(polygon.intersects(new Point(2, 2)));
		// (5, 5) sits in the hole, so it does not intersect, and its distance is 1 to the hole's
		// edge at x 4 or 6.
		assertEquals(Intersection.NONE, polygon.getIntersection(new Point(5, 5)));
		assertFalse(polygon.intersects(new Point(11, 5)));

		assertEquals(0, polygon.getDistanceTo(new Point(2, 2)), 1e-9);
		assertEquals(1, polygon.getDistanceTo(new Point(5, 5)), 1e-9);
		// (13, 14) lies 3 right of and 4 above the corner (10, 10), so the distance is sqrt(9 +
		// 16) = 5.
		assertEquals(5, polygon.getDistanceTo(new Point(13, 14)), 1e-9);

		Polygon inHole = new Polygon(square(4.5, 5.5));
		// The square from 4.5 to 5.5 lies inside the hole with a 0.5 gap on each side, and the
		// distance is the same from either side.
		assertEquals(Intersection.NONE, polygon.getIntersection(inHole));
		assertEquals(0.5, polygon.getDistanceTo(inHole), 1e-9);
		assertEquals(0.5, inHole.getDistanceTo(polygon), 1e-9);
	}

	@Test
	void pointAndRectangleTellContainmentFromEachSide() {
		Rectangle rectangle = new Rectangle(0., 0., 10., 10.);
		Point point = new Point(1, 2);

		assertEquals(Intersection.B_FULLY_INSIDE_A, rectangle.getIntersection(point));
		// The relation is named from the receiver's side, so swapping the two geometries swaps A
		// and B.
		assertEquals(Intersection.A_FULLY_INSIDE_B, point.getIntersection(rectangle));
		assertEquals(Intersection.B_FULLY_INSIDE_A, rectangle.getIntersection((Geometry) point));
	}

	@Test
	void pointsIntersectThroughTheGeneralInterface() {
		Point point = new Point(1, 2);

		assertEquals(Intersection.EQUAL, point.getIntersection((Geometry) new Point(1, 2)));
		assertEquals(Intersection.NONE, point.getIntersection((Geometry) new Point(2, 1)));
	}

	@Test
	void lineStringMeasuresAlongItsLengthAndFindsCrossings() {
		// After the flag come coordinate pairs: (0, 0), (10, 0), (10, 10), two legs of 10 each.
		LineString line = new LineString(false, 0, 0, 10, 0, 10, 10);

		assertEquals(20, line.getLineLength(), 1e-9);
		// Factor 0.75 is 15 along: 10 on the first leg plus 5 up the second, so (10, 5); factors
		// 0.25 to 0.75 cut from (5, 0) through the corner to (10, 5).
		assertEquals(new Point(10, 5), line.getPointAtFactor(0.75));
		assertEquals(new LineString(false, 5, 0, 10, 0, 10, 5), line.getSubLine(0.25, 0.75));
		// The nearest point to (4, 3) is (4, 0) on the first leg, 3 away.
		assertEquals(3, line.getDistanceTo(new Point(4, 3)), 1e-9);
		// (12, 3) projects onto the vertical leg, the second section, which the call reports as 1.
		assertEquals(1, line.getPerpendicularSection(new Point(12, 3), new Point(0, 0)));

		LineString crossing = new LineString(false, 5, -5, 5, 5);
		assertTrue(line.intersects(crossing));
		// The crossing meets the line at (5, 0), 5 of 20 along, so factor 0.25.
		assertEquals(Collections.singleton(0.25), line.getIntersectionFactors(crossing));
		LineString apart = new LineString(false, 0, 2, 8, 2);
		assertFalse(line.intersects(apart));
		// This segment ends at x 8 and never reaches the vertical leg, so the gap is the 2 down to
		// the first leg.
		assertEquals(2, line.getDistanceTo(apart), 1e-9);

		// two notches from above touch the line at x 3 and 7: the three pieces inside merge into one
		Polygon notched = new Polygon(Arrays.asList(new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(8, 10),
				new Point(7, 5), new Point(6, 10), new Point(4, 10), new Point(3, 5), new Point(2, 10), new Point(0, 10)));
		// The line runs from x -5 to 15 at y 5, 20 long, and the polygon covers x 0 to 10, so the
		// inside part runs from factor 0.25 to 0.75.
		assertEquals(Arrays.asList(new Tuple2<>(0.25, 0.75)), new LineString(false, -5, 5, 15, 5).getSubLinesInGeometry(notched));
	}
}
