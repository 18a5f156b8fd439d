package de.fendedor.ivi.common.general;

/**
 * Unchecked wrapper, so a checked exception passes through methods without a throws clause. The
 * wrapped exception is the cause.
 */
public class ForwardedException extends RuntimeException {

	public ForwardedException(Throwable cause) {
		super(cause);
	}

	/**
	 * Always throws: runtime exceptions and errors as they are, any other exception wrapped in a
	 * {@link ForwardedException}.
	 */
	public static void forwardException(Throwable t) {
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new ForwardedException(t);
	}

}
