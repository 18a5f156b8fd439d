/*
 * Writes the file's content to a given output stream in 1024-byte chunks; the file stream is
 * closed by try-with-resources, while the output stream is left open.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileOutputStreamHandler implements OutputStreamHandler {
	private final File file;

	public FileOutputStreamHandler(File file) {
		this.file=file;
	}

	@Override
	public boolean handleOutputStream(OutputStream out) throws IOException {
		try(FileInputStream in = new FileInputStream(file)) {
			StreamTools.readInputstreamToOutputStream(in, out, 1024);
		}
		return true;
	}

}
