package de.fendedor.ivi.common.tools.streams;

import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * Reads the first stream to its end, then the second. Closing closes both.
 */
public class CompositeInputStream extends SequenceInputStream {

	public CompositeInputStream(InputStream first, InputStream second) {
		super(first, second);
	}
}
