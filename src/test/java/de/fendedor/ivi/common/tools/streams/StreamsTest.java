/*
 * Checks ReplacingInputStream and ReplacingOutputStream, which replace a byte sequence while
 * reading or writing and must agree on every case. It also checks StreamTools helpers with a
 * stream that returns only a few bytes per read, WritingInputStreamHandler and StopCharReader. The
 * texts are ASCII, so each character is one byte.
 */
package de.fendedor.ivi.common.tools.streams;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StreamsTest {

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static String replaceReading(String text, String search, String replace) throws IOException {
		try (InputStream in = new ReplacingInputStream(new ByteArrayInputStream(bytes(text)), bytes(search), bytes(replace))) {
			return new String(StreamTools.readInputStream(in), StandardCharsets.US_ASCII);
		}
	}

	private static String replaceWriting(String text, String search, String replace) throws IOException {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		try (OutputStream out = new ReplacingOutputStream(target, bytes(search), bytes(replace))) {
			out.write(bytes(text));
		}
		return target.toString("US-ASCII");
	}

	@Test
	void replacingStreamsReplaceEveryMatchAndKeepBrokenOffOnes() throws IOException {
		// The cases cover two matches with a longer replacement, an empty replacement that deletes
		// the match, and a partial match at the end ("a" after "ab" or "abc") that must be kept as
		// it was.
		for (String[] c : new String[][] { { "ab-xab-a", "ab", "XYZ", "XYZ-xXYZ-a" }, { "xaby", "ab", "", "xy" }, { "aba", "ab", "Q", "Qa" },
				{ "abca", "abc", "-", "-a" } }) {
			assertEquals(c[3], replaceReading(c[0], c[1], c[2]), c[0]);
			assertEquals(c[3], replaceWriting(c[0], c[1], c[2]), c[0]);
		}
		// a partial match at the end is written when the stream closes
		assertEquals("xa", replaceWriting("xa", "ab", "Q"));
		assertEquals("xa", replaceReading("xa", "ab", "Q"));
	}

	@Test
	void replacingStreamsFindAMatchStartingInsideABrokenOffOne() throws IOException {
		// The first "a" starts a partial match that fails at the second "a", but that second "a"
		// starts the real match, so the search must restart inside the failed one and give "aX",
		// not "aab".
		assertEquals("aX", replaceReading("aab", "ab", "X"));
		assertEquals("aX", replaceWriting("aab", "ab", "X"));
	}

	@Test
	void streamToolsCopyFullyAndWriteIntsLittleEndian() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamTools.writeIntToOutputStream(0x01020304, out);
		// The lowest byte is written first: 0x01020304 becomes 4, 3, 2, 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, out.toByteArray());
		assertEquals(-2, StreamTools.readIntFromInputStream(new ByteArrayInputStream(StreamTools.writeIntToByteArray(-2))));

		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// a stream that hands out at most 7 bytes per read
		InputStream trickling = new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 7));
			}
		};
		// skip reports all 1000 bytes although each read is short.
		assertEquals(1000, StreamTools.skip(trickling, 1000));
		byte[] chunk = StreamTools.readInputStream(trickling, 100);
		assertEquals(100, chunk.length);
		// The chunk starts right after the skipped bytes, at data[1000].
		assertEquals(data[1000], chunk[0]);
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		new WritingInputStreamHandler(copy).handleInputStream(trickling);
		// The handler copies the rest of the stream: 5000 - 1000 - 100 = 3900 bytes, ending with
		// data[4999].
		assertEquals(data.length - 1100, copy.size());
		assertEquals(data[4999], copy.toByteArray()[copy.size() - 1]);
		// The limit of 10 holds even when more bytes are available.
		assertEquals(10, StreamTools.readInputStream(new ByteArrayInputStream(data), 10).length);
	}

	@Test
	void stopCharReaderEndsAtTheStopChar() throws IOException {
		StopCharReader reader = new StopCharReader(new StringReader("name=wert;rest"), ';');
		assertEquals("name=wert", StreamTools.readReader(reader));
		// Reading stops at ';', which is not returned, and the reader then reports its end, so
		// "rest" is never delivered.
		assertEquals(-1, reader.read());
	}
}
