/*
 * Text field that localizes only its prompt text and tooltip. Both setters swap registrations on
 * LocalizedString values and localeChanged re-reads them, while the text the user typed is never
 * touched. With no constructors of its own, it starts with neither set.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

public class LocalizedTextField extends TextField implements LocaleChangedListener, LocalizedNode {
	private LocalizedString localizedPromtText;
	private LocalizedString localizedToolTip;

	@Override
	public void setLocalizedPromptText(LocalizedString t) {
		// Unregister the previous prompt string so it stops refreshing this field; null leaves the
		// last prompt shown.
		if (localizedPromtText != null) {
			localizedPromtText.unregisterListener(this);
		}
		localizedPromtText = t;
		if (localizedPromtText != null) {
			super.setPromptText(localizedPromtText.toString());
			localizedPromtText.registerListener(this);
		}
	}

	/**
	 * Callers going through LocalizedNode get no text change here; a caption for the field belongs
	 * in setLocalizedPromptText.
	 */
	@Override
	public void setLocalizedText(LocalizedString t) {
		/* don't set a text but only a prompt text */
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
		if (localizedPromtText != null) {
			super.setPromptText(localizedPromtText.toString());
		}
		if (localizedToolTip != null) {
			super.setTooltip(new Tooltip(localizedToolTip.toString()));
		}
	}
}
