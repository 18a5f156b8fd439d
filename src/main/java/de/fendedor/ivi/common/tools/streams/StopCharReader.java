/*
 * Reads from another reader up to a stop character, which is consumed but never returned. After
 * that, every read reports end of stream.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public class StopCharReader extends FilterReader {
	private final char stopChar;
	private boolean eof=false;

	public StopCharReader(Reader in, char stopChar) {
		super(in);
		this.stopChar=stopChar;
	}

	@Override
	public int read() throws IOException {
		if(eof)
			return -1;
		int i = in.read();
		if(i<0)
			return -1;
		if((char)i==stopChar) {
			eof=true;
			return -1;
		}
		return i;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		if(eof)
			return -1;
		// Characters after the stop character in the same chunk have already been taken from the
		// underlying reader: "ab;cd" with stop ';' returns 2, and "cd" is not delivered.
		int l = super.read(cbuf, off, len);
		for(int i=0;i<l;i++) {
			if(cbuf[off+i]==stopChar) {
				eof=true;
				// A stop character in the first position gives -1 rather than 0, marking end of
				// stream.
				if(i==0)
					return -1;
				else
					return i;
			}
		}
		return l;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips one character at a time through read, so skipping ends at the stop character.
		char[] cb = new char[1];
		for(int i=0;i<n;i++) {
			if(read(cb, 0, 1)==-1)
				return i;
			else if(cb[0]==stopChar) {
				eof=true;
				return i;
			}
		}
		return n;
	}
	
	
}
