/*
 * Gives direct access to ByteArrayOutputStream's internal array and count, so written data can be
 * handed on without toByteArray copying it.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * ByteArrayOutputStream that exposes its internal buffer and count.
 *
 */
public class MyByteArrayOutputStream extends ByteArrayOutputStream {
	
	public MyByteArrayOutputStream() {
		super();
	}

	public MyByteArrayOutputStream(int size) {
		super(size);
	}

	public byte[] getBuffer() {
		return buf;
	}

	public void setBuffer(byte[] buf) {
		this.buf=buf;
		// Resetting count makes later writes start at index 0 of the new array.
		count=0;
	}
	
	public void setCount(int count) {
		// Only the upper bound is checked against the array length.
		if(count>buf.length)
			throw new IllegalArgumentException();
		this.count=count;
	}

	public int getCount() {
		return count;
	}
	
	public void ensureCapacity(int capacity) {
		// Grows the array to exactly capacity and keeps its content; smaller values leave the
		// array unchanged.
		if(capacity>buf.length)
			buf = Arrays.copyOf(buf, capacity);
	}


}
