/*
 * Callback that opens a FileSystem whenever it is called.
 */
package de.fendedor.ivi.common.tools;

import java.io.IOException;
import java.nio.file.FileSystem;

public interface FileSystemCreator {

	FileSystem createFileSystem() throws IOException;

}
