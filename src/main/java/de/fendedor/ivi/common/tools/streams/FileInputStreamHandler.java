/*
 * Copies a given input stream into the file in 1024-byte chunks, replacing any existing content;
 * only the file stream is closed here.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInputStreamHandler implements InputStreamHandler {
	private final File file;
	
	public FileInputStreamHandler(File file) {
		this.file=file;
	}

	@Override
	public boolean handleInputStream(InputStream in) throws IOException {
		try(FileOutputStream out = new FileOutputStream(file)) {
			StreamTools.readInputstreamToOutputStream(in, out, 1024);
		}
		// Returns true once the copy finishes; failures arrive as IOException instead.
		return true;
	}

}
