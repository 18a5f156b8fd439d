/*
 * Skips any prompt and uses the operating system account name from the user.name system property
 * as the login, paired with a fixed password constant. When the caller reports a failed login, it
 * shows an error dialog naming that account and returns null instead of offering a retry. The
 * three-value method wraps the two-value one and passes passwortSpeichern through unchanged.
 */
package de.fendedor.ivi.common.loginPromt;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.LocalizedStringParameterised;

import javax.swing.JOptionPane;

import lang.login.MessagesLogin;

/**
 * Der Anmelde- und PasswordDialog wird nicht angezeigt. Statt des Nutzernamen wird der Benutzername des angemeldeten Benutzers des OS genommen.
 */
public class NutzerLoginPerOS implements NutzerLogingAufforderung {

	/**
	 * Every method returns this as the password, and getPasswort returns it without showing
	 * anything.
	 */
	private static final String OS_USER_PASSWORD = "ignored";

	@Override
	public String getPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht, Boolean passwortSpeichern) {
		return OS_USER_PASSWORD;
	}

	@Override
	public Tuple2<String, String> getNutzerUndPasswort(LocalizedString title, String nutzerName, String passwort, boolean zeigeUngültigerLoginNachricht) {
		// The username is taken from the OS; if it was rejected, an error message is shown instead.

		String user = System.getProperty("user.name");

		// A rejected OS login cannot be corrected by typing, so an error dialog is shown and null
		// gives the same result as cancel.
		if (zeigeUngültigerLoginNachricht) {
			JOptionPane.showMessageDialog(null, new LocalizedStringParameterised(MessagesLogin.getInstance().getString("loginPerOS.error.message"), user), MessagesLogin.getInstance().getString(
				"loginPerOS.error.title"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		Tuple2<String, String> nutzerDaten = new Tuple2<String, String>(System.getProperty("user.name"), OS_USER_PASSWORD);
		return nutzerDaten;
	}

	@Override
	public Tuple3<String, String, Boolean> getNutzerUndPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht, Boolean passwortSpeichern) {
		Tuple2<String, String> t2 = getNutzerUndPasswort(title, nutzer, passwort, zeigeUngültigerLoginNachricht);
		if (t2 == null) {
			return null;
		}
		return new Tuple3<String, String, Boolean>(t2.getO1(), t2.getO2(), passwortSpeichern);
	}

}
