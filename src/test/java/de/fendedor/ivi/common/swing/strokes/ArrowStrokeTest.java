package de.fendedor.ivi.common.swing.strokes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Lage der Pfeile, die die Striche entlang einer Linie erzeugen.
 */
class ArrowStrokeTest {

	/** The tips: the second point of every three-point arrow head. */
	private static List<Float> tipsX(Shape shape) {
		List<float[]> points = new ArrayList<>();
		List<Float> tips = new ArrayList<>();
		float[] c = new float[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			if (it.currentSegment(c) == PathIterator.SEG_MOVETO)
				points.clear();
			points.add(new float[] { c[0], c[1] });
			if (points.size() == 3)
				tips.add(points.get(1)[0]);
		}
		return tips;
	}

	@Test
	void arrowsRepeatAlongTheLineAtTheirOffset() {
		ArrowStroke stroke = new ArrowStroke(new BasicStroke(1), 3, 6, 20, 0);
		Line2D line = new Line2D.Float(0, 0, 100, 0);
		// Each arrow takes 6, each gap 20
		assertEquals(List.of(6f, 32f, 58f, 84f), tipsX(stroke.createArrowShape(line, null)));
		// Only arrows within the bounds are made
		assertEquals(List.of(32f, 58f), tipsX(stroke.createArrowShape(line, new Rectangle(30, -5, 30, 10))));

		stroke.setInvers(true);
		assertEquals(List.of(0f, 26f, 52f, 78f), tipsX(stroke.createArrowShape(line, null)));

		// A line shorter than one arrow gets one only on request
		Line2D shortLine = new Line2D.Float(0, 0, 4, 0);
		stroke.setInvers(false);
		assertEquals(List.of(), tipsX(stroke.createArrowShape(shortLine, null)));
		stroke.setDrawMinimalOneArrow(true);
		assertEquals(List.of(6f), tipsX(stroke.createArrowShape(shortLine, null)));

		assertThrows(IllegalArgumentException.class, () -> stroke.initLenghts(0, 6, 20, 0));
	}
}
