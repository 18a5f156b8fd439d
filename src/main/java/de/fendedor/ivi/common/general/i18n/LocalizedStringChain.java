/*
 * Falls back through a list of localized strings: the first non-null element that reports itself
 * valid supplies the text, and "???" is shown when none does.
 */
package de.fendedor.ivi.common.general.i18n;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocalizedStringChain extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;
	
	private final List<LocalizedString> list;

	/**
	 * Arrays.asList wraps the given array without copying it, while the List constructor takes a
	 * copy.
	 */
	public LocalizedStringChain(final LocalizedString... list) {
		this.list = Arrays.asList(list);
	}

	public LocalizedStringChain(final List<LocalizedString> list) {
		this.list = new ArrayList<>(list);
	}

	private LocalizedString getValidLS() {
		for (final LocalizedString ls : this.list) {
			if ((ls != null) && ls.isValid()) {
				return ls;
			}
		}
		return null;
	}
	
	/**
	 * Validity is checked for the given locale, so toString(l) may pick a different element than
	 * toString().
	 */
	private LocalizedString getValidLS(Locale l) {
		for (final LocalizedString ls : this.list) {
			if ((ls != null) && ls.isValid(l)) {
				return ls;
			}
		}
		return null;
	}

	@Override
	public boolean isValid() {
		if (this.getValidLS() != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isValid(Locale locale) {
		if (this.getValidLS(locale) != null) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		final LocalizedString ls = this.getValidLS();
		if (ls == null) {
			return "???";
		}
		return ls.toString();
	}

	@Override
	public String toString(Locale l) {
		final LocalizedString ls = this.getValidLS(l);
		if (ls == null) {
			return "???";
		}
		return ls.toString(l);
	}
}
