/*
 * Converts bytes to the standard Base64 alphabet with '=' padding and back. It works either on
 * whole values (byte array to String and back) or as streams (an InputStream read as Base64 text
 * through a Reader, and Base64 text read as bytes through an InputStream). All four paths share
 * two helpers: encode3Bytes turns up to three bytes into four characters, and decode4Chars turns
 * four characters into one to three bytes using the toInt table filled at class load.
 */
package de.fendedor.ivi.common.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class Base64 {

	// the base64 alphabet
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray(); //$NON-NLS-1$
	
	// int ~ char for reverse lookup
	private static int[] toInt = new int[128];

	static {
		for (int i = 0; i < ALPHABET.length; i++) {
			toInt[ALPHABET[i]] = i;
		}
	}

	/**
	 * Writes into buffer from index and returns the byte count: '=' in the third position stops
	 * after one byte, '=' in the fourth after two. Example "TWE=": the values 19, 22 and 4 give
	 * (19<<2)|(22>>4)=77, then ((22<<4)|(4>>2))&255=97, and the method returns 2.
	 */
	private static int decode4Chars(char[] charBuf, byte buffer[], int index) {
	    int MASK = 255;
		int c0 = toInt[charBuf[0]];
	    int c1 = toInt[charBuf[1]];
	    buffer[index++] = (byte) (((c0 << 2) | (c1 >> 4)) & MASK);
	    
	    if (charBuf[2] == '=') {
	      return 1;
	    }
	    
	    int c2 = toInt[charBuf[2]];
	    buffer[index++] = (byte) (((c1 << 4) | (c2 >> 2)) & MASK);
	    
	    if (charBuf[3] == '=') {
	      return 2;
	    }
	    
	    int c3 = toInt[charBuf[3]];
	    buffer[index++] = (byte) (((c2 << 6) | c3) & MASK);
	    
	    return 3;
	}

	/**
	 * lenByteBuf counts the bytes left from indexByteBuf and may exceed 3; only the first three
	 * are used, and missing ones read as zero.
	 */
	private static void encode3Bytes(byte[] byteBuf, int lenByteBuf, int indexByteBuf, char[] buffer, int indexBuffer) {
		if(0 == lenByteBuf) {
			return;
		}
		final int MASK = 63;
		int size = lenByteBuf;
		
		byte b0 = byteBuf[indexByteBuf++];
		byte b1 = (1 < lenByteBuf ? byteBuf[indexByteBuf++] : 0);
		byte b2 = (2 < lenByteBuf ? byteBuf[indexByteBuf++] : 0);
		buffer[indexBuffer++] = ALPHABET[(b0 >> 2) & MASK];
		// & 0xFF keeps a negative byte from sign-extending into the bits that are shifted down.
		buffer[indexBuffer++] = ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & MASK];
		buffer[indexBuffer++] = ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & MASK];
		buffer[indexBuffer++] = ALPHABET[b2 & MASK];
		if (size < 3) {
			// The cases have no break, so one byte runs both cases and turns the last two
			// characters into '=', while two bytes turn only the last one; for example, 'M' (77)
			// gives 'T', 'Q', "==".
			switch (size % 3) {
				case 1 : {
					buffer[--indexBuffer] = '=';
				}
				case 2 : {
					buffer[--indexBuffer] = '=';
				}
			}
		}
	}

	/**
	 * Encode a byte array as Base64 string
	 * @param buf data
	 * @return base64 encoded
	 */
	public static String encode(byte[] buf) {
		int size = buf.length;
		// Rounds up to whole four-character groups, e.g. 4 bytes give 8 characters.
		char[] ar = new char[((size + 2) / 3) * 4];
		int charPos = 0;
		for (int i = 0; i < size; i += 3) {
			encode3Bytes(buf, size - i, i, ar, charPos);
			charPos += 4;
		}
		return new String(ar);
	}
	
	/**
	 * Encodes a stream to a Reader
	 * @param stream the data
	 * @return reader delivering the base64 representation
	 */
	public static Reader encode(final InputStream stream) {
		return new Reader() {
			
			final char[] charBuf = new char[4];
			final byte[] byteBuf = new byte[3];
			
			// Starts at 4 so that the first read fills the group buffer.
			int idx = 4;
			
			boolean eof = false;

			@Override
			public int read(char[] cbuf, int off, int len) throws IOException {
			    int r = 0;
			    
				while (r < len) {
					if (idx >= 4) {
						
						if(eof) {
							break;
						}
						
						int l = 0;
						// Keeps reading until it has three bytes or the stream ends, so a short
						// read in mid-stream is never taken as the end and padded.
						while (l < 3) {
							int l2 = stream.read(byteBuf, l, 3 - l);
							if(l2 < 0) {
								break;
							}
							l += l2;
						}
						if(l < 3) {
							eof = true;
						}
						
						if(0 == l) {
							break;
						}
						
						encode3Bytes(byteBuf, l, 0, charBuf, 0);
						idx = 0;
					}
					cbuf[off + r] = charBuf[idx++];
					r++;
				}
				
				// Returns -1 only when nothing could be copied; a call that hits the end partway
				// through returns the shorter count.
				if (0 == r) {
					assert eof;
					return -1;
				}
				
				return r;
			}

			@Override
			public void close() throws IOException {
				stream.close();
			}
		};
	}

	/**
	 * Decode base64 string data to byte array
	 * @param s the base64 string representation
	 * @return the data
	 */
	public static byte[] decode(String s) {
		char[] charBuf = new char[4];
		int delta = 0;
		// Each trailing '=' means one byte fewer, e.g. for "TWE=" the length is 4*3/4-1 = 2.
		if (s.endsWith("==")) { //$NON-NLS-1$
			delta = 2;
		} else if (s.endsWith("=")) { //$NON-NLS-1$
			delta = 1;
		}
		byte[] buffer = new byte[s.length() * 3 / 4 - delta];
		int index = 0;
		for (int i = 0; i < s.length(); i += 4) {
			for (int j = 0; j < 4; j++) {
				if (j + i < s.length()) {
					charBuf[j] = s.charAt(i + j);
				} else {
					// A short last group is padded with '=', so "TWE" also decodes to 2 bytes.
					charBuf[j] = '=';
				}
			}
			index += decode4Chars(charBuf, buffer, index);
		}
		return buffer;
	}

	/**
	 * Decode base64 string data to a stream
	 * @param reader the base64 string representation
	 * @return the data
	 */
	public static InputStream decode(final Reader reader) {
		return new InputStream() {

			final char[] charBuf = new char[4];
			final byte[] byteBuf = new byte[3];

			// idx >= len forces a refill on the first read.
			int idx = 3;
			int len = 0;

			@Override
			public int read() throws IOException {

				while (idx >= len) {
					int l = reader.read(charBuf);
					if (l < 0) {
						return -1;
					}
					while (l < 4) {
						int x = reader.read(charBuf, l, 4 - l);
						if (x < 0) {
							break;
						}
						l += x;
					}
					// pad an incomplete last quadruple
					while (l < 4) {
						// With assertions enabled this throws AssertionError, so a truncated last
						// group is padded only when they are off.
						assert false;
						charBuf[l++] = '=';
					}

					len = decode4Chars(charBuf, byteBuf, 0);

					idx = 0;

					if (0 == len) {
						return -1;
					}
				}
				// Masks the value to 0..255 because InputStream reserves -1 for end of stream.
				return byteBuf[idx++] & 0xff;
			}

			@Override
			public void close() throws IOException {
				reader.close();
			}
		};
	}

}
