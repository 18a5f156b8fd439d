/*
 * Supplies the translated texts for the login, with both lookups passing straight to the inherited
 * internal methods. The class declares no constructor, so instances other than the one getInstance
 * caches can also be created.
 */
package lang.login;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.MessagesResource;

/**
 * Liefert Übersetzungstexte für den Login
 *
 */
public class MessagesLogin extends MessagesResource {
	private static final long serialVersionUID = 1L;

	@Override
	public String getString(String key, Object... parameters) {
		return getStringIntern(key, parameters);
	}

	@Override
	public LocalizedString getLocalizedString(String key, Object... parameters) {
		return getLocalizedStringIntern(key, parameters);
	}

	private static MessagesLogin instance;

	public static MessagesLogin getInstance() {
		if (instance == null) {
			instance = new MessagesLogin();
		}
		return instance;
	}

}
