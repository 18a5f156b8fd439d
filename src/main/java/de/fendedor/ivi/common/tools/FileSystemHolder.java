/*
 * Keeps one lazily opened FileSystem and opens a new one through the creator when it is null or
 * closed. getPath and readFile pass each IOException to checkIOException and then rethrow it.
 * After a ClosedChannelException the held file system is closed, so the next getFileSystem call
 * creates a fresh one.
 */
package de.fendedor.ivi.common.tools;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ClosedChannelException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemHolder {

	private final static Logger logger  = LoggerFactory.getLogger(FileSystemHolder.class);



	private final FileSystemCreator fileSystemCreator;
	private final String name;

	private FileSystem fileSystem;

	public FileSystemHolder(String name, FileSystemCreator fileSystemCreator) {
		this.name = name;
		this.fileSystemCreator = fileSystemCreator;
	}

	/**
	 * Any other exception type is rethrown at once; a ClosedChannelException is handled and the
	 * method returns normally.
	 */
	public void checkIOException(IOException exception) throws IOException {
		try {
			throw exception;
		} catch (ClosedChannelException ex) {
			// Clears the current thread's interrupt flag before the next attempt.
			Thread.interrupted();
			logger.info("FileChannel '{}' geschlossen ... neuer Versuch...!", name);
			if (fileSystem != null) {
				fileSystem.close();
			}
		}
	}

	/**
	 * Synchronized, so concurrent callers cannot each create their own file system.
	 */
	public synchronized FileSystem getFileSystem() throws IOException {
		if (isFileSystemOk()) {
			return fileSystem;
		}
		fileSystem = fileSystemCreator.createFileSystem();
		return fileSystem;
	}

	private boolean isFileSystemOk() {
		if (fileSystem != null && fileSystem.isOpen()) {
			return true;
		}
		return false;
	}

	public Path getPath(String first, String... more) throws IOException {
		try {
			return getFileSystem().getPath(first, more);
		} catch (IOException e) {
			checkIOException(e);
			throw e;
		}
	}

	public byte[] readFile(Path path) throws IOException {
		try {
			try (InputStream in = Files.newInputStream(path)) {
				return StreamTools.readInputStream(in);
			}
		} catch (IOException e) {
			checkIOException(e);
			throw e;
		}
	}

}
