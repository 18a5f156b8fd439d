/*
 * A JButton whose text and tooltip can follow LocalizedString objects. The button registers itself
 * as a listener on them, and localeChanged re-reads their toString and passes the result to the
 * JButton setters. The plain String setters drop that link, so later locale changes leave such
 * text alone.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Button mit Mehrsprachigkeit
 *
 *
 */
public class LocalizedButton extends JButton implements LocaleChangedListener {
	private static final long serialVersionUID = 1L;

	private LocalizedString localizedText;

	private LocalizedString localizedToolTip;

	public LocalizedButton(Icon icon) {
		super(icon);
	}

	public LocalizedButton(LocalizedString text, Icon icon) {
		super(text == null ? null : text.toString(), icon);
		init(text);
	}

	public LocalizedButton(LocalizedString text) {
		super(text == null ? null : text.toString());
		init(text);
	}

	private void init(LocalizedString text) {
		this.localizedText = text;
		if (localizedText != null) {
			this.localizedText.registerListener(this);
		}
	}

	private void initToolTip(LocalizedString toolTip) {
		this.localizedToolTip = toolTip;
		if (localizedToolTip != null) {
			this.localizedToolTip.registerListener(this);
		}
	}

	@Override
	public void localeChanged(Locale locale) {
		if (localizedText != null) {
			// Going through super avoids the overridden setText, which would set localizedText to
			// null and stop further updates.
			LocalizedButton.super.setText(localizedText.toString());
		}

		if (localizedToolTip != null) {
			LocalizedButton.super.setToolTipText(localizedToolTip.toString());
		}
	}

	public LocalizedString getLocalizedText() {
		return localizedText;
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

	/**
	 * Registers the button on the new string; only the string now stored is read on later locale
	 * changes.
	 */
	public void setText(LocalizedString text) {
		init(text);
		super.setText((text == null) ? null : text.toString());
	}

	public void setToolTipText(LocalizedString text) {
		initToolTip(text);
		super.setToolTipText((text == null) ? null : text.toString());
	}

}
