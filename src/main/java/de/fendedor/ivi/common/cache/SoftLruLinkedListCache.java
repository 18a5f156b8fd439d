/*
 * Keeps cached values in a doubly linked chain ordered from least to most recently used. It evicts
 * from the head of the chain while the estimated size in bytes exceeds a limit, skipping locked
 * references. The size is summed lazily over every reference and then adjusted by deltas on add
 * and remove.
 */
package de.fendedor.ivi.common.cache;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class SoftLruLinkedListCache implements MemorySizeAware, Iterable<LruLinkedReference<?>> {
	private static final Logger logger = LoggerFactory.getLogger(SoftLruLinkedListCache.class);
	/**
	 * first is the oldest entry and is tried first for eviction, while last is the entry most
	 * recently appended or moved.
	 */
	private LruLinkedReference<?> last = null;
	private LruLinkedReference<?> first = null;
	private IdentityHashMap<Object, LruLinkedReference<?>> objects;
	/**
	 * -1 marks the sum as unknown, so the next getSizeInBytes recomputes it from all references.
	 */
	private long sizeInBytes = -1;
	private long maxSizeInBytes;
	private long elementCount = 0;

	public SoftLruLinkedListCache(long maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSizeInBytes = maxSize;
	}

	public synchronized void clear() {
		trimToSize(-1);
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
	public long getSizeInBytes() {
		// The cached sum is read without locking, and the monitor is taken only to recompute it,
		// checking again inside in case another thread already did.
		long s = sizeInBytes;
		if (s >= 0) {
			return s;
		}
		synchronized (this) {
			if (sizeInBytes >= 0) {
				return sizeInBytes;
			}
			s = ObjectSizeEstimater.computeSizeInBytesOfClassInstance(getClass());
			long time = System.nanoTime();
			for (LruLinkedReference<?> r : this) {
				s += r.getSizeInBytes();
			}
			sizeInBytes = s;
			logger.debug("Cache size is: {} MB, {} elements, (in {} ms)", sizeInBytes / 1024f / 1024, elementCount,
					(System.nanoTime() - time) / 1000 / 1000);
		}
		return sizeInBytes;
	}

	@Override
	public synchronized void clearSizeInByte() {
		sizeInBytes = -1;
	}

	/**
	 * Deltas are skipped while the sum is unknown, since adding, say, 100 to -1 would give a wrong
	 * 99 instead of forcing a recount.
	 */
	private synchronized void addToSizeInByte(final long delta) {
		if (sizeInBytes < 0) {
			return;
		}
		sizeInBytes += delta;
		logger.debug("Cache size is: {} MB - {} elements", sizeInBytes / 1024f / 1024, elementCount);
	}

	public synchronized <T> CacheReference<T> add(T value) {
		return add(value, false);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> CacheReference<T> add(T value, boolean lock) {
		if (objects != null) {
			LruLinkedReference<T> old = (LruLinkedReference<T>) objects.get(value);
			if (old != null) {
				moveToEnd(old);
				return old;
			}
		}
		LruLinkedReference<T> x = new LruLinkedReference<>(this, value);
		if (lock) {
			x.lock();
		}
		if (objects != null) {
			objects.put(value, x);
		}
		appendToChain(x);
		addToSizeInByte(x.getSizeInBytes());
		trimToSize(maxSizeInBytes);
		elementCount++;
		return x;
	}

	synchronized void remove(final LruLinkedReference<?> ref) {
		if (ref.getParent() != this) {
			return;
		}
		removeFromChain(ref);
		addToSizeInByte(-ref.getSizeInBytes());
		if (objects != null) {
			objects.remove(ref.value);
		}
		ref.clearParentRelation();
		ref.clear();
		elementCount--;
	}

	synchronized void moveToEnd(final LruLinkedReference<?> ref) {
		if (ref.getParent() != this) {
			return;
		}
		removeFromChain(ref);
		appendToChain(ref);
	}

	/**
	 * Relinks the neighbours around ref and moves first or last when ref sits at an end; removing
	 * the only element sets both to null because its links are null.
	 */
	private void removeFromChain(final LruLinkedReference<?> ref) {
		if (ref.successor != null) {
			ref.successor.predessor = ref.predessor;
		}
		if (ref.predessor != null) {
			ref.predessor.successor = ref.successor;
		}
		if (ref == first) {
			first = ref.successor;
		}
		if (ref == last) {
			last = ref.predessor;
		}
		ref.predessor = null;
		ref.successor = null;
	}

	private void appendToChain(final LruLinkedReference<?> ref) {
		if (first == null) {
			last = ref;
			first = ref;
		} else {
			ref.predessor = last;
			ref.successor = null;
			last.successor = ref;
			last = ref;
		}
	}

	/**
	 * Walks from the oldest entry and evicts unlocked ones until the size is at most targetSize,
	 * re-reading the size on each pass. A negative target evicts every unlocked entry whatever the
	 * size.
	 */
	public synchronized void trimToSize(long targetSize) {
		Iterator<LruLinkedReference<?>> iter = iterator();
		while (iter.hasNext() && (targetSize < 0 || getSizeInBytes() > targetSize)) {
			LruLinkedReference<?> toEvict = iter.next();
			if (toEvict == null || toEvict.isLocked()) {
				// do not evict
				continue;
			}
			// evict!
			iter.remove();
		}
	}

	public final void evictAll() {
		trimToSize(-1);
	}

	public long getMaxSizeInBytes() {
		return maxSizeInBytes;
	}

	@Override
	public Iterator<LruLinkedReference<?>> iterator() {
		// The iterator saves the successor before returning a node, so detaching the returned node
		// through remove does not break the walk.
		return new Iterator<LruLinkedReference<?>>() {
			LruLinkedReference<?> previous = null;
			LruLinkedReference<?> next = first;

			@Override
			public void remove() {
				if (previous == null) {
					throw new IllegalStateException();
				}
				previous.removeFromParent();
			}

			@Override
			public LruLinkedReference<?> next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				previous = next;
				next = next.successor;
				return previous;
			}

			@Override
			public boolean hasNext() {
				if (next != null) {
					return true;
				}
				return false;
			}
		};
	}

}
