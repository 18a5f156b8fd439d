package de.fendedor.ivi.common.cache;

import de.fendedor.ivi.common.dataStructures.collections.ReferenzValueMap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoftLruHashCache implements MemorySizeAware {

	private static final Logger logger = LoggerFactory.getLogger(SoftLruHashCache.class);

	/**
	 * References to objects in the cache are hold by {@link LruReference}-instances. The map {@link #objectReferences} is used for LRU-management:
	 * Every time an object is accessed via a {@link CacheReference} (or an object is added to the cache), the corresponding
	 * {@link LruReference}-instance is moved to the end of the iteration order, so the oldest entries are evicted first.
	 * Entries whose {@link LruReference}-instance is removed by the GC silently disappear from this map.
	 */
	private final Map<Long, LruReference<?>> objectReferences = ReferenzValueMap.createWeakValueLinkedHashMap(0);
	/**
	 * Maps each cached value back to its id. WeakHashMap matches keys by equals(), so a lookup may
	 * find an equal but different object; add() checks identity before reusing the entry.
	 */
	private final Map<Object, Long> objectsIds = new WeakHashMap<>();
	/**
	 * -1 means the byte size is unknown and will be recomputed on the next getSizeInBytes().
	 */
	private long sizeInBytes = -1;
	/**
	 * Last known element count. If it differs from objectReferences.size(), the GC has dropped
	 * entries and sizeInBytes is stale.
	 */
	private int size;
	private long maxSizeInBytes;
	private long nextId = 0;

	public SoftLruHashCache(long maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSizeInBytes = maxSize;
	}

	public void resize(final int newMaxSize) {
		if (newMaxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		synchronized (this) {
			this.maxSizeInBytes = newMaxSize;
		}
		trimToSize(newMaxSize);
	}

	@Override
	public synchronized long getSizeInBytes() {
		checkSize();
		if (sizeInBytes >= 0) {
			return sizeInBytes;
		}
		// Full recompute: the cache's own instance size plus every live reference's size. Entries
		// already collected show up as null and are skipped.
		long s = ObjectSizeEstimater.computeSizeInBytesOfClassInstance(getClass());
		long time = System.nanoTime();
		for (final LruReference<?> r : objectReferences.values()) {
			if (r == null) {
				continue;
			}
			s += r.getSizeInBytes();
		}
		sizeInBytes = s;
		logger.debug("Cache size is: {} MB, {} elements, (in {} ms)", sizeInBytes / 1024f / 1024, objectReferences.size(),
				(System.nanoTime() - time) / 1000 / 1000);
		return sizeInBytes;
	}

	/**
	 * Clears the precomputed data if the count of elements changes without this object knowing about it. Sometimes elements are silantly removed by the
	 * GC.
	 */
	private void checkSize() {
		if (size == objectReferences.size()) {
			return;
		}
		clearSizeInByte();
		size = objectReferences.size();
	}

	@Override
	public synchronized void clearSizeInByte() {
		sizeInBytes = -1;
	}

	private synchronized void addToSizeInByte(final long delta) {
		if (sizeInBytes < 0) {
			return;
		}
		sizeInBytes += delta;
		logger.debug("Cache size is: {} MB - {} elements", sizeInBytes / 1024f / 1024, objectReferences.size());
	}

	public synchronized <T> CacheReference<T> add(T value) {
		return add(value, false);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> CacheReference<T> add(T value, boolean lock) {
		checkSize();
		final Long id = objectsIds.get(value);
		if (id != null) {
			LruReference<T> ref = (LruReference<T>) objectReferences.get(id);
			// Reuse only if the stored reference still holds this exact object; otherwise a new
			// entry is created.
			if (ref != null && ref.value == value) {
				if (lock) {
					ref.lock();
				}
				referenceUsed(ref);
				return ref;
			}
		}
		// Ids come from a counter and are never reused, so an old id cannot reach a newer entry.
		LruReference<T> x = new LruReference<T>(this, Long.valueOf(nextId++), value);
		if (lock) {
			x.lock();
		}
		objectReferences.put(x.id, x);
		objectsIds.put(value, x.id);
		size++;
		addToSizeInByte(x.getSizeInBytes());
		// Trimming runs after insertion. If the new entry alone, or together with locked ones,
		// exceeds the limit, it is evicted too and the returned reference is already lost.
		trimToSize(maxSizeInBytes);
		return x;
	}

	/**
	 * Removing and re-inserting moves the entry to the end of the iteration order, making it the
	 * most recently used.
	 */
	synchronized void referenceUsed(final LruReference<?> ref) {
		if (ref == null || ref.parent != this) {
			return;
		}
		objectReferences.remove(ref.id);
		objectReferences.put(ref.id, ref);
	}

	synchronized void remove(final LruReference<?> ref) {
		checkSize();
		final LruReference<?> refOld = objectReferences.remove(ref.id);
		if (refOld != null) {
			size--;
			referenceRemoved(refOld);
		}
		assert refOld == ref;
	}

	synchronized void referenceRemoved(final LruReference<?> ref) {
		if (ref == null) {
			return;
		}
		// The size must be subtracted before removed() resets the reference's cached size and
		// value.
		addToSizeInByte(-ref.getSizeInBytes());
		objectReferences.remove(ref.id);
		objectsIds.remove(ref.value);
		ref.removed();
	}

	/**
	 * Removes the oldest elements from the cache till the the given target size is met.
	 *
	 * @param targetSize
	 *            the maxium size of the cache. This size can´t be met if all elements are locked.
	 */
	public synchronized void trimToSize(long targetSize) {
		checkSize();
		final Iterator<LruReference<?>> iter = objectReferences.values().iterator();
		// A negative target evicts every unlocked entry. The size is read on every pass because a
		// collected entry clears it.
		while (iter.hasNext() && (targetSize < 0 || getSizeInBytes() > targetSize)) {
			LruReference<?> toEvict = iter.next();
			// The GC collected this reference. The cached size is dropped and the empty slot is
			// removed below.
			if (toEvict == null) {
				clearSizeInByte();
			} else if (toEvict.isLocked()) {
				// do not evict
				continue;
			}
			// size is decremented here because the map removal inside referenceRemoved() finds
			// nothing left.
			iter.remove();
			size--;
			referenceRemoved(toEvict);
		}
	}

	/**
	 * Removes all mappings and cached objects that are not locked from this cache.
	 */
	public final void clear() {
		trimToSize(-1);
	}

	public long getMaxSizeInBytes() {
		return maxSizeInBytes;
	}

	/**
	 * The cache map holds these only weakly, so an entry lives only as long as some caller keeps
	 * its reference.
	 */
	private static class LruReference<V> extends AbstractCacheReference<V> implements MemorySizeAware {

		final Long id;
		V value;
		@IgnoreMemorySize
		SoftLruHashCache parent;
		private long sizeInBytes = -1;

		public LruReference(final SoftLruHashCache parent, final Long id, final V value) {
			this.parent = parent;
			this.id = id;
			this.value = value;
		}

		/**
		 * After detaching, get() returns null and isLost() returns true.
		 */
		void removed() {
			parent = null;
			value = null;
			sizeInBytes = -1;
		}

		@Override
		public V get() {
			final SoftLruHashCache p = parent;
			if (p != null) {
				// Reading through the reference counts as a use and moves it to the most recently
				// used end.
				p.referenceUsed(this);
			}
			return value;
		}

		@Override
		public boolean isLost() {
			if (value == null) {
				return true;
			}
			return false;
		}

		@Override
		public boolean clear() {
			// The cache monitor is taken before this reference's monitor, the same order used by the cache.
			final SoftLruHashCache owner = parent;
			synchronized (owner != null ? owner : this) {
			synchronized (this) {
				if (isLocked()) {
					return false;
				}
				final SoftLruHashCache p = parent;
				if (p != null) {
					p.remove(this);
				}
				return true;
			}
			}
		}

		@Override
		protected boolean lockInternal() {
			// nothing to lock or release
			return true;
		}

		@Override
		protected void unlockInternal() {
			// nothing to lock or release
		}

		@Override
		public void clearSizeInByte() {
			sizeInBytes = -1;
			// Clear also the parents size as the size of this element has changed
			if (parent != null) {
				parent.clearSizeInByte();
			}
		}

		@Override
		public long getSizeInBytes() {
			long s = sizeInBytes;
			if (s >= 0) {
				return s;
			}
			// The cached size is read first without the lock. The value's size is then computed
			// under the lock and stored only once.
			s = 32 + ObjectSizeEstimater.computeSizeInBytesOfClassInstance(getClass());
			synchronized (this) {
				if (sizeInBytes >= 0) {
					return sizeInBytes;
				}
				if (value != null) {
					s += ObjectSizeEstimater.computeSizeInBytesOfObject(value);
				}
				sizeInBytes = s;
				return s;
			}
		}

		@Override
		public String toString() {
			return new StringBuilder("Ref to ").append(value).toString();
		}
	}
}
