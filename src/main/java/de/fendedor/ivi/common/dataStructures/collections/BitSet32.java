package de.fendedor.ivi.common.dataStructures.collections;

/**
 * Compact implementation of a {@link BitSet} supporting a maximum bit count of 32.
 */
public class BitSet32 implements BitSet {

	/**
	 * MASKS[i] has only bit i set, for example MASKS[3] = 8. An index outside 0..31 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final static int[] MASKS = new int[32];
	static {
		for (int i = 0; i < 32; i++) {
			MASKS[i] = 1 << i;
		}
	}

	int bits;

	/**
	 * Creates a new BitSet with 32 cleared entries.
	 */
	public BitSet32() {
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
