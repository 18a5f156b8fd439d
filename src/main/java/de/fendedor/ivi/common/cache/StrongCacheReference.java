/*
 * Holds a non-null value in a plain field, so it is never lost or cleared. lock and unlock do
 * nothing and report 1, and isLocked is always true.
 */
package de.fendedor.ivi.common.cache;

public class StrongCacheReference<T> implements CacheReference<T> {

	private T referent;

	public StrongCacheReference(T referent) {
		if (referent == null) {
			throw new IllegalArgumentException("Null-References are forbidden!");
		}
		this.referent = referent;
	}

	@Override
	public T get() {
		return referent;
	}

	@Override
	public int lock() {
		return 1;
	}

	@Override
	public int unlock() {
		return 1;
	}

	@Override
	public boolean unlockAll() {
		return false;
	}

	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public boolean isLost() {
		return false;
	}

	@Override
	public boolean clear() {
		return false;
	}
}
