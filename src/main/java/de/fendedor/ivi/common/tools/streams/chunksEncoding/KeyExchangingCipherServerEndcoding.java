/*
 * Implements the server half of an RSA-protected AES key exchange over a pair of streams.
 * initDecodingStream sets up the inherited stream state, checks the client's magic number, reads a
 * length-prefixed RSA-encrypted AES key, decrypts it with the private key and builds the inherited
 * AES encrypt and decrypt ciphers from it. initEncodedStream depends on that state, so the
 * incoming stream must be initialised before the outgoing one, which then answers with the same
 * magic number. Crypto failures reach callers only as IOException.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Unterstützt symmetrische Verschlüsselung mit Schlüsselaustausch über Assymetrische Verschlüsselung
 * (RSA) mit AES wobei eine Seite der Server ist und die Andere der client.
 * Der Client sendet den Clientseitig generierten AES Key.
 */
public class KeyExchangingCipherServerEndcoding extends CipherEndcoding {

	private final PKCS8EncodedKeySpec		rsaPrivateKeySpec;
	private SecretKeySpec					secretKeyAES;

	public KeyExchangingCipherServerEndcoding(PKCS8EncodedKeySpec rsaPrivateKeySpec) {
		this.rsaPrivateKeySpec = rsaPrivateKeySpec;
	}

	@Override
	public void initEncodedStream(OutputStream outStream) throws IOException {
		// All three are set only by initDecodingStream, so calling this first fails before
		// anything is written to the stream.
		if (cipherDecrypt == null || cipherEncrypt == null || secretKeyAES == null)
			throw new IllegalStateException("Init Inputstream first!");
		super.initEncodedStream(outStream);
		StreamTools.writeIntToOutputStream(KeyExchangingCipherClientEndcoding.MAGIC_NUMBER_KEY_EXCHANGE, outStream);
	}

	@Override
	public void initDecodingStream(InputStream inStream) throws IOException {
		// die chypher einrichten
		super.initDecodingStream(inStream);
		// der erste mogische Wert muss kommen
		{
			int magicNumberKeyExchange = StreamTools.readIntFromInputStream(inStream);
			if (magicNumberKeyExchange != KeyExchangingCipherClientEndcoding.MAGIC_NUMBER_KEY_EXCHANGE)
				throw new IOException("Header uncomplete!");
		}
		try {
			// mit RSA verschlüsselten AES Key lesen und mit dem privaten Schlüssel entschlüsseln
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PrivateKey key = factory.generatePrivate(rsaPrivateKeySpec);

			Cipher crsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			crsaCipher.init(Cipher.DECRYPT_MODE, key);
			int encLength = StreamTools.readIntFromInputStream(inStream);
			// An RSA ciphertext is at most the modulus length in bytes, rounded up: a 2048-bit key
			// gives (2048 + 7) / 8 = 256, so a negative or larger length is rejected before the
			// buffer is allocated.
			int maxEncLength = (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8;
			if (encLength < 0 || encLength > maxEncLength)
				throw new IOException("Invalid AES key sent!");
			byte[] encBytes = new byte[encLength];
			int bytesRead = StreamTools.readInputstreamToBuffer(inStream, encBytes);
			// A short read means the stream ended before the whole encrypted key arrived.
			if (bytesRead != encBytes.length)
				throw new IOException("Invalid AES key sent!");
			byte[] rawSecretKeyAES = crsaCipher.doFinal(encBytes);
			// Both ciphers below use this one key, so reading and writing share the key the client
			// chose.
			secretKeyAES = new SecretKeySpec(rawSecretKeyAES, "AES");
			cipherDecrypt = Cipher.getInstance("AES");
			cipherDecrypt.init(Cipher.DECRYPT_MODE, secretKeyAES);
			cipherEncrypt = Cipher.getInstance("AES");
			cipherEncrypt.init(Cipher.ENCRYPT_MODE, secretKeyAES);

		} catch (GeneralSecurityException e) {
			throw new IOException("Bad encryption!", e);
		}
	}

}
