package de.fendedor.ivi.common.loginPromt;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

/**
 * Ways to ask for login data. A null result means the user cancelled or no input came. In the
 * dialog, a null passwortSpeichern hides the checkbox and comes back as null in the third element;
 * the console and OS variants return the given value unchanged. The console ignores the nutzer and
 * passwort defaults. The dialog's getPasswort ends the process on cancel instead of returning
 * null.
 */
public interface NutzerLogingAufforderung {

	/**
	 * Zeigt den Dialog an um nutzer und passwort einzugeben
	 * 
	 * @param title
	 *            optionale Überschrift des Dialog, bei null wird keine Überschrift gezeigt
	 * @param nutzer
	 *            Default Wert für den Nutzername, darf null sein
	 * @param passwort
	 *            Default Wert für das Passwort, darf null sein
	 * @param zeigeUngültigerLoginNachricht
	 *            wenn true, wird angezeigt, dass der User name oder das Passwort ungültig ist
	 * @param passwortSpeichern
	 *            Vorbelegung für "Passwort speichern", bei null wird die Auswahl nicht angeboten
	 * @return Tuple mit Nutzer Name, Passwort und ob das Passwort gespeichert werden soll, null wenn der Dialog abgebrochen wird
	 */
	public Tuple3<String, String, Boolean> getNutzerUndPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht, Boolean passwortSpeichern);

	/**
	 * Zeigt den Dialog an um nutzer und passwort einzugeben
	 * 
	 * @param title
	 *            optionale Überschrift des Dialog, bei null wird keine Überschrift gezeigt
	 * @param nutzer
	 *            Default Wert für den Nutzername, darf null sein
	 * @param passwort
	 *            Default Wert für das Passwort, darf null sein
	 * @param zeigeUngültigerLoginNachricht
	 *            wenn true, wird angezeigt, dass der User name oder das Passwort ungültig ist
	 * @return Tuple mit Nutzer Name und Passwort, null wenn der Dialog abgebrochen wird
	 */
	public Tuple2<String, String> getNutzerUndPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht);

	/**
	 * Zeigt den Dialog an um nur das passwort einzugeben, der Nutzer wird gefixt
	 * 
	 * @param title
	 *            optionale Überschrift des Dialog, bei null wird keine Überschrift gezeigt
	 * @param nutzer
	 *            Default Wert für den Nutzername, darf null sein
	 * @param passwort
	 *            Default Wert für das Passwort, darf null sein
	 * @param zeigeUngültigeNachricht
	 *            falls true, soll eine Nachricht angezeigt werden, dass das Passwort ungültig ist
	 * @param passwortSpeichern
	 *            Vorbelegung für "Passwort speichern", bei null wird die Auswahl nicht angeboten
	 * @return Passwort, null wenn der Dialog abgebrochen wird
	 */
	public String getPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigeNachricht, Boolean passwortSpeichern);

}
