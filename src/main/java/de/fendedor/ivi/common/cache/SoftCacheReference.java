package de.fendedor.ivi.common.cache;

import java.lang.ref.SoftReference;

/**
 * A simple {@link CacheReference} implementation which holds a {@link SoftReference} and a internal
 * strong reference as long the object is locked.This way the object will remain referenced as long
 * it is locked - in other cases this object will only use the {@link SoftReference} and behaves
 * like a {@link SoftReference}. If the {@link SoftReference} was cleared while the object was
 * locked, unlocking creates a new {@link SoftReference} to the locked value.
 *
 */
public class SoftCacheReference<T> extends AbstractCacheReference<T> {

	private SoftReference<T> reference;
	private T lockValue;

	/** Creates a simple soft reference */
	public SoftCacheReference(final T referent, final boolean lock) {
		// A null referent would make the reference look lost from the start.
		if (referent == null) {
			throw new IllegalArgumentException("Null-References are forbidden!");
		}
		this.reference = new SoftReference<T>(referent);
		this.lockValue = null;
		if (lock) {
			// lock() runs after the soft reference is set, because lockInternal reads it.
			this.lock();
		}
	}

	@Override
	public synchronized T get() {
		// While locked, the strong copy is returned even if the soft reference was cleared.
		if (this.lockValue != null) {
			return this.lockValue;
		}
		return this.reference.get();
	}

	@Override
	public synchronized boolean isLost() {
		if (this.lockValue == null && this.reference.get() == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean clear() {
		if (this.isLocked()) {
			return false;
		}
		// Clearing the soft reference makes isLost true, since lockValue is null whenever the
		// reference is unlocked.
		this.reference.clear();
		return true;
	}

	@Override
	protected boolean lockInternal() {
		if (this.lockValue != null) {
			return false;
		}
		// Yields false if the value was already collected, so lock() returns 0 and the count stays
		// at zero.
		this.lockValue = this.reference.get();
		if (this.lockValue != null) {
			return true;
		}
		// lock was not able to get the value anymore so it has no value
		return false;
	}

	@Override
	protected void unlockInternal() {
		if (this.lockValue == null) {
			// in this case this object is probably way too buggy (locked for an extra unlockInternal) but just ignore it
			return;
		}
		// Recreating the soft reference keeps the value reachable after unlocking even if the old
		// one was cleared.
		if (this.reference.get() == null) {
			// the soft reference was cleared while locked - recreate it from the locked value
			this.reference = new SoftReference<T>(this.lockValue);
		}
		this.lockValue = null;
	}

}
