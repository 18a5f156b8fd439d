/*
 * Text that can be rendered for the current or a given locale, that reports whether it has text
 * for a locale, and that orders against others.
 */
package de.fendedor.ivi.common.general.i18n;

import java.util.Locale;

public interface LocalizedString extends Comparable<LocalizedString> {
	@Override
	public String toString();

	public String toString(Locale l);

	public boolean isValid(Locale locale);

	public boolean isValid();

	public void registerListener(LocaleChangedListener l);

	public boolean unregisterListener(LocaleChangedListener l);
}
