/*
 * Hands out strong references only and ignores the lock flag, since such references always report
 * themselves locked; a null value makes creation fail.
 */
package de.fendedor.ivi.common.cache;

public class StrongCacheReferenceFactory implements CacheReferenceFactory {
	private static StrongCacheReferenceFactory globalInstance = new StrongCacheReferenceFactory();

	public static StrongCacheReferenceFactory getGlobalInstance() {
		return globalInstance;
	}

	public StrongCacheReferenceFactory() {
	}

	@Override
	public <T> CacheReference<T> createReference(T value, boolean lock) {
		return new StrongCacheReference<T>(value);
	}

	@Override
	public boolean isUsingStrongReferences() {
		return true;
	}
}
