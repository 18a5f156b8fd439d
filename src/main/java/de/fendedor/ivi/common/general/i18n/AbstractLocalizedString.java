/*
 * Base for localized strings: listener registration goes straight to the shared LocaleHolder
 * singleton, and ordering compares the rendered text.
 */
package de.fendedor.ivi.common.general.i18n;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.text.Collator;

public abstract class AbstractLocalizedString implements LocalizedString, ProGuardSerializable {
	private static final long serialVersionUID = 1L;


	@Override
	public void registerListener(final LocaleChangedListener l) {
		LocaleHolder.getInstance().registerListener(l);
	}

	public void registerImportantListener(final LocaleChangedListener l) {
		LocaleHolder.getInstance().registerImportantListener(l);
	}

	@Override
	public boolean unregisterListener(final LocaleChangedListener l) {
		return LocaleHolder.getInstance().unregisterListener(l);
	}

	public boolean unregisterImportantListener(final LocaleChangedListener l) {
		return LocaleHolder.getInstance().unregisterImportantListener(l);
	}

	/**
	 * Collator.getInstance() uses the JVM default locale, which LocaleHolder.setLocale keeps in
	 * step with the chosen locale; both sides are rendered with toString() before comparing.
	 */
	@Override
	public int compareTo(final LocalizedString o) {
		return Collator.getInstance().compare(this.toString(), o.toString());
	}
}
