package de.fendedor.ivi.common.dataStructures.collections;

/**
 * Compact implementation of a {@link BitSet} supporting a maximum bit count of 64.
 */
public class BitSet64 implements BitSet {

	/**
	 * MASKS[i] has only bit i set. The 1L shift is needed for bits 32..63. An index outside 0..63
	 * throws ArrayIndexOutOfBoundsException.
	 */
	final static long[] MASKS = new long[64];
	static {
		for (int i = 0; i < 64; i++) {
			MASKS[i] = 1L << i;
		}
	}

	long bits;

	/**
	 * Creates a new BitSet with 64 cleared entries.
	 */
	public BitSet64() {
	}

	@Override
	public boolean get(int bitIndex) {
		return (bits & MASKS[bitIndex]) != 0;
	}

	@Override
	public void set(int bitIndex, boolean f) {
		if (f) {
			bits |= MASKS[bitIndex];
		} else {
			bits &= ~MASKS[bitIndex];
		}
	}

}
