package de.fendedor.ivi.dortalio.updater.client.io;

import java.io.File;

/**
 * A task that is handed one file at a time and then run.
 */
public abstract class FileTask implements Runnable {

    protected File file;

    public void setFile(File file) {
        this.file = file;
    }
}
