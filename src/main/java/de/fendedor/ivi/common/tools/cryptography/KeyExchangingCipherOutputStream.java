/*
 * Sending end of the key exchange: it generates a fresh 128-bit AES key, writes it RSA-encrypted
 * under the receiver's public key, and then encrypts every later write with that key. The key
 * header is flushed before any payload, so the receiver can read it first.
 */
package de.fendedor.ivi.common.tools.cryptography;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class KeyExchangingCipherOutputStream extends FilterOutputStream {

    private final SecretKeySpec secretKeyAES;

    public KeyExchangingCipherOutputStream(final OutputStream out, final X509EncodedKeySpec rsaPublicKeySpec) throws GeneralSecurityException,
    IOException {
        super(out);

        // AES
        final KeyGenerator kg = KeyGenerator.getInstance("AES");

        kg.init(128);

        final SecretKey skey = kg.generateKey();

        final byte[] rawSecretKeyAES = skey.getEncoded();

        this.secretKeyAES = new SecretKeySpec(rawSecretKeyAES, "AES");

        // RSA

        final KeyFactory factory = KeyFactory.getInstance("RSA");

        // generate public key
        final PublicKey key = factory.generatePublic(rsaPublicKeySpec);

        // prepare rsa cipher
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, key);

        // first comes the aes key, rsa encrypted
        final byte[] b = cipher.doFinal(rawSecretKeyAES);
        StreamTools.writeIntToOutputStream(b.length, out);
        // out is still the raw stream here, so the length and the RSA block go out without AES, in
        // the order KeyExchangingCipherInputStream reads them.
        write(b);
        flush();

        // prepare aes encryption
        final Cipher aesCipher = Cipher.getInstance("AES");

        aesCipher.init(Cipher.ENCRYPT_MODE, this.secretKeyAES);

        // all others are aes encrypted
        this.out = new CipherOutputStream(out, aesCipher);
    }

    /**
     * Decrypts replies made with the receiver's createEncodingOutputStream, using the same AES
     * key.
     */
    public InputStream createDecodingInputStream(final InputStream in) throws GeneralSecurityException {
        final Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, this.secretKeyAES);
        return new CipherInputStream(in, cipher);
    }

    /**
     * Forwards the whole range in one call, where FilterOutputStream would pass it on byte by
     * byte.
     */
    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        this.out.write(b, off, len);
    }
}
