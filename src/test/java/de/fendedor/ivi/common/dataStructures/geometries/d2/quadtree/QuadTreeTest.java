/*
 * Fills a quad tree over a 100 by 100 rectangle with a 10 by 10 grid of points and checks
 * nearest-neighbour search, an area query and a full visit.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2.quadtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fendedor.ivi.common.dataStructures.geometries.StructureObjectVisitor;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Point;
import de.fendedor.ivi.common.dataStructures.geometries.d2.Rectangle;
import de.fendedor.ivi.common.general.ObjektReferenz;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class QuadTreeTest {

	private static QuadTreeNormal<Point> createTree() {
		QuadTreeNormal<Point> tree = new QuadTreeNormal<>(new Rectangle(0., 0., 100., 100.), 3);
		// x and y each take 5, 15, up to 95, so the tree holds 100 points, one in the middle of
		// each 10 by 10 cell.
		for (int x = 5; x < 100; x += 10) {
			for (int y = 5; y < 100; y += 10) {
				tree.add(new Point(x, y));
			}
		}
		return tree;
	}

	@Test
	void findsTheNearestPointAndItsDistance() {
		QuadTreeNormal<Point> tree = createTree();
		ObjektReferenz<Double> distance = new ObjektReferenz<>();

		// (77, 21) is 2 and 4 away from (75, 25), so the distance is sqrt(4 + 16) = sqrt(20), and
		// the call writes it into the holder.
		assertEquals(new Point(75, 25), tree.getNearestObject(new Point(77, 21), distance));
		assertEquals(Math.sqrt(20), distance.getReferenz(), 1e-9);
	}

	@Test
	void findsThePointsIntersectingAnArea() {
		QuadTreeNormal<Point> tree = createTree();

		Set<Point> found = new HashSet<>(tree.getObjectsIntersectingGeometry(new Rectangle(40., 60., 60., 80.)));
		// The rectangle spans x 40 to 60 and y 60 to 80, which holds x 45 and 55 with y 65 and 75:
		// four points.
		assertEquals(Set.of(new Point(45, 65), new Point(55, 65), new Point(45, 75), new Point(55, 75)), found);
	}

	@Test
	void visitorWithoutAreaVisitsEveryPoint() {
		QuadTreeNormal<Point> tree = createTree();
		Set<Point> visited = new HashSet<>();
		// The visitor returns true for every point, and the test expects all 100 points to be
		// reached.
		tree.acceptVisitor((StructureObjectVisitor<Point>) p -> {
			visited.add(p);
			return true;
		});

		assertEquals(100, visited.size());
	}
}
