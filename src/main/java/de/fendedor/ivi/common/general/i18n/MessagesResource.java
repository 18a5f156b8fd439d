package de.fendedor.ivi.common.general.i18n;

import de.fendedor.ivi.common.dataStructures.collections.SoftValueMap;
import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.slf4j.LoggerFactory;

/**
 * Abstrakte Klasse, die auf ein ResourceBundle zurückgreift. Ohne Angabe
 * liegt es im Paket der Klasse und trägt den einfachen Klassennamen.
 */
public abstract class MessagesResource implements LocaleChangedListener,
		StringResource, ProGuardSerializable {

	private static final long serialVersionUID = 1L;

	/**
     * RegExp für Sprache und Länderkennung
	 */
    private static final Pattern LOCALE_PATTERN = Pattern
			.compile("(^[a-z]{2})(_([A-Z]{2})){0,1}$");

    /**
     * Name des Pakets, in dem sich die Resourcen befinden
     */
	private final String packageName;

	/**
     * Name der Resource
	 */
	private final String bundleName;


    /**
     * Das aktuelle Resource-Bundle für die voreingestellte
     * Sprache {@link LocaleHolder#getLocale()}
	 */
	private transient ResourceBundle resourceBundle;

    /**
     * Resource-Bundles für andere Locals
	 */
	private transient Map<Locale, ResourceBundle> otherResourceBundles;


	/**
	 * Konstruktor mit individuellem Paketnamen und Ressourcennamen
	 * 
	 * @param packageName
	 *            Paketname, in dem die Resourcen-Bundles liegen
	 * @param bundleName
	 *            Name des Resourcen-Bundles
	 */
	protected MessagesResource(String packageName, String bundleName) {
		// A null package falls back to the runtime class's package, so a subclass in another
		// package finds its bundle next to itself rather than next to MessagesResource.
		if (packageName == null) {
			packageName = getClass().getPackage().getName();
		}
		if (bundleName == null) {
			bundleName = getClass().getSimpleName();
		}
		this.packageName = packageName;
		this.bundleName = bundleName;
		// After registration, every locale change replaces resourceBundle through localeChanged,
		// using the bundle cache.
		LocaleHolder.getInstance().registerImportantListener(this);
	}

	/**
	 * Konstruktor ohne sonstige Parameter. Paketname ist das Paket der Klasse
	 * und der Resourcenname ist der einfache Name der Klasse.
	 */
	protected MessagesResource() {
		this(null, null);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		LocaleHolder.getInstance().registerImportantListener(this);
	}

	/**
	 * Liefert die als Parameter übergebene MessageId aus dem spezifischen
	 * Resourcen-Bundle.
	 * 
	 * @param messageId
	 *            Key, nach dem in dem Resource-Bundle gesucht wird
	 * @param parameters
	 *            Parameter, die in den zurueckgelieferten String eingefuegt
	 *            werden
	 * @return gesuchter resource-String
	 */
	@Override
	public abstract String getString(String messageId, Object... parameters);

	/**
	 * Liefert ein {@link LocalizedString} zu der als Parameter übergebene
	 * MessageId
	 * 
	 * @param messageId
	 *            Key, nach dem in dem Resource-Bundle gesucht wird
	 * @param parameters
	 *            Parameter, die in den zurueckgelieferten String eingefuegt
	 *            werden
	 * @return mit Sprache assoziierter String
	 */
	public abstract LocalizedString getLocalizedString(String messageId,
			Object... parameters);

	/**
	 * Liefert einen String für eine bestimmte Sprache. Denkbare Anwednung: Auf
	 * dem Server soll das Ergebnis einer Aktion einem bestimmten Benutzer in
	 * seiner Muttersprache mitgeteilt werden.
	 * 
	 * @param key
	 *            Schlüssel des Strings
	 * @param locale
	 *            Sprache
	 * @return gesuchter String
	 */
	@Override
	public String getString(String key, Locale locale) {
		try {
			// ResourceBundle.getBundle throws MissingResourceException when no bundle exists, and
			// getString throws it for an unknown key. Both cases return the key text below.
			ResourceBundle rb = findResourceBundle(locale);
			String s = null;
			if (rb != null) {
				s = rb.getString(key);
			}
			if (s != null) {
				return s;
			}
			return generateMissingKeyText(key);
		} catch (MissingResourceException e) {
			return generateMissingKeyText(key);
		}
	}

	/**
	 * Prüft, ob der als Parameter übergebene Key gültig für das standardmäßige
	 * Resourcen-Bundle.
	 * 
	 * @param key
	 *            zu überprüfender Key
	 * @return <code>True</code> falls der Key für das Anfangs ausgewählte
	 *         Resourcenbuindle gültig ist
	 */
	@Override
	public boolean isValid(String key) {
		try {
			// resourceBundle is transient, so it is null before the first call and after
			// deserialization. It is loaded here on demand for the locale currently held by
			// LocaleHolder.
			if (resourceBundle == null) {
				initResourceBundle();
			}
			if (resourceBundle == null) {
				return false;
			}
			if (resourceBundle.getString(key) != null) {
				return true;
			}
			return false;
		} catch (MissingResourceException e) {
			return false;
		}
	}

	/**
	 * Prüft, ob der als Parameter übergebene Key gültig für das Resourcen-Bundle
	 * für das spezifizierte Land.
	 * 
	 * @param key
	 *            zu überprüfender Key
	 * @return <code>True</code> falls der Key für das spezifizierte
	 *         Resourcenbuindle gültig ist
	 */
	@Override
	public boolean isValid(String key, Locale loc) {
		try {
			ResourceBundle rb = findResourceBundle(loc);
			if (rb == null) {
				return false;
			}
			return (rb.getString(key) != null);
		} catch (MissingResourceException e) {
			return false;
		}
	}

	/**
	 * Liefert die als Parameter übergebene MessageId aus dem spezifischen
	 * Resourcen-Bundle. Sollte die MessageId oder die Resource nicht existieren,
	 * wird das Ergebnis von {@link #generateMissingKeyText(String)}
	 * zurueckgeliefert.
	 *
	 * @param messageId Key, nach dem in dem Resource-Bundle gesucht wird
	 * @param parameters Parameter, die in den zurueckgelieferten String
	 *                   eingefuegt werden
	 * @return gesuchter resource-String
	 */
	@Nonnull
	protected String getStringIntern(String messageId, Object... parameters) {
		try {
			// This uses the same on-demand load as isValid, so the first lookup works even if
			// localeChanged has never been called.
			if (resourceBundle == null) {
				initResourceBundle();
			}
			String s = null;
			if (resourceBundle != null) {
				s = resourceBundle.getString(messageId);
			}
			if (s == null) {
				return generateMissingKeyText(messageId);
			}
			if ((parameters != null) && (parameters.length > 0)) {
				// These are printf-style placeholders, not MessageFormat placeholders. For
				// example, "%d Dateien" with 3 gives "3 Dateien". The JVM default format locale is
				// used, not LocaleHolder's locale. A format that does not fit the parameters
				// throws IllegalFormatException, which is not caught here.
				s = String.format(s, parameters);
			}
			if (s == null) {
				s = "???";
			}
			return s;
		} catch (MissingResourceException e) {
			return generateMissingKeyText(messageId);
		}
	}

	/**
	 * Diese Methode wird aufgerufen, wenn ein String nicht gefunden wird.
     * Diese Implementation gibt den Schlüssel zurück.
	 * 
	 * @param key
	 *            angefragter Schlüssel
	 * @return String, der zurückgegeben wird
	 */
	@Nonnull
	public String generateMissingKeyText(String key) {
		if (key == null) {
			return "<null-key>";
		} else {
			return key;
		}
	}

	/**
	 * Liefert ein {@link LocalizedString} zu der als Parameter übergebenen
	 * MessageId
	 * 
	 * @param messageId
	 *            Key, nach dem in dem Resource-Bundle gesucht wird
	 * @param parameters
	 *            Parameter, die in den zurückgelieferten String eingefügt
	 *            werden
	 * @return mit Sprache assoziierter String
	 */
	@Nonnull
	protected LocalizedString getLocalizedStringIntern(String messageId,
			Object... parameters) {
		// No lookup happens here. Only this resource, the key and the parameters are stored, and
		// the wrapper is used only when parameters are given.
		LocalizedString ls = new LocalizedStringResource(this, messageId);
		if ((parameters != null) && (parameters.length > 0)) {
			ls = new LocalizedStringParameterised(ls, parameters);
		}
		return ls;
	}

	/**
	 * Initialisiert das angefangs ausgewaehlte Resource-Bundle
	 */
	private void initResourceBundle() {
		// The initial load goes through localeChanged, so startup and later locale switches share
		// one path and one cache.
		localeChanged(LocaleHolder.getInstance().getLocale());
	}

	@Override
	public void localeChanged(Locale loc) {
		resourceBundle = findResourceBundle(loc);
	}

	private ResourceBundle findResourceBundle(Locale loc) {
		if (otherResourceBundles == null) {
			// Created on demand because the field is transient and null after deserialization.
			otherResourceBundles = new SoftValueMap<>();
		}
		ResourceBundle rb = otherResourceBundles.get(loc);
		if (rb == null) {
			rb = ResourceBundle.getBundle(packageName + "." + bundleName, loc);
			// getBundle may fall back to a less specific bundle. For example, asking for de_AT may
			// return the de bundle. That bundle is also cached under its own locale, so a later
			// request for de needs no second getBundle call.
			if (!loc.equals(rb.getLocale())) {
				otherResourceBundles.put(rb.getLocale(), rb);
			}
			otherResourceBundles.put(loc, rb);
		}
		return rb;
	}

	/**
	 * Liefert eine Liste der Sprachen, für die verschiedene Texte von Messages
	 * definiert sind
	 * 
	 * @return Liste der verfügbaren Sprachen
	 */
	public List<Locale> getAvailableLocales() {
        /*
         * Die Dateien "<bundleName>_<Landeskennung>.properties" werden im
         * Paketverzeichnis gesucht. Es wird unterschieden, ob der Pfad auf ein
         * reales Verzeichnis zeigt oder innerhalb eines jar-Files liegt.
		 */

		try {
			// Matches names such as "Messages_de.properties" (group 1 "de") and
			// "Messages_de_AT.properties" (group 1 "de_AT"). The base file without a suffix does
			// not match, so the fallback bundle never appears in the result.
			Pattern bundleFilePattern = Pattern.compile("^" + bundleName
					+ "_([a-z]{2}(_([A-Z]{2})){0,1}).properties$");

			List<Locale> locales = new ArrayList<>();
			List<String> bundles = null;

			// The leading "/" resolves the package path from the classpath root. If the directory
			// is not found, url is null, and the resulting exception is caught below, so null is
			// returned.
			URL url = getClass().getResource("/" + packageName.replace(".", "/"));
			String urlString = url.toString();

			if (urlString.startsWith("jar:")) { // Inhalt innerhalb eines jar's
				bundles = listJarDirFiles(url);
			} else { // reales Verzeichnis
				bundles = listDirFiles(url.toURI());
			}

			for (String bundleName : bundles) {
				Matcher m = bundleFilePattern.matcher(bundleName);
				if (m.find()) {
					locales.add(getLocaleFromIdent(m.group(1)));
				}
			}

			// An empty result is returned as null, not as an empty list, so callers must check for
			// null.
			return (locales.size() == 0) ? null : locales;
        } catch (Throwable e) {
            LoggerFactory.getLogger(
                    MessagesResource.class).info(
                    "getAvailableLocales()", e);
		}
		return null;
	}

	private List<String> listDirFiles(URI dir) {
		// new File(URI) accepts only file: URIs. Other schemes and non-directories fail here, and
		// getAvailableLocales catches that failure.
		return Arrays.asList(new File(dir).list());
	}

	private List<String> listJarDirFiles(URL url) throws IOException {
        /*
         * Jar-URL hat den Aufbau jar:<Datei-URL>!/<Pfad>. Die Einträge des
         * Jars, die direkt unter dem Pfad liegen, werden zurückgeliefert.
		 */
		String urlString = url.toString();
		if (!urlString.startsWith("jar:")) {
			throw new IllegalArgumentException("Keine JAR URL: " + url);
		}

		// Pfade innerhalb suchen und Grundteile trennen
		int idxInterPath = urlString.indexOf('!');
		if (idxInterPath < 0) {
			throw new IllegalArgumentException(
					"Keine Pfade innerhalb der URL gefunden: " + url);
		};

		// Example: "jar:file:/app/x.jar!/de/fendedor/res" gives jarPath "file:/app/x.jar" and
		// internPath "de/fendedor/res/". The offset 4 skips "jar:", and +2 skips "!/".
		String jarPath = urlString.substring(4, idxInterPath); // mittelteil
																// ohne jar: und
																// !
		String internPath = urlString.substring(idxInterPath + 2); // suchpfad
																	// innerhalb
																	// "/" danach
		if ((internPath.length() > 0) && (!internPath.endsWith("/"))) {
			// The trailing "/" keeps the prefix "de/res/" from also matching entries under
			// "de/resx/".
			internPath += "/"; // einheitliche Art sicher stellen
		}

		// The whole jar is read sequentially. try-with-resources closes the stream on both return
		// and exception.
		try (JarInputStream jarFile = new JarInputStream(new URL(jarPath)
				.openStream())) {
			List<String> matchingFiles = new ArrayList<String>();
			JarEntry entry;
			while ((entry = jarFile.getNextJarEntry()) != null) {
				if (entry.getName().startsWith(internPath)) {
					// nur Einträge direkt im Pfad, keine Unterverzeichnisse
					if (entry.getName().indexOf("/", internPath.length()) < 0) {
						matchingFiles.add(entry.getName().substring(
								internPath.length()));
					}
				}
			}
			return matchingFiles;
		}

	}

	/**
	 * Ermittelt die Locale aus einem Ausdruck <Language>_<Land>
	 * 
	 * @param ident
	 *            Locale-Kennung
	 * @return Locale, die im Identifier kodiert ist, <code>null</code> falls der
	 *         Identifier nicht das richtige Format hat
	 */
	public static Locale getLocaleFromIdent(String ident) {
		Locale locale = null;
		Matcher m = LOCALE_PATTERN.matcher(ident);
		if (m.find()) {
			// Group 3 is the country. "de" gives Locale("de") and "de_AT" gives Locale("de","AT").
			// "DE", "deu" or "de_at" do not match and give null.
			locale = (m.group(3) == null) ? new Locale(m.group(1))
					: new Locale(m.group(1), m.group(3));
		}
		return locale;
	}

	/**
	 * Liefert einen Identifier für eine Locale. Dieser dient zum Beispiel zur
	 * Kennzeichnung eines Resource-Bundles für eine bestimmte Sprache.
	 * 
	 * @param loc
	 *            Sprache, die einen Identifier erhält
	 * @return Identifier für die Locale
	 */
	public static String getIdentOfLocale(Locale loc) {
		// This is the inverse of getLocaleFromIdent. Any variant is dropped, so de_AT_x yields
		// "de_AT".
		String lang = loc.getLanguage();
		String country = loc.getCountry();
		if (country == null || country.length() == 0)
			return lang;
		return lang + "_" + country;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getBundleName() {
		return bundleName;
	}

}
