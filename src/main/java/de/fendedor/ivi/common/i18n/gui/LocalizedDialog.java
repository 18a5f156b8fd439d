/*
 * A JDialog whose title follows a LocalizedString. The dialog registers itself as the string's
 * listener; on a locale change it sets the new title and packs later on the event thread. The
 * parent window is found from the owner component through SwingTools, and the owner's graphics
 * configuration is used when an owner is given.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.swing.SwingTools;

import java.awt.Component;
import java.awt.Dialog;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Dialog mit Unterstützung für Mehrsprachigkeit
 *
 *
 */
public class LocalizedDialog extends JDialog implements LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Read by localeChanged; it stays null if the dialog was built with a null title.
	 */
	private LocalizedString localizedTitel;

	public LocalizedDialog(Component owner, LocalizedString title, Dialog.ModalityType modality) {
		super(SwingTools.getWindowForComponent(owner),
			title == null ? null : title.toString(),
			modality,
			owner == null ? null : owner.getGraphicsConfiguration());
		init(title);
	}

	private void init(LocalizedString title) {
		if (title == null) {
			return;
		}
		this.localizedTitel = title;
		this.localizedTitel.registerListener(this);
	}

	@Override
	public void localeChanged(Locale locale) {
		if (this.localizedTitel != null) {
			LocalizedDialog.super.setTitle(this.localizedTitel.toString());
		}

		// due to the fact that the new title could possibly be shorter than
		// the original one, packing is necessary

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				LocalizedDialog.this.pack();
			}
		});
	}

	@Override
	public void setTitle(String title) {
		// A plain title is wrapped in a SimpleLocalizedString that is not registered as a
		// listener, so getLocalizedTitel still returns a value but locale changes only repeat this
		// text.
		this.localizedTitel = new SimpleLocalizedString(title);
		super.setTitle(title);
	}

	public void setTitle(LocalizedString title) {
		// The title must not be null: init skips a null, but title.toString() then throws a
		// NullPointerException.
		init(title);
		super.setTitle(title.toString());
	}

	public LocalizedString getLocalizedTitel() {
		return localizedTitel;
	}
}
