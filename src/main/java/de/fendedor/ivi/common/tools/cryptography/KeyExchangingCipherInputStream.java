/*
 * Receiving end of a key exchange: it reads an RSA-encrypted AES key from the front of the stream,
 * then decrypts all later reads with that key. KeyExchangingCipherOutputStream writes the length
 * and the encrypted key in the order read here, and createEncodingOutputStream lets the same key
 * encrypt a reply.
 */
package de.fendedor.ivi.common.tools.cryptography;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class KeyExchangingCipherInputStream extends FilterInputStream {

    private final SecretKeySpec secretKeyAES;

    public KeyExchangingCipherInputStream(final InputStream in, final PKCS8EncodedKeySpec rsaPrivateKeySpec) throws GeneralSecurityException, IOException {
        super(in);

        final KeyFactory factory = KeyFactory.getInstance("RSA");

        // generate private key
        final PrivateKey key = factory.generatePrivate(rsaPrivateKeySpec);

        // prepare rsa cipher
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.DECRYPT_MODE, key);

        // first comes the aes key, rsa encrypted

        // read encrypted aes key
        final int encLength = StreamTools.readIntFromInputStream(in);
        // The length is read from the stream, so it is bounded by the modulus size in bytes before
        // allocating, e.g. 128 for a 1024-bit key.
        if (encLength < 0 || encLength > (((RSAPrivateKey) key).getModulus().bitLength() + 7) / 8) {
            throw new IOException("Invalid AES key sent!");
        }
        final byte[] encBytes = new byte[encLength];

        final int bytesRead = StreamTools.readInputstreamToBuffer(in, encBytes);

        // A short read means the stream ended inside the key block.
        if (bytesRead != encBytes.length) {
            throw new IOException("Invalid AES key sent!");
        }

        // decrypt aes key bytes
        final byte[] rawSecretKeyAES = cipher.doFinal(encBytes);

        this.secretKeyAES = new SecretKeySpec(rawSecretKeyAES, "AES");

        final Cipher aesCipher = Cipher.getInstance("AES");

        aesCipher.init(Cipher.DECRYPT_MODE, this.secretKeyAES);

        // Replacing in after the key block has been consumed makes every later read on this stream
        // return decrypted data.
        this.in = new CipherInputStream(in, aesCipher);
    }

    /**
     * Encrypts replies with the exchanged key, to be read by the sender's
     * createDecodingInputStream.
     */
    public OutputStream createEncodingOutputStream(final OutputStream out) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, this.secretKeyAES);
        return new CipherOutputStream(out, cipher);
    }
}
