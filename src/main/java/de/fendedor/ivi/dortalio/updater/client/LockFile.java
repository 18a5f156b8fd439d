/*
 * Guards against a second updater process by holding an exclusive operating-system file lock.
 * create opens the file and tries the lock without waiting, and it returns a LockFile only when
 * the lock was obtained. unlock later releases the lock, closes the channel and deletes the file.
 */
package de.fendedor.ivi.dortalio.updater.client;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockFile {

    private static final Logger logger = LoggerFactory.getLogger(LockFile.class);

    public static LockFile create(String path) {
        File file = new File(path);

        try {
            RandomAccessFile raFile = new RandomAccessFile(file, "rw");
            FileChannel channel = raFile.getChannel();
            // tryLock returns null without blocking when another process holds the lock. The
            // channel is then closed and null is returned, just as when opening fails with an
            // IOException.
            FileLock lock = channel.tryLock();
            LockFile f = new LockFile(file, channel, lock);
            if (lock != null) {
                return f;
            } else {
                channel.close();
                return null;
            }
        } catch (IOException e) {
            logger.warn("Lock-Datei konnte nicht erzeugt werden.", e);
            return null;
        }
    }

    private File file;
    private FileChannel fileChannel;
    private FileLock fileLock;

    public LockFile(File file, FileChannel fileChannel, FileLock fileLock) {
        this.file = file;
        this.fileChannel = fileChannel;
        this.fileLock = fileLock;
    }

    /**
     * Each step runs in its own try, so a failure in one is logged and the others still run. A
     * field is nulled only after its step succeeds, so a later call retries only a failed release
     * or close.
     */
    public void unlock() {
        try {
            if (fileLock != null) {
                fileLock.release();
            }
            fileLock = null;
        } catch (IOException e) {
            logger.warn("Lock-Datei Lock konnte nicht freigegeben werden.", e);
        }
        try {
            if (fileChannel != null) {
                fileChannel.close();
            }
            fileChannel = null;
        } catch (IOException e) {
            logger.warn("Lock-Datei Channel konnte nicht freigegeben werden.", e);
        }
        // The file is deleted last, after the lock and channel are gone; a failed delete is only
        // logged.
        if (file != null && !file.delete()) {
            logger.warn("Lock-Datei konnte nicht gel\u00f6scht werden.");
        }
        file = null;
    }

}
