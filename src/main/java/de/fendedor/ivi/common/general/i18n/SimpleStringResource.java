package de.fendedor.ivi.common.general.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Bietet die Möglichkeit mehrere Stringlisten für verschiedene Sprachen zu
 * einer zusammenzufassen.
 * 
 */
public class SimpleStringResource implements StringResource,
		LocaleChangedListener {

	/**
	 * Liste der verfügbaren Strings
	 */
	private final Map<Locale, Properties> localeStrings = new HashMap<>();

	/**
	 * Liste der Strings für die aktuelle Region
	 */
	private Properties currentStrings;

	/**
	 * Standardstrings, falls kein String für die entsprechende Sprache
	 * verfügbar is
	 */
	private Properties defaultStrings;

	/**
	 * Konstruktor
	 */
	public SimpleStringResource() {
		// Registration makes every locale change recompute currentStrings through updateLocale.
		LocaleHolder.getInstance().registerImportantListener(this);
	}

	/**
	 * Fügt Stringliste für eine Regionhinzu
	 * 
	 * @param locale
	 *            Region
	 * @param strings
	 *            Stringliste
	 */
	public void addLocaleStrings(Locale locale, Properties strings) {
		localeStrings.put(locale, strings);
		// The best match is recomputed at once, because the new list may fit the current locale
		// better than the previous choice.
		updateLocale();
	}

	/**
	 * Setzt die Standard-Stringliste
	 * 
	 * @param defaultStrings
	 *            Standard-Stringliste
	 */
	public void setDefaultStrings(Properties defaultStrings) {
		// Defaults take no part in the best-match choice. They are only the per-key fallback in
		// getStringIntern.
		this.defaultStrings = defaultStrings;
	}

	@Override
	public boolean isValid(String key) {
		String s = getStringIntern(key);
		if (s != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isValid(String key, Locale loc) {
		// This uses an exact Locale lookup with no best match. An unregistered locale still finds
		// keys from the default strings.
		String s = getStringIntern(key, localeStrings.get(loc));
		if (s != null) {
			return true;
		}
		return false;
	}

	@Override
	public String getString(String key, Object... parameters) {
		String s = getStringIntern(key);
		if (s == null) {
			// A missing key is returned as the text itself, and the parameters are then formatted
			// into the key.
			s = key;
		}
		if ((parameters != null) && (parameters.length > 0)) {
			s = String.format(s, parameters);
		}
		return s;
	}

	@Override
	public String getString(String key, Locale locale) {
		String s = getStringIntern(key, localeStrings.get(locale));
		if (s == null) {
			s = key;
		}
		return s;
	}

	private String getStringIntern(String key) {
		return getStringIntern(key, currentStrings);
	}

	private String getStringIntern(String key, Properties props) {
		String s = null;
		if (props != null) {
			s = props.getProperty(key);
		}
		if ((s == null) && (defaultStrings != null)) {
			s = defaultStrings.getProperty(key);
		}
		return s;
	}

	/**
	 * Liefert ein String, dass immer die Textrepräsentation bezogen auf die
	 * aktuelle Sprache liefert.
	 * 
	 * @param key
	 *            Schlüssel des Strings
	 * @return String mit Sprachzuordnung
	 */
	public LocalizedStringResource getLocalizedString(String key) {
		return new LocalizedStringResource(this, key);
	}

	@Override
	public void localeChanged(Locale locale) {
		updateLocale();
	}

	private void updateLocale() {
		Locale locale = LocaleHolder.getInstance().getLocale();
		Properties bestMatch = null;
		int bestMatchValue = 0;
		for (Map.Entry<Locale, Properties> entry : localeStrings.entrySet()) {
			// Scoring: language 1, plus country 2, plus variant 3. Example: for current locale
			// de_AT, an entry de scores 1 and de_AT scores 3. Only a strictly higher score wins,
			// so ties keep the first entry in HashMap order. No language match leaves
			// currentStrings null, so only the defaults apply.
			int value = 0;
			if (entry.getKey().getLanguage().equals(locale.getLanguage())) {
				value = 1;
				if (entry.getKey().getCountry().equals(locale.getCountry())) {
					value = 2;
					if (entry.getKey().getVariant()
							.equals(locale.getVariant())) {
						value = 3;
					}
				}
			}
			if (value > bestMatchValue) {
				bestMatch = entry.getValue();
				bestMatchValue = value;
			}
		}
		currentStrings = bestMatch;
	}
}
