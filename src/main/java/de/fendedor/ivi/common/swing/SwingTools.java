package de.fendedor.ivi.common.swing;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Hilfsmethoden für Swing-Komponenten.
 */
public class SwingTools {

	/**
	 * @return die Komponente selbst, wenn sie ein Fenster ist, sonst ihr Fenster; <code>null</code> für <code>null</code>
	 *         oder eine Komponente ohne Fenster
	 */
	public static Window getWindowForComponent(Component c) {
		if (c == null) {
			return null;
		}
		if (c instanceof Window) {
			return (Window) c;
		}
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Zeichnet die Komponente in ihrer aktuellen Größe in ein ARGB-Bild. Die Komponente muss nicht angezeigt werden.
	 */
	public static BufferedImage paintComponent(Component c) {
		// BufferedImage rejects sizes below 1, so the component needs a size.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}
}
