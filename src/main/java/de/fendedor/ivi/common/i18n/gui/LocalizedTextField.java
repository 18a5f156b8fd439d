/*
 * A text field whose content and tooltip can each be bound to a LocalizedString and refreshed in
 * localeChanged. Passing a plain String to setText or setToolTipText breaks the matching binding.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.JTextField;

/**
 * 
 * a {@link JTextField} together with a {@link LocalizedString}
 *
 */
@SuppressWarnings("all")
public class LocalizedTextField extends JTextField implements LocaleChangedListener {
	
	private static final long serialVersionUID = 1L;
	
	// will be set to null if text was set by setText(String text)
	private LocalizedString localizedText;
	
	// will be set to null if text was set by setToolTipText(String text)
	private LocalizedString localizedToolTip;
	
	public LocalizedTextField(LocalizedString text) {
		super(text == null ? null : text.toString());
		// init runs after super, so a setText made during super construction cannot clear the
		// binding.
		init(text);
	}
	
	public LocalizedTextField(LocalizedString text, int columns) {
		super(text == null ? null : text.toString(), columns);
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
			// Text the user types changes the document without passing through setText, so while a
			// LocalizedString is bound, a locale change replaces what was typed.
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
		// super.setText is used so the overridden setText(String) does not null the binding that
		// init just stored.
		super.setText(text == null ? null : text.toString());
	}
	
	public void setToolTipText(LocalizedString tip) {
		initToolTip(tip);
		super.setToolTipText(tip == null ? null : tip.toString());
	}
}
