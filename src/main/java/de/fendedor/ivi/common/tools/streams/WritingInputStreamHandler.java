/*
 * Copies the whole given input stream into the output stream fixed at construction, using a
 * 1024-byte buffer, and reports true. Neither stream is closed here.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WritingInputStreamHandler implements InputStreamHandler {

	private final OutputStream out;

	public WritingInputStreamHandler(OutputStream out) {
		super();
		this.out = out;
	}

	@Override
	public boolean handleInputStream(InputStream in) throws IOException {
		StreamTools.readInputstreamToOutputStream(in, out, 1024);
		return true;
	}

	public OutputStream getOut() {
		return out;
	}

}
