package de.fendedor.ivi.common.cache;

/**
 * Factory for creating {@link CacheReference}s of some well known types.
 *
 */
public interface CacheReferenceFactory {

	/**
	 * The lock flag decides whether the reference starts out already locked.
	 */
	public <T> CacheReference<T> createReference(T referent, boolean lock);

	public boolean isUsingStrongReferences();

}
