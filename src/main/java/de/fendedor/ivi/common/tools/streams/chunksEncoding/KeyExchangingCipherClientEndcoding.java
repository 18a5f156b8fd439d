/*
 * Cipher stage that creates a random 128-bit AES key per object and uses it in both directions.
 * After the base marker, its header adds a second marker, the length of the RSA-encrypted AES key,
 * and that encrypted key, using a given RSA public key. When decoding, only the two markers are
 * checked.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class KeyExchangingCipherClientEndcoding extends CipherEndcoding {

    public static int MAGIC_NUMBER_KEY_EXCHANGE = -1739703649;
    private final X509EncodedKeySpec rsaPublicKeySpec;
    private final SecretKeySpec secretKeyAES;

    public KeyExchangingCipherClientEndcoding(X509EncodedKeySpec rsaPublicKeySpec) throws GeneralSecurityException {
        this.rsaPublicKeySpec = rsaPublicKeySpec;
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        // A new key is generated per object, so each pair made by a factory has its own key.
        kg.init(128);
        this.secretKeyAES = new SecretKeySpec(kg.generateKey().getEncoded(), "AES");
        this.cipherDecrypt = Cipher.getInstance("AES");
        cipherDecrypt.init(Cipher.DECRYPT_MODE, secretKeyAES);
        this.cipherEncrypt = Cipher.getInstance("AES");
        cipherEncrypt.init(Cipher.ENCRYPT_MODE, secretKeyAES);
    }

    @Override
    public void initEncodedStream(OutputStream outStream) throws IOException {
        super.initEncodedStream(outStream);
        StreamTools.writeIntToOutputStream(MAGIC_NUMBER_KEY_EXCHANGE, outStream);
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey key = factory.generatePublic(rsaPublicKeySpec);
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.ENCRYPT_MODE, key);
            // The raw AES key bytes are RSA-encrypted with PKCS#1 padding. The length is written
            // first so a reader knows how many bytes follow.
            byte[] b = rsaCipher.doFinal(this.secretKeyAES.getEncoded());
            StreamTools.writeIntToOutputStream(b.length, outStream);
            outStream.write(b);
            outStream.flush();
        } catch (GeneralSecurityException e) {
            throw new IOException("Bad encryption!", e);
        }
    }

    @Override
    public void initDecodingStream(InputStream inStream) throws IOException {
        super.initDecodingStream(inStream);
        // The base class checks the first marker, this line checks the second, and a mismatch
        // fails with IOException.
        if (StreamTools.readIntFromInputStream(inStream) != MAGIC_NUMBER_KEY_EXCHANGE)
            throw new IOException("Header uncomplete!");
    }

}
