/*
 * Keeps a radio-button menu item's label and tooltip in step with two LocalizedString values. The
 * setters that take a LocalizedString store it, register the item as its listener and show its
 * current text, and localeChanged later re-reads each stored string. Passing a plain String to an
 * overridden setter drops the matching stored string, so later locale changes leave that text
 * alone.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;

/**
 * 
 * a {@link JRadioButtonMenuItem} together with a {@link LocalizedString}
 *
 */
@SuppressWarnings("all")
public class LocalizedRadioButtonMenuItem extends JRadioButtonMenuItem implements LocaleChangedListener {

	private static final long serialVersionUID = 1L;

	// will be set to null if text was set by setText(String text)
	private LocalizedString localizedText;
	
	// will be set to null if text was set by setToolTipText(String text)
	private LocalizedString localizedToolTip;
	
	public LocalizedRadioButtonMenuItem() {
		super();
	}

	public LocalizedRadioButtonMenuItem(Action a) {
		super(a);
	}

	public LocalizedRadioButtonMenuItem(Icon icon) {
		super(icon);
	}

	public LocalizedRadioButtonMenuItem(LocalizedString text, Icon icon) {
		super(text == null ? null : text.toString(), icon);
		// init runs after the super constructor, so any plain setText made while the super
		// constructor runs cannot clear the stored string.
		init(text);
	}

	public LocalizedRadioButtonMenuItem(LocalizedString text) {
		super(text == null ? null : text.toString());
		init(text);
	}

	private void init(LocalizedString text) {
		localizedText = text;
		if(localizedText != null) {
			localizedText.registerListener(this);
		}
	}
	
	private void initToolTip(LocalizedString tip) {
		localizedToolTip = tip;
		if(localizedToolTip != null) {
			localizedToolTip.registerListener(this);
		}
	}
	
	@Override
	public void localeChanged(Locale locale) {
		if(localizedText != null) {
			// Calls super directly, because this class's setText(String) would null the stored
			// string and end the localization.
			super.setText(localizedText.toString());
		}
		if(localizedToolTip != null) {
			super.setToolTipText(localizedToolTip.toString());
		}
	}
	
	@Override
	public void setText(String text) {
		localizedText = null;
		super.setText(text);
	}
	
	@Override
	public void setToolTipText(String text) {
		localizedToolTip = null;
		super.setToolTipText(text);
	}

	public void setText(LocalizedString text) {
		init(text);
		super.setText(text == null ? null : text.toString());
	}
	
	public void setToolTipText(LocalizedString tip) {
		initToolTip(tip);
		super.setToolTipText(tip == null ? null : tip.toString());
	}
}
