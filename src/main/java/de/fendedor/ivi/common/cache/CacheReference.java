package de.fendedor.ivi.common.cache;

/**
 * Handle to a cached value that can be pinned by a counted lock. While it is unlocked, the value
 * may be lost or cleared.
 */
public interface CacheReference<T> {

	/** Increase the lock count */
	public int lock();

	/** Decrease the lock count - if it is zero the reference will be omitted */
	public int unlock();

	/** Set the lock count to zero and return true if the reference could be unbinded or false 
	 * if it is still bind */
	public boolean unlockAll();
	
	/** Check if there is a valid lock and return true when this is true */
	public boolean isLocked();

	/** Get the referred object or null */
	public T get();

	/** Return true iff the weakHandler was lost by the garbage collector */
	public boolean isLost();

	/** Clear this reference. Returns false without clearing if the reference is still locked.<br>
	 * NOTE: a {@link CacheReference} could be used again after a successful call. */
	public boolean clear();

}
