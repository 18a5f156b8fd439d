package de.fendedor.ivi.common.tools.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class ReplacingInputStream extends FilterInputStream {
	private final byte[] search;
	private final byte[] replace;
	
	/**
	 * Counts the search bytes matched so far. While returnBuffer is set, it instead counts the
	 * buffer bytes to emit before returnByte.
	 */
	private int matchPosition = 0;
	private byte[] returnBuffer;
	private int returnBufferPos = 0;
	/**
	 * Emitted after returnBuffer is drained. A value of -1 reports end of stream.
	 */
	private int returnByte = -1;

	public ReplacingInputStream(InputStream in, byte[] search, byte[] replace) {
		super(in);
		if(search==null)
			throw new NullPointerException("search"); //$NON-NLS-1$
		if(replace==null)
			throw new NullPointerException("replace"); //$NON-NLS-1$
		if(search.length<=0 )
			throw new IllegalArgumentException("'search' must be at least 1 byte long!"); //$NON-NLS-1$
		this.search=search;
		this.replace=replace;
		// holds the bytes to test again after a broken-off match
		this.in=new PushbackInputStream(in, search.length);
	}

	/* (non-Javadoc)
	 * @see java.io.FilterInputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Goes through read() byte by byte so replacement applies. It returns fewer than len at
		// end of stream, or -1 if nothing was read.
		for(int i=0;i<len;i++) {
			int c = read();
			if(c<0) {
				if(i==0)
					return -1;
				else
					return i;
			}else {
				b[off+i]=(byte)c;
			}
		}
		return len;
	}

	@Override
	public long skip(long n) throws IOException {
		// Goes through read() so skipped bytes are counted after replacement.
		long skipped=0;
		while(skipped<n && read()>=0)
			skipped++;
		return skipped;
	}

	@Override
	public int read() throws IOException {
		while(true) {
			if(returnBuffer!=null) {
				// Buffer drained: emit the final byte and start matching afresh.
				if(returnBufferPos==matchPosition) {
					returnBuffer=null;
					matchPosition=0;
					return returnByte;
				}
				assert(returnBufferPos<matchPosition);
				return returnBuffer[returnBufferPos++]&0xFF;
			}
			int c = super.read();
			if(c<0) {
				if(matchPosition>0) {
					// return the matched part of search, then end of stream
					returnBufferPos=0;
					returnBuffer=search;
					// -1 makes end of stream follow the pending partial match.
					returnByte=c;
				}else {
					return c;
				}
			}else {
				// search.length>=1
				if(search[matchPosition]==(byte)c) {
					// matching
					matchPosition++;
					if(matchPosition==search.length) {
						// match found
						if(replace.length==0) {
							// dont replace
							matchPosition=0;
						}else {
							// replace with buffer
							returnBufferPos=0;
							returnBuffer=replace;
							// The last replace byte goes through returnByte. For example, "xyz"
							// emits x and y from the buffer, then z.
							returnByte = replace[replace.length-1]&0xFF;
							matchPosition=replace.length-1;
						}
					}
				}else {
					if(matchPosition>0) {
						// matching stopped: return the first held byte, test the rest and c again
						((PushbackInputStream)in).unread(c);
						((PushbackInputStream)in).unread(search, 1, matchPosition-1);
						matchPosition=0;
						return search[0]&0xFF;
					}else {
						// return current char
						return c;
					}
				}
			}
		}
	}

}
