package de.fendedor.ivi.dortalio.updater.client.handlers.power;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains native methods for power management on Windows operating systems.<br>
 * <br>
 * All methods are implemented in <code>PowerManager.dll</code>.
 */
public class PowerManager {
    private static final Logger logger = LoggerFactory.getLogger(PowerManager.class);
    /**
     * Set only after System.load succeeds. The public wrappers check this flag before each native
     * call, so a missing DLL gives a logged no-op instead of an UnsatisfiedLinkError.
     */
    static boolean libraryLoaded = false;
    static {
        try {
            // The relative name is resolved against the working directory, so the DLL must be in
            // the directory the process was started from.
            System.load(new java.io.File("PowerManager.dll").getAbsolutePath());
            libraryLoaded = true;
        } catch (Throwable e) {
            logger.error("Could not load \"PowerManager.dll\"", e);
        }
    }

    /**
     * Blocks the stand-by of the operating system by calling the native library.<br>
     * <br>
     * To undo, see {@link #doUnblockStandBy()}.<br>
     * <br>
     * When the static initializer failed to load the required <code>PowerManager.dll</code>, this method does nothing.
     * 
     * @see {@link #blockStandBy()}
     */
    public static void doBlockStandBy() {
        if (!libraryLoaded) {
            logger.warn("\"PowerManager.dll\" could not be loaded. Skipping call to blockStandBy()");
            return;
        }
        logger.info("blocking stand-by...");
        blockStandBy();
    }

    private native static void blockStandBy();

    /**
     * This is the counter part to {@link #doBlockStandBy()}.<br>
     * <br>
     * Unblocks the stand-by of the operating system by calling the native library.<br>
     * <br>
     * When the static initializer failed to load the required <code>PowerManager.dll</code>, this method does nothing.
     * 
     * @see {@link #unblockStandBy()}
     */
    public static void doUnblockStandBy() {
        if (!libraryLoaded) {
            logger.warn("\"PowerManager.dll\" could not be loaded. Skipping call to unblockStandBy()");
            return;
        }
        logger.info("unblocking stand-by...");
        unblockStandBy();
    }

    private static native void unblockStandBy();

    /**
     * demo method
     */
    public static void main(String[] args) throws InterruptedException {
        PowerManager.doBlockStandBy();
        System.out.println("blocked");
        Thread.sleep(1000);
        PowerManager.doUnblockStandBy();
        System.out.println("unblocked");
    }
}
