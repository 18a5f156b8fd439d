/*
 * Creates a new stream over the same array on every call, so the data can be read again from the
 * start; the array is stored, not copied.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayInputStreamCreator implements InputStreamCreator {
	private final byte[] data;
	
	public ByteArrayInputStreamCreator(byte[] data) {
		this.data=data;
	}

	@Override
	public InputStream createInputStream() {
		return new ByteArrayInputStream(data);
	}

}
