package de.fendedor.ivi.common.tools.streams;

import java.io.ByteArrayInputStream;

/**
 * ByteArrayInputStream that exposes and can reinitialize its internal buffer.
 *
 */
public class MyByteArrayInputStream extends ByteArrayInputStream {

	public MyByteArrayInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	public MyByteArrayInputStream(byte[] buf) {
		super(buf);
	}

	public void init(MyByteArrayOutputStream out) {
		// Shares the output stream's array without copying, reading only its first getCount bytes.
		init(out.getBuffer(), 0, out.getCount());
	}
	
	public void init(byte[] buffer, int offset, int length) {
		this.buf=buffer;
		this.pos=offset;
		// The end is clamped to the array: a buffer of length 10 with offset 4 and length 20 gives
		// count 10.
		this.count = Math.min(offset + length, buf.length);
		// The mark goes to the new start, so reset returns to offset rather than 0.
		this.mark = offset;
	}

	public byte[] getBuffer() {
		return buf;
	}

	public int getCount() {
		return count;
	}

}
