/*
 * Shows a button whose label and tooltip follow a LocalizedString. Each setter drops the old
 * string's listener registration, shows the new string's current text and registers this button.
 * localeChanged then re-reads whichever strings are set. The icon-only constructor sets no
 * localized text, so such a button shows only its graphic until setLocalizedText is called.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

public class LocalizedButton extends Button implements LocaleChangedListener, LocalizedNode {
	private LocalizedString localizedText;
	private LocalizedString localizedToolTip;
	
	public LocalizedButton(Node icon) {
		super();
		setGraphic(icon);
	}
	
	public LocalizedButton(LocalizedString text, Node icon) {
		super(text == null ? null : text.toString(), icon);
		setLocalizedText(text);
	}
	
	public LocalizedButton(LocalizedString text) {
		super(text == null ? null : text.toString());
		setLocalizedText(text);
	}

	@Override
	public void setLocalizedText(LocalizedString t) {
		// Unregister first so a replaced string no longer updates this button; passing null
		// detaches the old string but leaves its last text on screen.
		if (localizedText != null) {
			localizedText.unregisterListener(this);
		}
		localizedText = t;
		if (localizedText != null) {
			super.setText(localizedText.toString());
			localizedText.registerListener(this);
		}
	}

	@Override
	public void setLocalizedToolTip(LocalizedString t) {
		if (localizedToolTip != null) {
			localizedToolTip.unregisterListener(this);
		}
		localizedToolTip = t;
		if (localizedToolTip != null) {
			super.setTooltip(new Tooltip(localizedToolTip.toString()));
			localizedToolTip.registerListener(this);
		}
	}

	@Override
	public void localeChanged(Locale locale) {
		if (localizedText != null) {
			super.setText(localizedText.toString());
		}
		if (localizedToolTip != null) {
			super.setTooltip(new Tooltip(localizedToolTip.toString()));
		}
	}
}
