package de.fendedor.ivi.common.cache;

/**
 * As long this interface is implemented in {@link ObjectSizeEstimater#computeSizeInBytesOfObject(Object)}
 * this methods will not recurse into itself and simply call {@link #getSizeInBytes()} for calculating
 * the size in bytes.
 *
 */
public interface MemorySizeAware {

	/** Get the size in byte of this object. This methods should consider its size and all references */
	public long getSizeInBytes();

	/** Clear any buffered value which is based on its size. used for example when its parent get some references removed  */
	public void clearSizeInByte();

}
