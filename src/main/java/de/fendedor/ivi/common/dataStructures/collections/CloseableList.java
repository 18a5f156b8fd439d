package de.fendedor.ivi.common.dataStructures.collections;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A simple list of {@link Closeable} objects with close combining all close calls of all objects.
 * 
 *
 */
public class CloseableList extends ArrayList<Closeable> implements Closeable {
	private static final long serialVersionUID = 1L;

	/**
	 * Call {@link Closeable#close()} on every list element.
	 * @throws IOException if one of the close-calls threw an IOException. 
	 */
	@Override
	public void close() throws IOException {
		// Elements are closed in list order. Every element is closed; the first IOException
		// is rethrown afterwards, with any further ones attached as suppressed.
		IOException first = null;
		for (Closeable c : this) {
			try {
				c.close();
			} catch (IOException e) {
				if (first == null) {
					first = e;
				} else {
					first.addSuppressed(e);
				}
			}
		}
		if (first != null) {
			throw first;
		}
	}
}
