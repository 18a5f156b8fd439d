/*
 * Wraps a JXFontChooser in an InputDialog so the user can pick a font, using a localized title
 * when none is given. The chooser fills the first row of a one-column MigLayout, with the dialog's
 * button row below it. getSelectedFont reads the choice straight from the chooser, and applyAction
 * returns true without any checks.
 */
package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Component;
import java.awt.Font;

import lang.common.MessagesCommons;

import net.miginfocom.swing.MigLayout;

public class JXFontChooserDialog extends InputDialog {
	private static final long serialVersionUID = 1L;

	private final JXFontChooser fontChooser;

	public static void main(String[] args) {
		// Shows the dialog with no owner, no fonts and the default localized title.
		new JXFontChooserDialog(null, null, null, null).setVisible(true);
	}

	public JXFontChooserDialog(Component owner, LocalizedString title, Font initialFont, Font defaultFont) {
		super(owner, (title != null) ? title : MessagesCommons.getInstance().getLocalizedString("dlg.jxFontChooser.title"), false);
		MessagesCommons.getInstance();
		fontChooser = new JXFontChooser(initialFont, defaultFont);

        // The second row, which holds the buttons, is set not to grow.
        setLayout(new MigLayout("wrap 1, fill", "", "[][grow 0]"));
		add(fontChooser, "grow");

		add(buildDialogButtonsComponent(true, true, false), "grow, span");
	}

	public Font getSelectedFont() {
		return fontChooser.getSelectedFont();
	}

	@Override
	protected boolean applyAction() {
		return true;
	}
}
