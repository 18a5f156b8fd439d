/*
 * Abstracts where a fresh input stream comes from, such as a file, a byte array or a class-path
 * resource.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamCreator {

	InputStream createInputStream() throws IOException;

}
