package de.fendedor.ivi.common.swing.dialog;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.swing.InputDialog;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Dieser Dialog zeigt dem Nutzer ein Bild an. Das Anzeigeformat wird dabei nicht verändert!
 */
public class ImageDialog extends InputDialog {

	/** the serial version UID */
	private static final long serialVersionUID = 1L;

	/**
	 * @see InputDialog#InputDialog(java.awt.Component, LocalizedString, boolean)
	 */
	public ImageDialog(final Component owner, final LocalizedString title, final Image image) throws HeadlessException {
		super(owner, title, false);

		setLayout(new MigLayout());

		// ImageIcon shows the image at its own size. "wrap" places the OK button on the next row.
		add(new JLabel(new ImageIcon(image)), "wrap");

		add(getOkButton(), "align center");
	}

	/**
	 * @see de.fendedor.ivi.common.swing.InputDialog#applyAction()
	 */
	@Override
	protected boolean applyAction() {
		// There is no input to check, so OK always succeeds.
		return true;
	}
}
