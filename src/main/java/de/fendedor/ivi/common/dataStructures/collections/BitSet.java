package de.fendedor.ivi.common.dataStructures.collections;

/**
 * Simple {@link BitSet} interface similar to {@link java.util.BitSet}.
 */
public interface BitSet {
	
	/**
	 * @param bitIndex The index of the bit. Allowed values range from 0 to the maximum size of the {@link BitSet} - 1.
	 * @return The bit at the specified index in this BitSet.
	 */
	boolean get(int bitIndex);
	
	/**
	 * Sets the bit at the specified index to the specified value.
	 * @param bitIndex The index of the bit. Allowed values range from 0 to the maximum size of the {@link BitSet} - 1.
	 * @param f The value to set the bit to.
	 */
	void set(int bitIndex, boolean f);
}
