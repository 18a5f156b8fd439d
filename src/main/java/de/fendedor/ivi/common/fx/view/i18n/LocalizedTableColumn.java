/*
 * Table column whose header text follows a LocalizedString. It registers as the string's listener
 * and re-reads the string in localeChanged. It has no tooltip or prompt handling.
 */
package de.fendedor.ivi.common.fx.view.i18n;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.util.Locale;

import javafx.scene.control.TableColumn;

public class LocalizedTableColumn<S, T> extends TableColumn<S, T> implements LocaleChangedListener {
	private LocalizedString localizedText;
	
	public LocalizedTableColumn(LocalizedString text) {
		super(text == null ? null : text.toString());
		setLocalizedText(text);
	}
	
	public void setLocalizedText(LocalizedString t) {
		// Drop the old registration before replacing; a null string detaches but keeps the
		// existing header text.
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
	public void localeChanged(Locale locale) {
		if (localizedText != null) {
			super.setText(localizedText.toString());
		}
	}
}
