package de.fendedor.ivi.common.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Stellt ein Bild dar. Wird ein Zoom-Faktor ungleich 1 angegeben, so wird das Bild auf die jeweilige Größe skaliert.
 */
public class ImageComponent extends JComponent
{
	private static final long serialVersionUID = 1L;
	private Dimension dimension;

	private Image image;
	private float zoom;

	/**
	 * Erzeugt einen neuen <code>ImageComponent</code> mit der angegebenen Dimension. Die eigentliche Bitmap wird später
	 * mit {@link #setImage(Image)} gesetzt.
	 * @param dimension
	 */
	public ImageComponent(final Dimension dimension)
	{
		this.dimension = dimension;
		zoom = 1f;
	}

	/**
	 * Konstruktor, der direkt komplett mit einem Bild (Originalgröße) konstruiert wird.
	 * @param image	Bild
	 */
	public ImageComponent(final Image image)
	{
		this(image, 1f);
	}

	/**
	 * Konstruktor, der direkt komplett mit einem Bild (Zoom) konstruiert wird.
	 * @param image	Bild
	 * @param zoom	Zoom-Faktor
	 */
	public ImageComponent(final Image image, final float zoom)
	{
		this.image = image;
		this.zoom = zoom;
		update();
	}

	/**
	 * Setzt die Größe des erzeugten Bildes.
	 * @param dimension Größe
	 */
	public void setDimension(final Dimension dimension)
	{
		// This is only stored. The preferred size changes at the next update, and setting an image
		// replaces it with the image-based size.
		this.dimension = dimension;
	}

	/**
	 * Setzt den Zoom-Faktor.
	 * @param zoom Zoom-Faktor.
	 */
	public void setZoom(final float zoom)
	{
		this.zoom = zoom;
		update();
	}

	/**
	 * Gibt den Zoom-Faktor zurück.
	 * @return Zoom-Faktor
	 */
	public float getZoom()
	{
		return zoom;
	}

	/**
	 * Setzt die aktuelle Bitmap.
	 * @param image Bitmap
	 */
	public void setImage(final Image image)
	{
		this.image = image;
		update();
	}

	/**
	 * Gibt die aktuelle Bitmap zurück.
	 * @return Bitmap
	 */
	public Image getImage()
	{
		return image;
	}

	private void update()
	{
		// The preferred size is the image size times zoom, rounded, so 200×100 at zoom 1.5 gives
		// 300×150. Without an image the stored dimension is used.
		if (image != null)
			dimension = new Dimension(Math.round(image.getWidth(this) * zoom), Math.round(image.getHeight(this) * zoom));

		setPreferredSize(dimension);
		repaint();
	}

	/**
	 * An image that the toolkit is still loading reports its size only later, so the notification
	 * that brings width or height recomputes the preferred size and lays the component out again.
	 * The others, such as each frame of an animation, only repaint.
	 */
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h)
	{
		boolean b = super.imageUpdate(img, infoflags, x, y, w, h);
		if ((infoflags & (WIDTH | HEIGHT)) != 0)
		{
			update();
			revalidate();
		}
		return b;
	}

	/*
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		// Draws at the same scaled size that update computed, anchored at the top-left corner.
		if (image != null)
			g.drawImage(image, 0, 0, Math.round(image.getWidth(this) * zoom), Math.round(image.getHeight(this) * zoom), this);
	}
}
