/*
 * Frame that moves to the screen centre on its first show only, by way of a flag set in
 * setVisible.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.i18n.gui.LocalizedFrame;

import java.awt.HeadlessException;

/**
 * Frame, der sich beim ersten Anzeigen im Bildschirm zentriert.
 */
public class CenteredFrame extends LocalizedFrame {
	private static final long serialVersionUID = 1L;

	private boolean centered;

	public CenteredFrame(LocalizedString title) throws HeadlessException {
		super(title);
	}

	@Override
	public void setVisible(boolean visible) {
		// Only the first show centres the frame, so a position the user chose survives hiding and
		// showing again.
		if (visible && !centered) {
			setLocationRelativeTo(null);
			centered = true;
		}
		super.setVisible(visible);
	}
}
