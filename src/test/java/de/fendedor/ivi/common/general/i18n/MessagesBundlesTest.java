/*
 * Checks that the keys looked up through MessagesCommons and MessagesLogin have texts and that
 * one-parameter texts accept their argument. A lookup result equal to the key itself is treated as
 * a missing entry. Keys with one %s are checked by formatting with "X" and comparing the result
 * with a plain text replacement. A second test switches the shared LocaleHolder, checks that
 * lookups still work and then restores the old locale.
 */
package de.fendedor.ivi.common.general.i18n;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import lang.common.MessagesCommons;
import lang.login.MessagesLogin;

import org.junit.jupiter.api.Test;

/**
 * Die Schlüssel, die der Code bei MessagesCommons und MessagesLogin nachschlägt, liefern Texte.
 */
class MessagesBundlesTest {

	/**
	 * Keys looked up without arguments; each must resolve to something other than its own name.
	 */
	private static final String[] COMMONS_KEYS = { "dlg.button.ok", "dlg.button.cancel", "dlg.button.apply",
			"dlg.button.close", "dlg.button.yes", "dlg.button.no", "dlg.button.delete", "dlg.button.details",
			"dlg.button.exit", "dlg.button.retry", "dlg.button.hide", "dlg.saveChanges.question", "dlg.saveChanges.titel",
			"dlg.error.title", "dlg.jxColorChooser.title", "dlg.jxColorChooser.cbNoColor",
			"dlg.jxColorChooser.label.transparence", "dlg.jxColorChooser.panel.label.preview",
			"dlg.jxColorChooser.panel.label.fontFamily", "dlg.jxColorChooser.panel.label.fontSize",
			"dlg.jxColorChooser.panel.label.fontStyle", "dlg.jxColorChooser.panel.cb.defaultFont",
			"dlg.jxColorChooser.panel.styleList.regular", "dlg.jxColorChooser.panel.styleList.italic",
			"dlg.jxColorChooser.panel.styleList.bold", "dlg.jxColorChooser.panel.styleList.boldItalic",
			"dlg.jxFontChooser.title", "dlg.dashing.title", "dlg.dashing.label.pattern", "dlg.dashing.help.pattern",
			"dlg.dashing.label.preview", "dlg.jxIconButton.text", "dlg.jxIconButton.title", "dlg.jxIconButton.filter",
			"dlg.jxIconButton.error", "dlg.editUserProperties.newProperty", "dlg.editUserProperties.key",
			"dlg.editUserProperties.value", "LocalizeTextInput.otherLanguage", "LocalizeTextInput.addLanguage",
			"LocalizeTextInput.deleteAll", "numberformat.time.second", "numberformat.time.seconds",
			"numberformat.time.minute", "numberformat.time.minutes", "numberformat.time.hour", "numberformat.time.hours",
			"numberformat.time.day", "numberformat.time.days", "numberformat.time.always",
			"msg.resultValue.default.success", "msg.resultValue.default.error", "validate.datefield.invalidDate",
			"validate.selection.oneSelection", "validate.time.valid", "validate.number.valid",
			"validate.number.belowZero", "validate.int.belowZero" };

	/** Schlüssel, deren Text mit einem Parameter formatiert wird */
	private static final String[] COMMONS_KEYS_ONE_PARAMETER = { "fileFilter.imageFilter",
			"numberformat.time.startingFromX", "numberformat.time.endingUntilX", "validate.textfield.length.minChars",
			"validate.textfield.length.maxChars", "validate.datefield.minDateX", "validate.datefield.maxDateX",
			"validate.selection.XSelections", "validate.selection.minXSelections", "validate.selection.maxXSelections",
			"validate.time.greaterEqual", "validate.time.lessEqual", "validate.number.greaterEqual",
			"validate.number.greater", "validate.number.lessEqual", "validate.number.less" };

	/**
	 * Keys of the login bundle, checked the same way as COMMONS_KEYS.
	 */
	private static final String[] LOGIN_KEYS = { "dialog.title", "dialog.button.login", "dialog.button.exit",
			"dialog.label.user", "dialog.label.passwort", "dialog.label.savePasswort", "dialog.msg.invalidLogin",
			"loginPerOS.error.title", "auth.type.proxy", "auth.type.server" };

	@Test
	void everyKeyTheCodeUsesResolvesToAText() {
		MessagesCommons commons = MessagesCommons.getInstance();
		MessagesLogin login = MessagesLogin.getInstance();
		for (String key : COMMONS_KEYS) {
			// The test treats a result equal to the key as a missing entry, so inequality shows a
			// text exists.
			assertNotEquals(key, commons.getString(key));
		}
		for (String key : LOGIN_KEYS) {
			assertNotEquals(key, login.getString(key));
		}
		for (String key : COMMONS_KEYS_ONE_PARAMETER) {
			assertOneParameter(commons, key);
		}
		assertOneParameter(login, "loginPerOS.error.message");
		// The three arguments fill the auth title in order: authentication type, realm, then host.
		assertEquals("Anmeldung am Proxy: Realm (http://host:8080)",
				login.getString("auth.msg.title", "Proxy", "Realm", "http://host:8080"));
	}

	/**
	 * Passes only if the raw text contains %s and formatting with "X" equals replacing every %s
	 * with X, which holds when the text has that one string placeholder and no other format codes.
	 */
	private static void assertOneParameter(MessagesResource messages, String key) {
		String text = messages.getString(key);
		assertTrue(text.contains("%s"), key);
		assertEquals(text.replace("%s", "X"), messages.getString(key, "X"), key);
	}

	@Test
	void setLocaleToAnotherLocaleDoesNotThrow() {
		MessagesCommons commons = MessagesCommons.getInstance();
		MessagesLogin.getInstance();
		Locale before = LocaleHolder.getInstance().getLocale();
		// A locale other than the current one is picked so the switch really notifies the bundles.
		Locale other = Locale.ENGLISH.equals(before) ? Locale.FRENCH : Locale.ENGLISH;
		try {
			assertDoesNotThrow(() -> LocaleHolder.getInstance().setLocale(other));
			// The expected text stays German after the switch, so the test expects this key to
			// have no English or French text.
			assertEquals("Übernehmen", commons.getString("dlg.button.apply"));
		} finally {
			LocaleHolder.getInstance().setLocale(before);
		}
	}
}
