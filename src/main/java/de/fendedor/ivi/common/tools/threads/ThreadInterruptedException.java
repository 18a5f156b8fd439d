/*
 * Unchecked exception created from a plain message string, with no cause.
 */
package de.fendedor.ivi.common.tools.threads;

public class ThreadInterruptedException extends RuntimeException {

	public ThreadInterruptedException(String message) {
		super(message);
	}

}
