/*
 * Checks that VectorizerImageToPolygon traces the outline of one region of the given colour and
 * the hole inside it.
 */
package de.fendedor.ivi.common.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.imageprocessing.VectorizerImageToPolygon.PolygonFinder;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class VectorizerImageToPolygonTest {

	private static final int RED = 0xFFFF0000;

	@Test
	void tracesTheBorderAndTheHoleOfASquare() {
		// 4x4 red square at (1,1) with one black pixel at (2,2) inside it
		BufferedImage image = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
		for (int x = 1; x <= 4; x++) {
			for (int y = 1; y <= 4; y++) {
				image.setRGB(x, y, RED);
			}
		}
		image.setRGB(2, 2, 0xFF000000);

		VectorizerImageToPolygon vectorizer = new VectorizerImageToPolygon(image, RED);
		List<PolygonFinder> polygons = vectorizer.getPolygons();

		assertEquals(1, polygons.size());
		// The border runs along pixel corners, so the square covering pixels 1 to 4 gives vertices
		// at 1 and 5, starting at (1,1), going down the left side and closed by repeating the
		// start.
		assertEquals(Arrays.asList(new Position(1, 1), new Position(1, 5), new Position(5, 5), new Position(5, 1), new Position(1, 1)),
				polygons.get(0).getBorder());
		// The single black pixel at (2,2) becomes a hole with corners at 2 and 3, traced in the
		// same turning order.
		assertEquals(Collections.singletonList(Arrays.asList(new Position(2, 2), new Position(2, 3), new Position(3, 3), new Position(3, 2), new Position(2, 2))),
				polygons.get(0).getHoles());
		assertTrue(vectorizer.isFinished());
	}
}
