package de.fendedor.ivi.common.cache;

import java.util.ArrayList;

/**
 * Caches object instances in a simple way. The {@link #getObject()} method returns an instance from
 * the cache or creates a new one. {@link #returnObject(Object)} puts the instance back into the
 * cache. This cache can be configured to be limited {@link #FlyWeightObjectCache(int, Class)} and
 * to supply a customized factory {@link #FlyWeightObjectCache(int, FlyWeightObjectSupport)}.
 *
 * @param <T>
 *            the generic type which is cached
 */
public class FlyWeightObjectCache<T> {

	public static interface FlyWeightObjectSupport<T> {
		/** Creates a new instance of T */
		public T createNewFlyWeigthObject();

		/**
		 * Prepare the instance of T to be used by {@link #createNewFlyWeigthObject()} again. Ensure
		 * that this method restored the default state of an {@link #createNewFlyWeigthObject()} call
		 */
		public void resetFlyWeigthObject(T o);
	}

	/**
	 * Default {@link FlyWeightObjectSupport} which will simply create new instances of the
	 * supported class by calling its empty constructor. The reset object consists of doing nothing
	 * befor reusing it
	 *
	 * @param <T>
	 *            the object type which class will be used by this instance
	 */
	private static class DefaultFlyWeightObjectSupport<T> implements FlyWeightObjectSupport<T> {

		private final Class<T> clazz;

		public DefaultFlyWeightObjectSupport(final Class<T> clazz) {
			this.clazz = clazz;
		}

		@Override
		public T createNewFlyWeigthObject() {
			try {
				return this.clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void resetFlyWeigthObject(final T o) {
			// do nothing
		}

	}

	/**
	 * Free instances, held through cache references. A soft reference may have lost its object by
	 * the time it is taken out.
	 */
	private ArrayList<CacheReference<T>> freeHandler;
	/**
	 * Negative means unbounded. Zero or less also turns off waiting in getObject.
	 */
	private int maxCount;
	/**
	 * Capped at Integer.MAX_VALUE so the count cannot wrap around.
	 */
	private int createdCount;
	private FlyWeightObjectSupport<T> creator;
	private CacheReferenceFactory cacheReferenceFactory;

	public FlyWeightObjectCache(final FlyWeightObjectSupport<T> creator) {
		// -1 makes the cache unbounded.
		this(-1, creator);
	}

	public FlyWeightObjectCache(final int count, final FlyWeightObjectSupport<T> creator) {
		this(count, creator, SoftCacheReferenceFactory.getGlobalInstance());
	}

	public FlyWeightObjectCache(final int count, final FlyWeightObjectSupport<T> creator,
			final CacheReferenceFactory cacheReferenceFactory) {
		this.creator = creator;
		this.maxCount = count;
		this.cacheReferenceFactory = cacheReferenceFactory;
		this.freeHandler = new ArrayList<CacheReference<T>>();
	}

	public FlyWeightObjectCache(final Class<T> clazz) {
		this(-1, clazz);
	}

	public FlyWeightObjectCache(final int count, final Class<T> clazz) {
		this.creator = new DefaultFlyWeightObjectSupport<>(clazz);
		this.maxCount = count;
		this.cacheReferenceFactory = SoftCacheReferenceFactory.getGlobalInstance();
		this.freeHandler = new ArrayList<CacheReference<T>>();
	}

	/**
	 * Returns the given object to the cache. If the cache is limited and full the object will be
	 * simply ignored. The given object will have to be reused after return again.
	 */
	public void returnObject(final T obj) {
		if (obj == null) {
			return;
		}
		// cleanup the given objects
		this.creator.resetFlyWeigthObject(obj);
		// The reset has already run, so an object that is not kept because the cache is full has
		// still been reset.
		synchronized (this.freeHandler) {
			if (this.maxCount < 0 || this.freeHandler.size() < this.maxCount) {
				// Stored unlocked, so with soft references the instance may be collected while it
				// sits in the cache.
				this.freeHandler.add(this.cacheReferenceFactory.createReference(obj, false));
				// Wakes callers of getObject(true) that are blocked on an exhausted cache.
				this.freeHandler.notifyAll();
			}
		}
	}

	/**
	 * Get an object of T from the cache of create a new one if missing in cache.
	 *
	 * @see #getObject(boolean)
	 *
	 * @return New or cached object of type T
	 */
	public T getObject() {
		return this.getObject(false);
	}

	/**
	 * Get this object of this instance class.
	 *
	 * This object must be returned after usage by {@link #returnObject(Object)} again!
	 *
	 * If this instance has no maxCount parameter defined or the maxCount is less or equal than 0 the
	 * waitForOldObject parameter will be ignored.
	 *
	 * @param waitForOldObject
	 *            If this is true and the given number of reference objects which has already been
	 *            handed out was not returned by {@link #returnObject(Object)} than this method
	 *            blocks until one is available or, if interrupted, creates a new one. If it is
	 *            false a new object is always created or one from the cache is returned.
	 * @return New or cached object of type T
	 */
	public T getObject(boolean waitForOldObject) {
		// Without a positive bound there is nothing to wait for.
		if (this.maxCount <= 0) {
			waitForOldObject = false;
		}
		T r = null;
		// Retries when a cached reference comes back empty because its object was collected.
		while (r == null) {
			synchronized (this.freeHandler) {
				// Blocks only once maxCount instances have been created and none is free.
				if (this.freeHandler.size() == 0 && waitForOldObject && this.createdCount >= this.maxCount) {
					while (r == null) {
						try {
							// wait releases the freeHandler monitor so returnObject can add. The
							// size check covers wakeups where nothing was added.
							this.freeHandler.wait();
							if (this.freeHandler.size() > 0) {
								// get() may return null for a collected soft reference; that
								// instance no longer counts, so a new one is created instead.
								r = this.freeHandler.remove(this.freeHandler.size() - 1).get();
								if (r == null) {
									this.createdCount--;
									break;
								}
							}
						} catch (InterruptedException e) {
							// stop waiting and hand out a newly created object instead
							Thread.currentThread().interrupt();
							r = creator.createNewFlyWeigthObject();
							if (this.createdCount < Integer.MAX_VALUE) {
								this.createdCount++;
							}
						}
					}
				} else {
					if (this.freeHandler.size() == 0) {
						r = creator.createNewFlyWeigthObject();
						if (this.createdCount < Integer.MAX_VALUE) {
							this.createdCount++;
						}
					} else {
						// Last in, first out: the most recently returned instance is reused.
						r = this.freeHandler.remove(this.freeHandler.size() - 1).get();
						if (r == null) {
							this.createdCount--;
						}
					}
				}
			}
		}
		return r;
	}

}
