/*
 * Prompts for login data on the console, printing localized labels to standard output and reading
 * the answers line by line from standard input. The two-value method does the reading, and the
 * three-value method wraps it and passes the save-password value through unchanged, since the
 * console offers no such option. getPasswort prints the given user name instead of asking for it
 * and reads only the password.
 */
package de.fendedor.ivi.common.loginPromt;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import lang.login.MessagesLogin;

public class NutzerLoginAufforderungConsole implements NutzerLogingAufforderung {

	private MessagesLogin messagesLogin = MessagesLogin.getInstance();

	@Override
	public Tuple2<String, String> getNutzerUndPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht) {
		try {
			if (title != null) {
				System.out.println(title);
			}
			if (zeigeUngültigerLoginNachricht) {
				System.out.println(messagesLogin.getString("dialog.msg.invalidLogin"));
			}
			// A new reader wraps System.in on each call, and each prompt is printed before its
			// readLine.
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			System.out.println(messagesLogin.getString("dialog.label.user") + "?");
			nutzer = in.readLine();
			// An empty line or end of input (readLine returns null) counts as cancel, so null is
			// returned before the password is asked for.
			if (nutzer == null || nutzer.length() == 0) {
				return null;
			}
			System.out.println(messagesLogin.getString("dialog.label.passwort") + "?");
			passwort = in.readLine();
			return new Tuple2<String, String>(nutzer, passwort);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Tuple3<String, String, Boolean> getNutzerUndPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht, Boolean passwortSpeichern) {
		Tuple2<String, String> t2 = getNutzerUndPasswort(title, nutzer, passwort, zeigeUngültigerLoginNachricht);
		if (t2 == null) {
			return null;
		}
		// The given passwortSpeichern value, null included, is returned as is.
		return new Tuple3<String, String, Boolean>(t2.getO1(), t2.getO2(), passwortSpeichern);
	}

	@Override
	public String getPasswort(LocalizedString title, String nutzer, String passwort, boolean zeigeUngültigerLoginNachricht, Boolean passwortSpeichern) {
		try {
			if (title != null) {
				System.out.println(title);
			}
			if (zeigeUngültigerLoginNachricht) {
				System.out.println(messagesLogin.getString("dialog.msg.invalidLogin"));
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			// The user name is only printed here, not read, so the caller's value is the one in
			// effect.
			System.out.println(messagesLogin.getString("dialog.label.user"));
			System.out.println(nutzer);
			System.out.println(messagesLogin.getString("dialog.label.passwort") + "?");
			passwort = in.readLine();
			return passwort;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


}
