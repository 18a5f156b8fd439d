package de.fendedor.ivi.common.cache;

public abstract class AbstractCacheReference<T> implements CacheReference<T> {

	private int lockCounter;

	/** Lock the internal reference - this will be only called once as long as there are locks */
	abstract protected boolean lockInternal();

	/** Unlock the internal reference - this will be only called if there are no more locks */
	abstract protected void unlockInternal();

	/**
	 *  Lock the internal reference - this will be only called once as long as there are locks.
	 *   This method is thread safe.
	 */
	@Override
	public final synchronized int lock() {
		// Only the first lock acquires the internal reference. If that fails, the count stays at
		// zero and 0 is returned.
		if (lockCounter == 0) {
			if (!lockInternal()) {
				return 0;
			}
		}
		return ++lockCounter;
	}

	/** Unlock the internal reference - this will be only called if there are no more locks */
	@Override
	public final synchronized int unlock() {
		// Unlocking an unlocked reference does nothing and returns 0, so the count never goes
		// negative.
		if (lockCounter <= 0) {
			return 0;
		}
		if (--lockCounter <= 0) {
			unlockInternal();
		}
		return lockCounter;
	}

	// @see de.fendedor.ivi.common.cache.CacheReference#unlockAll()
	@Override
	public synchronized boolean unlockAll() {
		if (lockCounter <= 0) {
			return true;
		}
		// Releases the internal reference once, however many locks were held, then resets the
		// count.
		unlockInternal();
		lockCounter = 0;
		return true;
	}

	// @see de.fendedor.ivi.common.cache.CacheReference#isLocked()
	@Override
	public final synchronized boolean isLocked() {
		if (lockCounter > 0) {
			return true;
		}
		return false;
	}

}
