/*
 * Unchecked exception whose constructors only pass message, cause and the suppression and
 * stack-trace flags through to the matching RuntimeException constructors.
 */
package de.fendedor.ivi.common.tools.threads;

public class NestedLockException extends RuntimeException {

	public NestedLockException() {
		super();
	}

	public NestedLockException(String message) {
		super(message);
	}

	public NestedLockException(Throwable cause) {
		super(cause);
	}

	public NestedLockException(String message, Throwable cause) {
		super(message, cause);
	}

	public NestedLockException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
