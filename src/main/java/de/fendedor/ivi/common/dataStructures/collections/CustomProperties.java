package de.fendedor.ivi.common.dataStructures.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasse zur Verwaltung von dortalio- und nutzer-definierten Eigenschaften.
 *
 */
public class CustomProperties {

	/**
	 * Keys with this prefix count as internal. Only setInternalProperty writes them.
	 */
	static public final String SYSTEM_PROPERTY_PREFIX = "dortalio.system."; //Prefix für von Dortalio generierten Eigenschaften

	/**
	 * Ein Map mit den definierten Eigenschaften und ihren Werten.
	 */
	private Map<String, String> customProperties;
	/** Nicht veränderbare Sicht auf die Eigenschaften */
	private Map<String, String> customPropertiesRO;

	/**
	 * Standardconstructor. Erzeugt eine neue Liste mit Eigenschaften.
	 */
	public CustomProperties() {
		customProperties = new HashMap<String, String>();
	}

	/**
	 * Erzeugt eine Liste von Eigenschaften aus der uebergebenen Map.
	 *
	 * @param nutzerDefinierteEigenschaften Eine Map aus key/value-Paaren fuer Eigenschaften
	 */
	public CustomProperties(Map<String, String> nutzerDefinierteEigenschaften) {
		// The map is copied, so later changes to the argument do not show here. A null argument
		// makes the HashMap constructor throw NullPointerException.
		customProperties = new HashMap<String, String>(nutzerDefinierteEigenschaften);
	}

	/**
	 * Getter fuer Eigenschaften.
	 *
	 * @param key Eigenschaftsname
	 * @return Eigenschaftswert
	 */
	public String getProperty(String key) {
		if(customProperties == null)
			return null;
		return customProperties.get(key);
	}

	/**
	 * Prueft, ob es sich um eine systeminterne Eigenschaft handelt.
	 *
	 * @param propertyKey Eigenschaftsname
	 * @return true, wenn es sich um eine systeminterne Eigenschaft handelt.
	 */
	public static boolean isInternalProperty(String propertyKey){
		// A null key throws NullPointerException here, so callers check for null first.
		return propertyKey.startsWith(SYSTEM_PROPERTY_PREFIX);
	}

	/**
	 * Setter fuer nutzerdefinierte Eigenschaften.
	 *
	 * @param key Eigenschaftsname
	 * @param value Eigenschaftswert
	 * @return true, wenn der Aufruf erfolgreich war, false wenn es sich um eine systeminterne Eigenschaft handelt
	 */
	public boolean setUserProperty(String key, String value){
		// The null check comes first so isInternalProperty never sees null. A rejected key leaves
		// the map unchanged.
		if (key == null || isInternalProperty(key)){
			return false;
		}

		if(customProperties == null)
			customProperties = new HashMap<String, String>();

		customProperties.put(key, value);
		return true;
	}

	/**
	 * Setter für systeminterne Eigenschaften.
	 *
	 * @param key Eigenschaftsname
	 * @param value Eigenschaftswert
	 * @return true, wenn der Aufruf erfolgreich war, false wenn es sich nicht um eine systeminterne Eigenschaft handelt
	 */
	public boolean setInternalProperty(String key, String value){
		// Mirrors setUserProperty, but only keys with the system prefix are accepted.
		if (key == null || !isInternalProperty(key)){
			return false;
		}

		if(customProperties == null)
			customProperties = new HashMap<String, String>();

		customProperties.put(key, value);
		return true;
	}

	/**
	 * Getter fuer Eigenschaften.
	 *
	 * @return Ein Map mit den Eigenschaftsnamen und ihren Werten.
	 */
	public Map<String, String> getProperties() {
		if(customPropertiesRO == null)
			customPropertiesRO = Collections.unmodifiableMap(customProperties);

		return customPropertiesRO;
	}

	/**
	 * Prueft, ob die Liste der Eigenschaften leer ist.
	 *
	 * @return true, wenn die Liste der Eigenschaften leer ist.
	 */
	public boolean isEmpty() {
		return customProperties.isEmpty();
	}


	/**
	 * Diese Funktion soll alle keys auflisten, die von einer externen Anwendung manipuliert werden dürfen.
	 */
	public List<String> getUserKeys() {
		return getUserKeys(customProperties.keySet());
	}

	/**
	 * Filtert alle Namen, die vom Nutzer manipulierbar sind.
	 * @param keys Name das Inputs.
	 * @return Alle Namen, die vom Nutzer manipulierbar sind.
	 */
	public static List<String> getUserKeys(Collection<String> keys) {
		// The result is sized for all keys as an upper bound and follows the iteration order of
		// keys. A null key in keys throws in isInternalProperty.
		List<String> userKeys = new ArrayList<String>(keys.size());
		for (String property : keys) {
			if(!isInternalProperty(property)) {
				userKeys.add(property);
			}
		}

		return userKeys;
	}
}
