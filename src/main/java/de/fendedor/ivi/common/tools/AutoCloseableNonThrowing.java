package de.fendedor.ivi.common.tools;

// AutoCloseable whose close() throws no checked exception
public interface AutoCloseableNonThrowing extends AutoCloseable {
	/**
	 * Narrowing the throws clause lets try-with-resources use this type without catching
	 * Exception.
	 */
	@Override
	void close();
}
