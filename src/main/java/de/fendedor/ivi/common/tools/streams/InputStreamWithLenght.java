/*
 * Passes reads through unchanged and carries a length supplied by the creator; nothing checks it
 * against the bytes actually read.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.FilterInputStream;
import java.io.InputStream;

public class InputStreamWithLenght extends FilterInputStream {
	private final long lenght;
	
	public InputStreamWithLenght(InputStream in, long lenght) {
		super(in);
		this.lenght=lenght;
	}
	
	public long getLenght() {
		return lenght;
	}
}
