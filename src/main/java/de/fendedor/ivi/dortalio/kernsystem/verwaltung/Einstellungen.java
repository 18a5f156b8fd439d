package de.fendedor.ivi.dortalio.kernsystem.verwaltung;

import de.fendedor.ivi.common.exceptions.IllegalConfigurationException;
import de.fendedor.ivi.common.general.i18n.LocalizedStringData;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.tools.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Einstellungen {
	private static Logger logger = LoggerFactory.getLogger(Einstellungen.class);
	
	private final List<File> configFiles = new ArrayList<File>();
	private final Properties konfiguration;
	private final Properties konfigurationFürEntfernteKlienten = new Properties();

	/**
	 * Later sources override earlier keys: defaults first, then defaultConfigFile, then
	 * configFile. Every file read is recorded in configFiles in load order.
	 */
	public Einstellungen(Map<String, String> defaultKonfiguration, String defaultConfigFile, String configFile) {
		konfiguration = new Properties();
		/*
		 * Zunächst initialisieren wir mit den "default"-Werten
		 */
		if (defaultKonfiguration != null) {
			konfiguration.putAll(defaultKonfiguration);
		}

		/*
		 * Und dann holen wir uns die Konfiguration:
		 */
		if (configFile != null || defaultConfigFile != null) {
			// If only configFile is given, it alone supplies the file values.
			Properties config = (defaultConfigFile != null) ? ladeKonfiguration(defaultConfigFile, configFiles)
					: new Properties();
			if (configFile != null) {
				Properties configEx = ladeKonfiguration(configFile, configFiles);
				config.putAll(configEx);
			}

			// A missing file yields empty Properties, so it also ends up here. An empty merge is
			// fatal even when defaults exist, and the message names configFile when it is set.
			if (config == null || config.isEmpty()) {
				String leereDatei = (configFile != null) ? configFile : defaultConfigFile;
				logger.error("Konfigurations-Datei ist leer ?!? - {} ({}) ", leereDatei,
						new File(leereDatei).getAbsolutePath());
				throw new IllegalConfigurationException(new SimpleLocalizedString("config File Invalid: " + leereDatei));
			}

			konfiguration.putAll(config);
		} else {
			logger.info("Konfigurations-Datei-Name ist null!");
		}
	}

	public static Properties ladeKonfiguration(String configFileName) {
		return ladeKonfiguration(configFileName, null);
	}

	/**
	 * 
	 * @param configFileName
	 *            Wenn der Name nicht mit ".xml" endet, so wird er um dieses
	 *            erweitert
	 * @param loadedFiles
	 *            erhält alle geladenen Dateien, darf <code>null</code> sein
	 * @return Properties aus der xml-Datei; gibt es zusätzlich einen Ordner mit
	 *         dem gleichen Namen wie die Konfigurationsdatei (ohne ".xml"), so
	 *         werden auch alle .xml-Dateien darin (samt Unterordnern) geladen,
	 *         in der Reihenfolge von {@link FileTools#getFileComparator()}.
	 */
	public static Properties ladeKonfiguration(String configFileName, List<File> loadedFiles) {
		logger.debug("Konfig-Datei-Name: {}", configFileName);
		if (configFileName == null)
			return null;

		// The check ignores case, so "a.XML" is kept as is and "settings" becomes "settings.xml".
		if (!configFileName.toLowerCase().endsWith(".xml"))
			configFileName = configFileName + ".xml";

		Properties konfiguration = new Properties();
		File configFile = new File(configFileName);
		File configFolder = null;

		// A missing main file is not an error. Values may still come from the matching folder, or
		// the result stays empty.
		if (configFile.isFile()) {
			try (FileInputStream fileInput = new FileInputStream(configFile)) {
				Properties p = new Properties();
				p.loadFromXML(fileInput);
				if (loadedFiles != null)
					loadedFiles.add(configFile);
				logger.info("Konfiguration aus der Datei '{}' geladen.", configFile.getAbsolutePath());
				konfiguration.putAll(p);
			} catch (Throwable e) {
				// Any failure while reading the main file, including malformed XML, is wrapped
				// here.
				throw new IllegalConfigurationException(new SimpleLocalizedString("config File Invalid: "
						+ configFile.getAbsolutePath() + " - " + e.getMessage()), e);
			}
		}

		/*
		 * Einschub : Laden der "sub" - konfigurationen
		 */
		if (configFile.isDirectory()) {
			configFolder = configFile;
		} else {
			// For "conf.xml", the folder "conf" beside it is searched for further XML files.
			if (configFileName.toLowerCase().endsWith(".xml")) {
				configFolder = new File(configFileName.substring(0, configFileName.length() - 4));
			}
		}
		// Folder files are loaded after the main file, so their keys override it.
		if (configFolder != null && configFolder.isDirectory()) {
			File subConfigFile;
			// Files from all nesting levels share one queue ordered by
			// FileTools.getFileComparator(). A file polled later overrides keys of earlier ones,
			// so this order decides precedence.
			Queue<File> todo = new PriorityQueue<File>(10, FileTools.getFileComparator());
			todo.addAll(Arrays.asList(configFolder.listFiles()));
			while (null != (subConfigFile = todo.poll())) {
				if (subConfigFile.isDirectory()) {
					todo.addAll(Arrays.asList(subConfigFile.listFiles()));
					continue;
				} else if (subConfigFile.isFile()) {
					// Only .xml files are read. Other files, and entries that are neither file nor
					// directory, are skipped.
					if (!subConfigFile.getName().toLowerCase().endsWith(".xml"))
						continue;
				} else {
					continue;
				}

				try (FileInputStream fileInput = new FileInputStream(subConfigFile)) {
					Properties p = new Properties();
					p.loadFromXML(fileInput);
					if (loadedFiles != null)
						loadedFiles.add(subConfigFile);
					logger.info("Sub-Konfiguration aus der Datei '{}' geladen.", subConfigFile.getAbsolutePath());
					konfiguration.putAll(p);
				} catch (IOException e) {
					throw new IllegalConfigurationException(new SimpleLocalizedString("config File Invalid: "
							+ subConfigFile.getAbsolutePath() + " - " + e.getMessage()), e);
				}
			}
		}

		return konfiguration;
	}

	/**
	 * This is the live list the constructor filled, not a copy.
	 */
	public List<File> getConfigFiles() {
		return configFiles;
	}

	/**
	 * Holt eine Einstellung des Kernsystems als String
	 */
	public String getKonfiguration(String name) {
		// Returns null for an unknown key.
		return konfiguration.getProperty(name);
	}

	/**
	 * Ermittelt einen LocalizedString mit dem Namen <code>name</code>; die
	 * Übersetzungen stehen unter <code>name_sprache</code>.
	 */
	public LocalizedStringData getKonfigurationLocalizedStringData(String name) {
		String s = konfiguration.getProperty(name);
		if (s == null) {
			return null;
		}
		LocalizedStringData d = new LocalizedStringData();
		// The untranslated value goes under the null language. Translations are looked up per
		// two-letter ISO language code, e.g. "titel_de".
		d.putName((String) null, s);
		for (String l : Locale.getISOLanguages()) {
			s = konfiguration.getProperty(name + "_" + l);
			if (s != null) {
				d.putName(l, s);
			}
		}
		return d;
	}

	/**
	 * Holt einen als String gespeicherten Long ab
	 * 
	 * @return {@link Long} oder <code>null</code>, wenn es den Schlüssel nicht
	 *         gibt
	 */
	public Long getKonfigurationLong(String name) {
		String s = konfiguration.getProperty(name);
		if (s == null) {
			return null;
		} else {
			// A value that is present but not numeric throws NumberFormatException instead of
			// returning null.
			return Long.parseLong(s);
		}
	}

	/**
	 * Instead of a null value, additionally a default can be provided
	 */
	public long getKonfigurationLong(String name, long defaultValue) {
		// The default only covers a missing key. An unparsable value still throws.
		Long x = getKonfigurationLong(name);
		if (x == null)
			return defaultValue;
		else
			return x;
	}

	/**
	 * Liefert einen als String gespeichterten Integer
	 * 
	 * @return {@link Integer} oder <code>null</code>, wenn es den Schlüssel
	 *         nicht gibt
	 */
	public Integer getKonfigurationInt(String name) {
		String s = konfiguration.getProperty(name);
		if (s == null) {
			return null;
		} else {
			// A value that is present but not numeric throws NumberFormatException instead of
			// returning null.
			return Integer.parseInt(s);
		}
	}

	/**
	 * Instead of a null value, additionally a default can be provided
	 */
	public int getKonfigurationInt(String name, int defaultValue) {
		// The default only covers a missing key. An unparsable value still throws.
		Integer x = getKonfigurationInt(name);
		if (x == null)
			return defaultValue;
		else
			return x;
	}

	/**
	 * Liefert die Konfiguration, die für entfernte Klienten bestimmt ist.
	 * 
	 * @return nicht <code>null</code>.
	 */
	public Properties getKonfigurationFürEntfernteKlienten() {
		// Returns the same instance on every call, so changes made by one caller are seen by all.
		return konfigurationFürEntfernteKlienten;
	}

	/**
	 * Fügt eine Properties dem System hinzu, alle einträge überschreiben bereits
	 * eintragungen mit gleichem key.
	 */
	public void addSystemKonfiguration(Properties extraSystemKonfiguration) {
		// These entries override file values and defaults. Among several calls, the last one wins.
		konfiguration.putAll(extraSystemKonfiguration);
	}

	/**
	 * Liefert neue Properties, die die internen Properties als Defaults nutzen.
	 * 
	 * @return nicht <code>null</code>.
	 */
	public Properties copyKonfigurationProperties() {
		// The copy reads through to the live internal Properties as defaults, so later changes
		// there stay visible. Writes to the copy leave the original untouched.
		return new Properties(konfiguration);
	}

}
