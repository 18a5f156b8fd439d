/*
 * Binds a check box's text and tooltip to LocalizedString values and re-reads them in
 * localeChanged whenever the strings notify this registered listener.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;

import javax.annotation.Nullable;

public class LocalizedCheckBox extends CheckBox implements LocaleChangedListener, LocalizedNode {
	private LocalizedString localizedText;
	private LocalizedString localizedToolTip;
	
	public LocalizedCheckBox(@Nullable LocalizedString text) {
		super(text == null ? null : text.toString());
		setLocalizedText(text);
	}

	@Override
	public void setLocalizedText(@Nullable LocalizedString t) {
		// Detach from the previous string before swapping so only the current one drives updates;
		// null clears the link without blanking the shown text.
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
	public void setLocalizedToolTip(@Nullable LocalizedString t) {
		if (localizedToolTip != null) {
			localizedToolTip.unregisterListener(this);
		}
		localizedToolTip = t;
		if (localizedToolTip != null) {
			// A fresh Tooltip is built each time rather than editing the existing one, and
			// localeChanged does the same.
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
