package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Dimension;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A localizable {@link JFrame}.
 * 
 */

public class LocalizedFrame extends JFrame implements LocaleChangedListener {

	/**
	 * Bump this when the serialized form of the frame changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the title was given as a plain string; locale changes then leave the title alone.
	 */
	private LocalizedString localizedTitel;

	/**
	 * @see JFrame#JFrame(String)
	 * @param title
	 *            the title <code>tl</code> to be displayed in the title bar
	 */
	public LocalizedFrame(LocalizedString title) {
		// The null check is inline because the call to super must come first; a null title gives a
		// frame with no title.
		super(title == null ? null : title.toString());
		init(title);
	}

	private void init(LocalizedString title) {
		// A frame built without a localized title registers no listener.
		if (title == null)
			return;
		localizedTitel = title;
		localizedTitel.registerListener(this);
	}

	/**
	 * Reacts to locale changes by updating the title and repacking the frame.
	 * 
	 * @see LocaleChangedListener#localeChanged(Locale)
	 * @param loc
	 *            the new {@link Locale}
	 */
	@Override
	public void localeChanged(Locale loc) {
		// Goes to super.setTitle because the override below would clear localizedTitel and stop
		// further updates.
		if (localizedTitel != null)
			super.setTitle(localizedTitel.toString());
		// Packing is queued to run after the current event, so the frame is sized to the new,
		// possibly longer or shorter, title.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				pack();
			}
		});
	}

	/**
	 * Removes the current {@link LocalizedString} instance and uses
	 * {@code Frame.setTitle(...)}.
	 * 
	 * @param title
	 *            the title <code>tl</code> to be displayed in the title bar
	 * @see JFrame#setTitle(String)
	 */
	@Override
	public void setTitle(String title) {
		// Clearing the field makes the plain title stick across later locale changes.
		localizedTitel = null;
		super.setTitle(title);
	}

	/**
	 * Sets a new {@link LocalizedString} instance, uses {@code setTitle(...)}.
	 * 
	 * @param title
	 *            the title <code>tl</code> to be displayed in the title bar
	 * @see JFrame#setTitle(String)
	 */
	public void setTitle(LocalizedString title) {
		init(title);
		super.setTitle(title.toString());
	}

	/**
	 * Limits the frame size to the size of the screen.
	 */
	@Override
	@Deprecated
	public void reshape(int x, int y, int width, int height) {
		// AWT's setBounds and setSize pass through reshape, so this clamps every resize. Only
		// width and height are capped, not x and y. For example, 2000x1200 on a 1920x1080 screen
		// becomes 1920x1080.
		Dimension d = getGraphicsConfiguration().getDevice()
				.getDefaultConfiguration().getBounds().getSize();
		if (width > d.width)
			width = d.width;
		if (height > d.height)
			height = d.height;
		super.reshape(x, y, width, height);
	}
}
