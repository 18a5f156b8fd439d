/*
 * Pairs a Lock with a close() that declares no checked exception, for try-with-resources.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.tools.AutoCloseableNonThrowing;

import java.util.concurrent.locks.Lock;

public interface LockAutoCloseable extends AutoCloseableNonThrowing {
	
	public Lock getLock();
	
	@Override
	void close();

}
