package de.fendedor.ivi.common.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Diese Komponente zoomt das Bild automatisch im Rahmen, den der ImageComponentAutoZoom vorgibt, ohne das Seitenverhältnis
 * zu verlieren. Je nach Seitenverhältnis der Komponente ist das Bild dann etwas kleiner, obwohl die Komponente druchaus
 * größer sein kann. Beim Ladevorgang von image muss "this" ein imageObserver gegeben werden. Damit ist
 * <i>ImageComponentAutoZoom</i> dann auch ein imageObserver und bei Übergabe von image wird diese Komponente über die
 * Fortschritte benachrichtigt. In dieser Methode wird dann die Dimension entsprechend angepasst.
 */
public class ImageComponentAutoZoom extends JComponent
{
	private static final long serialVersionUID = 1L;

	private Image image;
	/**
	 * Unbounded by default, so the image grows until it fills the limiting side of the component.
	 */
	private float maxZoom = Float.MAX_VALUE;
	private MediaTracker tracker = new MediaTracker(this);

	public ImageComponentAutoZoom()
	{
	}

	public ImageComponentAutoZoom(Image image)
	{
		setImage(image);
		update();
	}

	/**
	 * Setzt das Bild und stößt das Laden mit dieser Komponente als imageObserver an.
	 * @param image Bild
	 */
	public void setImage(Image image)
	{
		this.image = image;
		// Asking for the width starts loading with this component as observer, so imageUpdate is
		// called as image data arrives.
		if (image != null)
			image.getWidth(this);
		update();
	}

	/**
	 * Each loading notification recomputes the preferred size, since width and height may only
	 * become known later.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
	{
		boolean b = super.imageUpdate(img, infoflags, x, y, w, h);
		update();
		return b;
	}

	public void setMaxZoom(float maxZoom)
	{
		this.maxZoom = maxZoom;
	}

	public float getMaxZoom()
	{
		return maxZoom;
	}

	public Image getImage()
	{
		return image;
	}

	private void update()
	{
		if (image != null)
			setPreferredSize(new Dimension(Math.round(image.getWidth(this)), Math.round(image.getHeight(this))));
		else
			setPreferredSize(new Dimension(1, 1));

		invalidate();
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (image == null)
		{
			super.paintComponent(g);
			return;
		}

		Graphics2D g2 = (Graphics2D) g.create();
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		int newWidth = getWidth();
		int newHeight = getHeight();

		// A zero image size or component size makes painting throw instead of drawing.
		if (w != 0 && h != 0 && newWidth > 0 && newHeight > 0)
		{
			// Seitenverhältnisse von Bild und Komponente
			float faktor = (float) w / h;
			float faktorNew = (float) newWidth / newHeight;
			int x;
			int y;
			if (faktor == faktorNew)
			{
				w = Math.round(Math.min(newWidth, w * maxZoom));
				h = Math.round(Math.min(newHeight, h * maxZoom));
				x = (newWidth - w) / 2;
				y = (newHeight - h) / 2;
			}
			else
			{
				// an der begrenzenden Seite einpassen und zentrieren
				if (faktor > faktorNew)
				{
					w = Math.round(Math.min(newWidth, w * maxZoom));
					h = (int) (w / faktor);
				}
				else
				{
					h = Math.round(Math.min(newHeight, h * maxZoom));
					w = (int) (h * faktor);
				}
				x = (newWidth - w) / 2;
				y = (newHeight - h) / 2;
			}

			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(image, x, y, w, h, null);
			g2.dispose();
			return;
		}

		throw new IllegalArgumentException("Die Dimensionen des Bildes bzw. die gew\u00fcnschte Gr\u00f6\u00dfe sind ung\u00fcltig (<= 0).");
	}
}
