package de.fendedor.ivi.common.swing.layouts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * Zeilenumbruch, Zellbreiten und Ausrichtung der beiden Layouts.
 */
class LayoutsTest {

	private static JPanel panel(LayoutManager layout, int width, int[]... sizes) {
		JPanel panel = new JPanel(layout);
		for (int[] size : sizes) {
			JLabel child = new JLabel();
			child.setPreferredSize(new Dimension(size[0], size[1]));
			panel.add(child);
		}
		panel.setSize(width, 500);
		return panel;
	}

	@Test
	void gridRowFillSpreadsEqualCellsOverTheRow() {
		int[] cell = { 100, 20 };
		JPanel panel = panel(new GridRowFillLayout(), 220, cell, cell, cell, cell, cell);
		panel.doLayout();
		// Two columns of (220 - 5) / 2, three rows
		assertEquals(new Rectangle(0, 0, 107, 20), panel.getComponent(0).getBounds());
		assertEquals(new Rectangle(112, 0, 107, 20), panel.getComponent(1).getBounds());
		assertEquals(new Rectangle(0, 50, 107, 20), panel.getComponent(4).getBounds());
		assertEquals(new Dimension(100, 70), panel.getPreferredSize());

		// Right to left starts at the right edge
		panel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		panel.doLayout();
		assertEquals(new Rectangle(113, 0, 107, 20), panel.getComponent(0).getBounds());

		// One column fills the whole line
		panel = panel(new GridRowFillLayout(5, 1), 220, cell, cell);
		panel.doLayout();
		assertEquals(new Rectangle(0, 25, 220, 20), panel.getComponent(1).getBounds());
	}

	@Test
	void lineFlowWrapsAndAlignsWithinTheLine() {
		JPanel panel = panel(new LineFlowLayout(), 100, new int[] { 40, 10 }, new int[] { 30, 30 },
				new int[] { 55, 20 });
		panel.doLayout();
		// 40 + 5 + 30 fit, 55 more do not; the small child is centered in the 30 high line
		assertEquals(new Rectangle(0, 10, 40, 10), panel.getComponent(0).getBounds());
		assertEquals(new Rectangle(45, 0, 30, 30), panel.getComponent(1).getBounds());
		assertEquals(new Rectangle(0, 35, 55, 20), panel.getComponent(2).getBounds());
		assertEquals(new Dimension(100, 55), panel.getPreferredSize());

		panel.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		panel.doLayout();
		assertEquals(new Rectangle(60, 10, 40, 10), panel.getComponent(0).getBounds());

		// Filling stretches every child to the line height; reaching the width exactly wraps
		panel = panel(new LineFlowLayout(5, 5, LineFlowLayout.VerticalAlign.FILL), 100, new int[] { 40, 10 },
				new int[] { 30, 30 }, new int[] { 20, 5 });
		panel.doLayout();
		assertEquals(new Rectangle(0, 0, 40, 30), panel.getComponent(0).getBounds());
		assertEquals(new Rectangle(0, 35, 20, 5), panel.getComponent(2).getBounds());
	}
}
