/*
 * Reports a faulty response; extending IOException lets it pass through methods that only declare
 * IOException.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.exceptions;

import java.io.IOException;

public class ResponseException extends IOException {

	private static final long serialVersionUID = 377240691681398622L;

	public ResponseException(String errorText) {
		super(errorText);
	}

	public ResponseException(Throwable cause) {
		super(cause);
	}

}
