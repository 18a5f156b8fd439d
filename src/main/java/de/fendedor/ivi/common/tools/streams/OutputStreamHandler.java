/*
 * Callback that writes to a given output stream and reports the outcome as a boolean.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamHandler {
	boolean handleOutputStream(OutputStream out) throws IOException;
}
