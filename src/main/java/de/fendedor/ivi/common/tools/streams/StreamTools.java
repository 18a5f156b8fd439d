/*
 * Static helpers for byte and character streams. Loops keep calling read or skip until the
 * requested amount is reached or the stream ends. Four-byte little-endian int conversion is shared
 * with the chunk encoding streams. Other helpers copy whole streams, and wrappers change how
 * closing behaves.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Tools for reading, writing and copying streams
 */
public class StreamTools {

	private StreamTools() {
	}

	/**
	 * This has some value, as inputStreams do not always skip the given
	 * parameter completely
	 */
	public static long skip(InputStream in, long n) throws IOException {
		// skip may stop short, so the remaining bytes are consumed one read at a time. The result
		// is less than n only when the stream ends first.
		long x = in.skip(n);
		while (x < n)
			if (in.read() < 0)
				return x;
			else
				x++;
		return n;
	}

	/**
	 * This has some value, as inputStreams do not always read the given
	 * parameter completely
	 */
	public static int readByteArrayFromInputStream(InputStream in, byte[] ar) throws IOException {
		int r = 0;
		int l = 0;
		while (l < ar.length) {
			r = in.read(ar, l, ar.length - l);
			if (r < 0)
				break;
			l += r;
		}
		return l;
	}

	public static int readIntFromInputStream(InputStream in) throws IOException {
		// Bytes arrive lowest first, so 0x02, 0x01, 0x00, 0x00 gives 258. An end of stream before
		// the fourth byte throws EOFException rather than returning a partial value.
		int n = 0;
		for (int i = 0; i < 4; i++) {
			int v = in.read();
			if (v < 0)
				throw new EOFException();
			n |= ((0xFF & v) << (8 * i));
		}
		return n;
	}

	public static int readIntFromByteArray(byte[] in) {
		// Only the first four bytes are used, in the same little-endian order, so longer arrays
		// are accepted.
		if (in.length < 4)
			throw new IllegalArgumentException("in must be 4 bytes long!");
		int n = 0;
		for (int i = 0; i < 4; i++) {
			int v = in[i];
			n |= ((0xFF & v) << (8 * i));
		}
		return n;
	}

	public static void writeIntToOutputStream(int n, OutputStream out) throws IOException {
		// The low byte is written first, so 258 goes out as 0x02, 0x01, 0x00, 0x00, the order the
		// read methods expect. -1 becomes four 0xFF bytes.
		for (int i = 0; i < 4; i++) {
			out.write((byte) (n >> (8 * i)));
		}
	}

	public static byte[] writeIntToByteArray(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++)
			b[i] = (byte) (n >> (8 * i));
		return b;
	}

	public static byte[] readInputStream(InputStream in, int len) throws IOException {
		// A non-positive length means no limit, and the whole stream is read instead.
		if (len <= 0) {
			return readInputStream(in);
		}
		byte[] temp;
		byte[] buff = new byte[len];
		int pos = 0;
		int l;
		// The loop stops when the array is full, because a zero-length read returns 0, or when the
		// stream ends.
		while ((l = in.read(buff, pos, len - pos)) > 0) {
			pos += l;
		}
		// A shorter stream yields a trimmed copy: asking for 10 bytes from a stream holding 6
		// returns a 6-byte array.
		if (pos < len) {
			temp = new byte[pos];
			System.arraycopy(buff, 0, temp, 0, pos);
			buff = temp;
		}
		return buff;
	}

	public static byte[] readInputStream(InputStream in) throws IOException {
		int l = in.available();
		// available() is only used to size the buffer, with 1024 when it reports nothing.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(l > 0 ? l : 1024);

		byte[] buff = new byte[256];
		while ((l = in.read(buff)) > 0) {
			baos.write(buff, 0, l);
		}
		return baos.toByteArray();
	}

	public static String readReader(Reader r) throws IOException {
		StringWriter w = new StringWriter();
		readReaderToWriter(r, w, 0);
		return w.toString();
	}

	public static int readInputstreamToBuffer(InputStream is, byte[] buffer) throws IOException {
		int pos = 0;
		while (pos < buffer.length) {
			int bytesRead = is.read(buffer, pos, buffer.length - pos);
			if (bytesRead == -1) {
				break;
			}
			pos += bytesRead;
		}
		return pos;
	}

	public static void readInputstreamToOutputStream(InputStream is, OutputStream os, int bufferSize)
			throws IOException {
		if (bufferSize <= 0) {
			bufferSize = 1024;
		}
		readInputstreamToOutputStream(is, os, new byte[bufferSize]);
	}

	public static void readInputstreamToOutputStream(InputStream is, OutputStream os, byte[] buf)
			throws IOException {
		int l;
		// A read of zero bytes writes nothing and the loop continues; only -1 ends the copy.
		while ((l = is.read(buf)) >= 0)
			os.write(buf, 0, l);
	}

	public static void readReaderToWriter(Reader is, Writer os, int bufferSize) throws IOException {
		if (bufferSize <= 0) {
			bufferSize = 1024;
		}
		readReaderToWriter(is, os, new char[bufferSize]);
	}

	public static void readReaderToWriter(Reader is, Writer os, char[] buf) throws IOException {
		// An empty buffer could make read return 0 without ever reaching -1, so the loop would
		// never end.
		if (buf.length == 0)
			throw new IllegalArgumentException();
		int l;
		while ((l = is.read(buf)) >= 0)
			os.write(buf, 0, l);
	}

	public static InputStream createUncloseableInputStream(InputStream in) {
		// close does nothing, so the wrapped stream stays open when a caller closes the wrapper.
		// All other calls pass through FilterInputStream to the wrapped stream.
		return new FilterInputStream(in) {
			public void close() {
			}
		};
	}

	public static OutputStream createUncloseableOutputStream(OutputStream out) {
		// The same applies to output. FilterOutputStream also passes bulk writes on one byte at a
		// time.
		return new FilterOutputStream(out) {
			public void close() {
			}
		};
	}

	public static InputStream createAutocloseInputStream(InputStream in) {
		return new FilterInputStream(in) {
			@Override
			protected void finalize() throws Throwable {
				super.close();
				super.finalize();
			}
		};
	}

	public static OutputStream createAutocloseOutputStream(OutputStream out) {
		return new FilterOutputStream(out) {
			@Override
			protected void finalize() throws Throwable {
				// Closing works the same way for output streams, and FilterOutputStream.close
				// flushes before closing.
				super.close();
				super.finalize();
			}
		};
	}

}
