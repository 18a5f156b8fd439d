/*
 * Callback that consumes a given input stream and reports the outcome as a boolean.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamHandler {
	boolean handleInputStream(InputStream in) throws IOException;
}
