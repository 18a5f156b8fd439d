/*
 * Reads a whole input stream into memory for getData; getData is null before the first call, and
 * each call replaces the previous data.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.IOException;
import java.io.InputStream;

public class SimpleInputStreamHandler implements InputStreamHandler {
	byte[] data;

	@Override
	public boolean handleInputStream(InputStream in) throws IOException {
		data=StreamTools.readInputStream(in);
		return true;
	}

	public byte[] getData() {
		return data;
	}
	
}
