package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * diverse Hilfsmethoden, um z.B. Ausgaben von Bildern od. Symbolen auf dem Bildschirm auszugeben
 **/
public class GUIDebug
{
	/**
	 * Gibt das Symbol <code>icon</code> in einem Dialog zu <code>owner</code> auf dem Bildschirm aus
	 **/
	public static void showIcon(Icon icon, String title, Window owner)
	{
		JDialog dialog = new CenteredDialog(owner, new SimpleLocalizedString(title));
		// A null icon shows a text placeholder instead of failing.
		if (icon == null)
			dialog.add(new JLabel("Das Bild ist null!"));
		else
			dialog.add(new JLabel(icon));
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Gibt das Bild <code>image</code> in einem Dialog zu <code>owner</code> auf dem Bildschirm aus
	 **/
	public static void showImage(Image image, String title, Window owner)
	{
		// getWidth and getHeight return -1 while the image is still loading, and BufferedImage
		// rejects sizes below 1. Pass an image that is fully loaded.
		Image buffer = new BufferedImage(image.getWidth(owner), image.getHeight(owner), BufferedImage.TYPE_INT_ARGB);
		Graphics g = buffer.getGraphics();
		g.drawImage(image, 0, 0, owner);
		g.dispose();
		showIcon(new ImageIcon(buffer), title, owner);
	}
}
