/*
 * Replaces every occurrence of one byte sequence with another while bytes are written.
 * FilterOutputStream sends array writes through write(int), so every byte passes through the
 * matcher. matchPosition counts the leading bytes of search held back so far. An empty replacement
 * deletes each match. close writes out a partial match before closing the stream.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ReplacingOutputStream extends FilterOutputStream {
	private final byte[] search;
	private final byte[] replace;
	private int matchPosition = 0;
	
	public ReplacingOutputStream(OutputStream out, byte[] search, byte[] replace) {
		super(out);
		if(search==null)
			throw new NullPointerException("search"); //$NON-NLS-1$
		if(replace==null)
			throw new NullPointerException("replace"); //$NON-NLS-1$
		if(search.length<=0 )
			throw new IllegalArgumentException("'search' must be at least 1 byte long!"); //$NON-NLS-1$
		this.search=search;
		this.replace=replace;
	}

	@Override
	public void write(int b) throws IOException {
		// search has at least one byte and matchPosition is reset after a full match, so the index
		// stays in range.
		if(search[matchPosition]==(byte)b) {
			// matching
			matchPosition++;
			if(matchPosition==search.length) {
				// match found
				out.write(replace);
				matchPosition=0;
			}
		}else {
			// The held bytes after the first are fed back through write, so a match can restart
			// inside them: with search "aab", writing "aaa" emits one "a" and keeps "aa" held.
			int held=matchPosition;
			matchPosition=0;
			if(held>0) {
				// matching stopped: write the first held byte, test the rest and b again
				out.write(search[0]);
				for(int i=1;i<held;i++)
					write(search[i]);
				write(b);
			}else
				out.write(b);
		}
	}

	@Override
	public void close() throws IOException {
        if(matchPosition>0) {
			// A partial match still held at close is written unchanged before the stream closes.
			out.write(search, 0, matchPosition);
		}
		super.close();
	}
	
	

}
