/*
 * Hands out non-strong cache references: a separate SoftCacheReference per value by default or,
 * once an LRU cache is installed, references owned by that byte-bounded cache.
 */
package de.fendedor.ivi.common.cache;

public class SoftCacheReferenceFactory implements CacheReferenceFactory {
	private static SoftCacheReferenceFactory globalInstance = new SoftCacheReferenceFactory();

	public static SoftCacheReferenceFactory getGlobalInstance() {
		return globalInstance;
	}

	private SoftLruHashCache lruCache;

	public SoftCacheReferenceFactory() {
	}

	/**
	 * Unlocked entries of the previous cache are evicted before it is replaced.
	 */
	public void useLruCachForSoftReferences(long maxSizeInBytes) {
		if (lruCache != null) {
			lruCache.clear();
		}
		lruCache = new SoftLruHashCache(maxSizeInBytes);
	}

	public void clearReferences() {
		if (lruCache != null) {
			lruCache.clear();
		}
	}

	@Override
	public <T> CacheReference<T> createReference(T value, boolean lock) {
		if (lruCache != null) {
			return lruCache.add(value, lock);
		} else {
			return new SoftCacheReference<T>(value, lock);
		}
	}

	@Override
	public boolean isUsingStrongReferences() {
		return false;
	}
}
