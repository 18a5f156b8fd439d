/*
 * A titled border whose title follows a LocalizedString. Each constructor and
 * setTitle(LocalizedString) stores the string and registers the border, localeChanged writes its
 * current text through super.setTitle, and setTitle(String) drops the binding.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * 
 * a {@link TitledBorder} together with a {@link LocalizedString}
 *
 */
@SuppressWarnings("all")
public class LocalizedTitledBorder extends TitledBorder implements LocaleChangedListener {
	
	private static final long serialVersionUID = 1L;
	
	private LocalizedString localizedTitel;
	
	public LocalizedTitledBorder(Border border, LocalizedString title,
			int titleJustification, int titlePosition, Font titleFont,
			Color titleColor) {
		// Each constructor dereferences title with no null check, so title must not be null here
		// or in setTitle(LocalizedString).
		super(border, title.toString(), titleJustification, titlePosition, titleFont, titleColor);
		init(title);
	}

	public LocalizedTitledBorder(Border border, LocalizedString title,
			int titleJustification, int titlePosition, Font titleFont) {
		super(border, title.toString(), titleJustification, titlePosition, titleFont);
		init(title);
	}

	public LocalizedTitledBorder(Border border, LocalizedString title,
			int titleJustification, int titlePosition) {
		super(border, title.toString(), titleJustification, titlePosition);
		init(title);
	}

	public LocalizedTitledBorder(Border border, LocalizedString title) {
		super(border, title.toString());
		init(title);
	}

	public LocalizedTitledBorder(LocalizedString title) {
		super(title.toString());
		init(title);
	}
	
	private void init(LocalizedString title) {
		localizedTitel = title;
		localizedTitel.registerListener(this);
	}
	
	@Override
	public void localeChanged(Locale locale) {
		if(localizedTitel != null) {
			// super.setTitle is required, because this class's setTitle(String) would null
			// localizedTitel and stop further updates.
			super.setTitle(localizedTitel.toString());
		}
	}
	
	@Override
	public void setTitle(String title) {
		localizedTitel = null;
		super.setTitle(title);
	}
	
	public void setTitle(LocalizedString title) {
		init(title);
		// super.setTitle bypasses the String override, which would clear the string that init just
		// stored.
		super.setTitle(title.toString());
	}
}
