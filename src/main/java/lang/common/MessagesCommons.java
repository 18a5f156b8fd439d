/*
 * Supplies the translated texts for the common area through one lazily created shared instance.
 * Both lookups pass the key and parameters unchanged to the inherited internal lookup methods.
 */
package lang.common;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.MessagesResource;

/**
 * Enthält die Übersetzungen für Common
 *
 */
public class MessagesCommons extends MessagesResource {
	private static final long serialVersionUID = 1L;

	private MessagesCommons() {
	};

	private static MessagesCommons instance;

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static MessagesCommons getInstance() {
		if (instance == null) {
			instance = new MessagesCommons();
		}
		return instance;
	}

	@Override
	public String getString(String key, Object... parameters) {
		return getStringIntern(key, parameters);
	}

	@Override
	public LocalizedString getLocalizedString(String key, Object... parameters) {
		return getLocalizedStringIntern(key, parameters);
	}

}
