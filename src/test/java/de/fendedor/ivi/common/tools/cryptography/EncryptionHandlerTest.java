/*
 * Encrypts a stream with one EncryptionHandler and decrypts it with a second handler built from
 * the same SynchronKeyData, then checks that the original bytes come back.
 */
package de.fendedor.ivi.common.tools.cryptography;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import de.fendedor.ivi.common.tools.cryptography.EncryptionHandler.EncryptionAlogrythms;
import de.fendedor.ivi.common.tools.cryptography.EncryptionHandler.SynchronKeyData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncryptionHandlerTest {

	@Test
	void encryptedInputStreamDecryptsWithTheSameKeys() throws Exception {
		// Both handlers share this one key object, which is why the second can decrypt; the
		// repeated text gives 1300 bytes, enough to span many cipher blocks.
		SynchronKeyData keys = new SynchronKeyData(EncryptionAlogrythms.AES_128, EncryptionAlogrythms.Blowfish_128);
		byte[] data = "Hallo, Welt! ".repeat(100).getBytes(StandardCharsets.UTF_8);

		byte[] encrypted = new EncryptionHandler(keys).encryptInputStream(new ByteArrayInputStream(data)).readAllBytes();
		try (InputStream in = new EncryptionHandler(keys).decryptInputStream(new ByteArrayInputStream(encrypted))) {
			assertArrayEquals(data, in.readAllBytes());
		}
	}
}
