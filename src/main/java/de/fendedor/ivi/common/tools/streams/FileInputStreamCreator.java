/*
 * Opens a new FileInputStream on the stored file for each call. A missing or unreadable file gives
 * FileNotFoundException, and the caller must close the stream.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileInputStreamCreator implements InputStreamCreator {
	private final File file;
	
	public FileInputStreamCreator(File file) {
		this.file=file;
	}

	@Override
	public InputStream createInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

}
