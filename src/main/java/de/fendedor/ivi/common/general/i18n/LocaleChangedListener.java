/*
 * Callback that LocaleHolder.setLocale invokes with the newly chosen locale.
 */
package de.fendedor.ivi.common.general.i18n;

import java.util.Locale;

public interface LocaleChangedListener {
	public void localeChanged(Locale locale);
}
