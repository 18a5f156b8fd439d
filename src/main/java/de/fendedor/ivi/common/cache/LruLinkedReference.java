package de.fendedor.ivi.common.cache;

/**
 * A Reference to an object which belongs to a {@link SoftLruLinkedListCache}. After clearing an
 * unlocked reference it will be also removed from its parent {@link SoftLruLinkedListCache}.
 *
 */
class LruLinkedReference<V> extends AbstractCacheReference<V> implements MemorySizeAware {

	/**
	 * Neighbours in the parent's LRU list; clearParentRelation resets them.
	 */
	LruLinkedReference<?> successor = null;
	LruLinkedReference<?> predessor = null;

	private SoftLruLinkedListCache parent;
	V value;
	/**
	 * -1 means not yet computed; any value of 0 or more is a stored estimate.
	 */
	private long sizeInBytes = -1;

	/** Creates a reference to the given value belonging to the given parent cache */
	public LruLinkedReference(final SoftLruLinkedListCache parent, final V value) {
		this.parent = parent;
		this.value = value;
	}

	@Override
	public V get() {
		SoftLruLinkedListCache p = this.parent;
		if (p != null) {
			// Every read counts as a use and moves this entry to the end of the parent's list.
			p.moveToEnd(this);
		}
		return this.value;
	}

	@Override
	public boolean isLost() {
		if (this.value == null) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean lockInternal() {
		// The value is held strongly, so locking always succeeds and needs no extra state.
		return true;
	}

	/** Unlock the internal reference - this will be only called if there are no more locks */
	@Override
	protected void unlockInternal() {
	}

	void removeFromParent() {
		if (this.parent == null) {
			return;
		}
		this.parent.remove(this);
	}

	void clearParentRelation() {
		this.parent = null;
		this.predessor = null;
		this.successor = null;
	}

	public SoftLruLinkedListCache getParent() {
		return parent;
	}

	@Override
	public boolean clear() {
		// The cache monitor is taken before this reference's monitor, the same order used by the cache.
		final SoftLruLinkedListCache owner = this.parent;
		synchronized (owner != null ? owner : this) {
		synchronized (this) {
			if (isLocked()) {
				return false;
			}
			// Reached only when unlocked. The entry leaves its parent before the value is dropped.
			removeFromParent();
			this.value = null;
			this.sizeInBytes = -1;
			return true;
		}
		}
	}

	@Override
	public void clearSizeInByte() {
		// Also invalidates the parent's stored size.
		this.sizeInBytes = -1;
		if (this.parent != null) {
			this.parent.clearSizeInByte();
		}
	}

	@Override
	public long getSizeInBytes() {
		long s = this.sizeInBytes;
		if (s >= 0) {
			return s;
		}
		// The shell size is computed outside the lock; only the value walk and the store are
		// synchronized. The check inside the lock returns a size that another thread stored
		// meanwhile.
		s = ObjectSizeEstimater.computeSizeInBytesOfClassInstance(this.getClass());
		synchronized (this) {
			if (this.sizeInBytes >= 0) {
				// double check
				return this.sizeInBytes;
			}
			if (this.value != null) {
				s += ObjectSizeEstimater.computeSizeInBytesOfObject(this.value);
			}
			this.sizeInBytes = s;
			return s;
		}
	}

	@Override
	public String toString() {
		return "Ref to " + this.value;
	}
}
