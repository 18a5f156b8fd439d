/*
 * Stores text per language code, with an optional default entry under the null key. Lookups try
 * the locale's language first, then the default. Before default lookups, an entry stored under ""
 * is copied to the null key so that it also serves as the default. putName drops entries whose
 * text is null or empty, so no stored value is empty.
 */
package de.fendedor.ivi.common.general.i18n;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class LocalizedStringData extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> strings = new HashMap<>();

	public LocalizedStringData() {
		super();
	}

	/**
	 * A null source yields an empty instance.
	 */
	public LocalizedStringData(final LocalizedStringData toCopy) {
		if (toCopy != null) {
			this.strings.putAll(toCopy.strings);
		}
	}

	public LocalizedStringData(final String defaultValue) {
		super();
		this.putName((String) null, defaultValue);
	}

	public LocalizedStringData(final Map<String, String> strings) {
		this();
		this.strings.putAll(strings);
	}

	public void clear() {
		this.strings.clear();
	}

	/**
	 * Returns the live map, so changes made by callers affect this instance directly.
	 */
	public Map<String, String> getStrings() {
		return this.strings;
	}

	public void setStrings(final Map<String, String> strings) {
		// The object's own map must not be cleared first, because that would empty the source
		// before copying from it.
		if (this.strings == strings) {
			this.ensureNoEmptyKey();
			return;
		}
		this.clear();
		this.putNames(strings);
	}

	public void putName(final String id, final String name) {
		if ((name == null) || name.isEmpty()) {
			this.strings.remove(id);
		} else {
			this.strings.put(id, name);
		}
	}

	/**
	 * A null locale stores the default text.
	 */
	public void putName(final Locale l, final String name) {
		this.putName(l == null ? null : this.getLocaleId(l), name);
	}

	public void putNames(final Map<String, String> names) {
		for (final Map.Entry<String, String> e : names.entrySet()) {
			this.putName(e.getKey(), e.getValue());
		}
	}

	@Override
	public boolean isValid() {
		return this.isValid(LocaleHolder.getInstance().getLocale(), true);
	}

	@Override
	public boolean isValid(final Locale locale) {
		return this.isValid(locale, true);
	}

	/**
	 * With useDefault, a missing language falls back to the default entry.
	 */
	public boolean isValid(final Locale locale, final boolean useDefault) {
		String r = null;
		if (locale != null) {
			r = this.strings.get(this.getLocaleId(locale));
		}
		if (useDefault && (r == null)) {
			this.ensureNoEmptyKey();
			r = this.strings.get(null);
		}
		if (r != null) {
			return true;
		}
		return false;
	}

	private void ensureNoEmptyKey() {
		final String s = this.strings.get("");
		if (s != null) {
			this.strings.put(null, s);
		}
	}

	public String currentlyUsedLocaleId() {
		final String id = this.getLocaleId(LocaleHolder.getInstance().getLocale());
		if (this.strings.containsKey(id)) {
			return id;
		}
		return null;
	}

	public Set<String> getAvailableLocaleIds() {
		return Collections.unmodifiableSet(this.strings.keySet());
	}

	@Override
	public String toString() {
		return this.toString(LocaleHolder.getInstance().getLocale());
	}

	/**
	 * Example: with {"de":"Haus", null:"house"}, the id "fr" finds nothing and returns "house"; if
	 * there is no default either, the result is "".
	 */
	public String toString(final String localeId) {
		this.ensureNoEmptyKey();

		String r = null;

		if (localeId != null) {
			r = this.strings.get(localeId);
		}

		if (r == null) {
			r = this.strings.get(null);
		}

		if (r == null) {
			r = "";
		}

		return r;
	}

	@Override
	public String toString(final Locale locale) {
		return this.toString(this.getLocaleId(locale));
	}

	/**
	 * Only the language counts, so de_DE and de_AT share the id "de".
	 */
	public String getLocaleId(final Locale l) {
		return l.getLanguage();
	}
}
