package de.fendedor.ivi.dortalio.updater.client.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class which grants access to the Base64 encoded MD5 hash of files.
 */
public class FileMD5Provider {
    private static final Logger logger = LoggerFactory.getLogger(FileMD5Provider.class);

    /**
     * 1 MiB, used both as the stream buffer and as the read array size.
     */
    private static final int BUFFER_SIZE = 1048576; // 1MB buffer

    /**
     * This list keeps track of all registered listeners.
     */
    private final ArrayList<FileMD5ProviderListener> listeners = new ArrayList<>();

    public FileMD5Provider() {
    }

    /**
     * Listeners are called on the thread doing the hashing, after every read.
     */
    public FileMD5Provider(FileMD5ProviderListener listener) {
        this();
        this.listeners.add(listener);
    }

    /**
     * Delegate for {@link #getMD5Base64(File)} which directly converts the result to <code>String</code> for you.
     * 
     * @param file
     *            The file to calculate the MD5 hash for.
     * 
     * @return A Base64 encoded string representing the MD5 hash of the file, or <code>null</code> if it could not be
     *         calculated.
     */
    public String getMD5Base64String(File file) {
        // Base64 output is ASCII, so default-charset decoding yields the text. MD5's 16 bytes
        // become 24 characters including "==" padding.
        byte[] md5 = getMD5Base64(file);
        if (md5 == null) {
            return null;
        }
        return new String(md5);
    }

    /**
     * Calculates the MD5 hash of the given file and returns it Base64 encoded.
     * 
     * @param file
     *            The file to calculate the MD5 hash for.
     * 
     * @return A Base64 encoded byte array representing the MD5 hash of the file.
     */
    public byte[] getMD5Base64(final File file) {
        if (file != null && file.exists()) {
            final MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
                try (
                        InputStream in = new FileInputStream(file);
                        InputStream inBuf = new BufferedInputStream(in, BUFFER_SIZE);
                        DigestInputStream din = new DigestInputStream(inBuf, md);
                        ) {
                    long bytesRead = 0;

                    byte[] dummy = new byte[BUFFER_SIZE];
                    int size;
                    // Progress is cumulative, so the last reported value equals the file size.
                    while ((size = din.read(dummy, 0, BUFFER_SIZE)) != -1) {
                        bytesRead += size;
                        fireInformProgress(bytesRead);
                    }

                    // DigestInputStream fed every byte read into md, so the digest covers the
                    // whole file.
                    byte[] result = md.digest();
                    return Base64.getEncoder().encode(result);
                } catch (IOException ioE) {
                    logger.error("Error reading file {}", file, ioE);
                }
            } catch (NoSuchAlgorithmException e) {
                logger.error("MD5 not supported!", e);
                throw new RuntimeException("MD5 not supported!");
            }
        } else {
            logger.warn("Cannot calculate MD5 sum of file " + file);
        }
        return null;
    }

    private void fireInformProgress(long bytesRead) {
        for (FileMD5ProviderListener l : listeners) {
            l.informProgress(this, bytesRead);
        }
    }
}
