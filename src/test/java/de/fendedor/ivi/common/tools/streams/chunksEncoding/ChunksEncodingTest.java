/*
 * Round-trips byte arrays through ChunksEncodeOutputStream and ChunksDecodeInputStream and checks
 * that the decoded bytes equal the input. One test encodes with an RSA key-exchanging cipher pair;
 * the others use GZipEncoding on both sides. Between them they cover data spanning several chunks
 * of the default size, an explicit chunk size of 10000, reading to the end after close, and highly
 * compressible input.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ChunksEncodingTest {

	@Test
	void encryptedChunkStreamRoundTrip() throws Exception {
		// A 1024-bit RSA pair is generated per run. The public key goes to the client factory as
		// an X509 spec and the private key to the server factory as a PKCS8 spec; the client keeps
		// the encoder (getO1) and the server the decoder (getO2).
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		ChunksEncoder client = new KeyExchangingCipherClientEndcodingFactory(new X509EncodedKeySpec(keys.getPublic().getEncoded()))
				.createChunksEncodings().getO1();
		ChunksDecoder server = new KeyExchangingCipherServerEndcodingFaktory(new PKCS8EncodedKeySpec(keys.getPrivate().getEncoded()))
				.createChunksEncodings().getO2();

		// several chunks of the default size
		byte[] data = new byte[3 * ChunksEncodeOutputStream.COUNT_BYTES_DEFAULT + 123];
		// A fixed seed makes the random data the same on every run.
		new Random(1).nextBytes(data);
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		try (ChunksEncodeOutputStream out = new ChunksEncodeOutputStream(encoded, client)) {
			out.write(data);
			out.flush();
		}

		try (ChunksDecodeInputStream in = new ChunksDecodeInputStream(new ByteArrayInputStream(encoded.toByteArray()), server)) {
			// readNBytes with the exact length has to read across every chunk boundary to fill the
			// array.
			assertArrayEquals(data, in.readNBytes(data.length));
		}
	}

	@Test
	void closedChunkStreamReadsToItsEnd() throws Exception {
		// One full default chunk plus 1000 bytes, written with no explicit flush, so close alone
		// has to emit the trailing part.
		byte[] data = new byte[ChunksEncodeOutputStream.COUNT_BYTES_DEFAULT + 1000];
		new Random(2).nextBytes(data);
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		try (ChunksEncodeOutputStream out = new ChunksEncodeOutputStream(encoded, new GZipEncoding())) {
			out.write(data);
		}

		try (ChunksDecodeInputStream in = new ChunksDecodeInputStream(new ByteArrayInputStream(encoded.toByteArray()), new GZipEncoding())) {
			assertArrayEquals(data, StreamTools.readInputStream(in));
			// After all data has been read, a further read must report end of stream with -1
			// rather than block or throw.
			assertEquals(-1, in.read());
		}
	}

	@Test
	void gzipChunksAboveTheDefaultSizeDecode() throws Exception {
		byte[] data = new byte[25000];
		new Random(3).nextBytes(data);
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		// The chunk size is passed explicitly here, so 25000 bytes are two and a half chunks of
		// 10000.
		try (ChunksEncodeOutputStream out = new ChunksEncodeOutputStream(encoded, 10000, new GZipEncoding())) {
			out.write(data);
			out.flush();
		}

		try (ChunksDecodeInputStream in = new ChunksDecodeInputStream(new ByteArrayInputStream(encoded.toByteArray()), new GZipEncoding())) {
			assertArrayEquals(data, in.readNBytes(data.length));
		}
	}

	@Test
	void compressibleGzipChunksDecodeUnchanged() throws Exception {
		byte[] data = new byte[3 * ChunksEncodeOutputStream.COUNT_BYTES_DEFAULT];
		Random random = new Random(4);
		for (int i = 0; i < data.length; i++) {
			// Only the bytes 'a' to 'd' occur, so gzip shrinks each chunk well below its input
			// size, and decoding must still restore the full length.
			data[i] = (byte) ('a' + random.nextInt(4));
		}
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		try (ChunksEncodeOutputStream out = new ChunksEncodeOutputStream(encoded, new GZipEncoding())) {
			out.write(data);
		}

		try (ChunksDecodeInputStream in = new ChunksDecodeInputStream(new ByteArrayInputStream(encoded.toByteArray()), new GZipEncoding())) {
			assertArrayEquals(data, StreamTools.readInputStream(in));
		}
	}
}
