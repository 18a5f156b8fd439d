package de.fendedor.ivi.common.general.i18n;

import java.util.Locale;

/**
 * Parameters are applied only in the current-locale lookup. The explicit-locale variant returns
 * the raw text. isValid reports whether a key resolves, separately for each case.
 */
public interface StringResource {

	/**
	 * Liefert eine lokalisierten String
	 * 
	 * @param messageId
	 *            Schlüssel
	 * @param parameters
	 *            Parameter des Strings
	 * @return lokalisierter String
	 */
	public String getString(String messageId, Object... parameters);

	/**
	 * Liefert einen bestimmten String
	 * 
	 * @param messageId
	 *            Schlüssel
	 * @param loc
	 *            Sprache, in der der String liegen soll
	 * @return lokalisierter String
	 */
	public String getString(String messageId, Locale loc);
	
	/**
	 * Prüft, ob ein Schlüssel gültig ist
	 * 
	 * @param messageId
	 *            zu prüfender Schlüssel
	 * @return <code>true</code>, falls der Schlüssel gültig ist
	 */
	boolean isValid(String messageId);

	/**
	 * Prüft, ob ein Schlüssel gültig für eine bestimmte Sprache ist
	 * 
	 * @param messageId
	 *            zu prüfender Schlüssel
	 * @param loc
	 *            Sprache, für die der Schlüssel gelten muss
	 * @return <code>true</code>, falls der Schlüssel für die entsprechende
	 *         Sprache gültig ist
	 */
	boolean isValid(String messageId, Locale loc);


}
