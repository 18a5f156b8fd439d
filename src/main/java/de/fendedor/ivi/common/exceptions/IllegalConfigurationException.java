/*
 * Unchecked exception whose message is the text of a LocalizedString, optionally with a cause.
 */
package de.fendedor.ivi.common.exceptions;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

public class IllegalConfigurationException extends RuntimeException {

	public IllegalConfigurationException(LocalizedString message) {
		// String.valueOf gives the message "null" for a null LocalizedString instead of throwing.
		super(String.valueOf(message));
	}

	public IllegalConfigurationException(LocalizedString message, Throwable cause) {
		super(String.valueOf(message), cause);
	}

}
