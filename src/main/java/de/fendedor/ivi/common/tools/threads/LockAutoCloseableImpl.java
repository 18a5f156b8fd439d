/*
 * close() unlocks the wrapped lock once and never acquires it, so the caller must lock first.
 */
package de.fendedor.ivi.common.tools.threads;

import java.util.concurrent.locks.Lock;

public class LockAutoCloseableImpl implements LockAutoCloseable {

	private final Lock lock;

	public LockAutoCloseableImpl(Lock lock) {
		this.lock = lock;
	}

	@Override
	public Lock getLock() {
		return lock;
	}

	@Override
	public void close() {
		lock.unlock();
	}

}
