package de.fendedor.ivi.common.dataStructures.arrays;

import java.util.Arrays;

/**
 * Wraps a byte array so it can serve as a map key: equals and hashCode go by content. The array is
 * kept, not copied.
 */
public class ByteArray {
	private final byte[] data;

	public ByteArray(byte[] data) {
		this.data = data;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ByteArray)) {
			return false;
		}
		return Arrays.equals(data, ((ByteArray) obj).data);
	}
}
