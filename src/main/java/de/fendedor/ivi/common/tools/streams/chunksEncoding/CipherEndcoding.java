/*
 * Chunk stage that encrypts and decrypts each chunk as a whole with javax.crypto Cipher objects,
 * writing and checking a four-byte marker as its header. Each chunk is finished with doFinal,
 * which resets the cipher to its initial state, so every chunk is processed independently with the
 * same key. Subclasses can supply the ciphers through the protected constructor.
 */
package de.fendedor.ivi.common.tools.streams.chunksEncoding;

import de.fendedor.ivi.common.tools.streams.MyByteArrayInputStream;
import de.fendedor.ivi.common.tools.streams.MyByteArrayOutputStream;
import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class CipherEndcoding implements ChunksDecoder, ChunksEncoder {
    public static int MAGIG_NUMBER = 1172744572;
    protected Cipher cipherEncrypt;
    protected Cipher cipherDecrypt;

    CipherEndcoding(Cipher cipherEncrypt, Cipher cipherDecrypt) {
        super();
        this.cipherEncrypt = cipherEncrypt;
        this.cipherDecrypt = cipherDecrypt;
    }

    protected CipherEndcoding() {
    }

    @Override
    public void initDecodingStream(InputStream inStream) throws IOException {
        // Any other value fails with IOException before any chunk is read.
        if (StreamTools.readIntFromInputStream(inStream) != CipherEndcoding.MAGIG_NUMBER)
            throw new IOException("Header uncomplete!");

    }

    @Override
    public void decode(MyByteArrayInputStream inStream, MyByteArrayOutputStream outStream, int origSize, int encoded)
            throws IOException {
        try {
            // getOutputSize gives an upper bound. The count is set to what doFinal actually
            // produced, which can be smaller once padding is removed.
            outStream.ensureCapacity(cipherDecrypt.getOutputSize(inStream.getCount()));
            outStream.setCount(cipherDecrypt.doFinal(inStream.getBuffer(), 0, inStream.getCount(),
                    outStream.getBuffer()));
        } catch (GeneralSecurityException e) {
            throw new IOException("Bad encryption!", e);
        }
    }

    @Override
    public void initEncodedStream(OutputStream outStream) throws IOException {
        StreamTools.writeIntToOutputStream(CipherEndcoding.MAGIG_NUMBER, outStream);
    }

    @Override
    public void encode(MyByteArrayInputStream inStream, MyByteArrayOutputStream outStream) throws IOException {
        try {
            // Encrypted output can be longer than the chunk, so the buffer is grown first.
            outStream.ensureCapacity(cipherEncrypt.getOutputSize(inStream.getCount()));
            outStream.setCount(cipherEncrypt.doFinal(inStream.getBuffer(), 0, inStream.getCount(),
                    outStream.getBuffer()));
        } catch (GeneralSecurityException e) {
            throw new IOException("Bad encryption!", e);
        }
    }

    @Override
    public void closeChunksDecoder() {
    }

    @Override
    public void closeChunksEncoder() {
    }
}
