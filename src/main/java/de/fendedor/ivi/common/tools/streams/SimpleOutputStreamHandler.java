/*
 * Writes the same stored array to every output stream it is given, and returns that array from
 * getData.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.IOException;
import java.io.OutputStream;

public class SimpleOutputStreamHandler implements OutputStreamHandler {
	final byte[] data;

	public SimpleOutputStreamHandler(byte[] data) {
		this.data=data;
	}

	@Override
	public boolean handleOutputStream(OutputStream out) throws IOException {
		out.write(data);
		return true;
	}

	public byte[] getData() {
		return data;
	}

}
