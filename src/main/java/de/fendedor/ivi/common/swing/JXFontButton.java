package de.fendedor.ivi.common.swing;

import de.fendedor.ivi.common.general.i18n.LocaleHolder;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;

import javax.swing.JButton;

public class JXFontButton extends JButton {
	public static final int STATE_FONT_CHANGED = 666;

	private static final long serialVersionUID = 1L;
	private Font selectedFont;
	private Font defaultFont;


	/**
	 * Erzeugt einen FontButton ohne ausgewaehlte Schriftart
	 */
	public JXFontButton() {
		setSelectedFont(null);
	}


	/**
	 * Erzeugt einen FontButton mit gegebener Schriftart
	 * @param c Schriftart
	 */
	public JXFontButton(Font c) {
		setSelectedFont(c);
	}


	/**
	 * Erzeugt einen FontButton mit gegebener Schriftart und einer Action Listener
	 * @param c Schriftart
	 * @param title Titel des Dialogs
	 * @param defaultFont Die Fonteinstellung, welches ausgewaehlt werden kann
	 */
	public JXFontButton(Font c, final LocalizedString title, final Font defaultFont) {
		this.defaultFont = defaultFont;
		setSelectedFont(c);
		registerFontChooserDialogActionListener(title);
	}


	/**
	 * @param c aktuelle Schriftart
	 */
	public void setSelectedFont(Font c) {
		// Null is stored as is, so getSelectedFont returns null while the button shows the default
		// font.
		this.selectedFont = c;
		if(c == null) c = defaultFont;
		// With neither font, font and text stay as they were.
		if(c != null) {
			setFont(c);
			setText(c.getFontName(LocaleHolder.getInstance().getLocale()));
		}

		// STATE_FONT_CHANGED is a fixed marker and carries no font data.
		fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, STATE_FONT_CHANGED));
	}


	/**
	 * @return aktuelle Schriftart
	 */
	public Font getSelectedFont() {
		return selectedFont;
	}


	public Font getDefaultFont() {
		return defaultFont;
	}


	/**
	 * Registriert ein Aktion die bei jedem Klick auf den Button eine Fontauswahl oeffnet
	 * @param title Titel
	 */
	public void registerFontChooserDialogActionListener(final LocalizedString title) {
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the default given at construction, read at click time.
				openFontChooserDialog(title, defaultFont);
			}
		});
	}


	/**
	 * Eroeffnet einen Dialog in dem der Fontstil/Groesse gewaehlt werden kann
	 * @return true wenn ein Font ausgesucht wurde
	 */
	public boolean openFontChooserDialog(LocalizedString title, Font defaultFont) {
		JXFontChooserDialog ccDlg = new JXFontChooserDialog(this, title, selectedFont, defaultFont);
		ccDlg.setVisible(true);
		// Cancel keeps the current font and fires no item event.
		if(ccDlg.isOk()) {
			setSelectedFont(ccDlg.getSelectedFont());
			return true;
		}
		return false;
	}

}
