/*
 * Runs the updater's JavaFX lifecycle from startup to exit code. main parses the arguments into
 * Configuration and blocks in launch. start shows a loading stage and runs initIntern on a worker
 * thread, which sets up the directory, write permission, single-instance lock, SSL and version
 * file, before opening the ClientWindow on the FX thread. That window's worker runs the
 * controller's verification chain, the directory checks and then an offline install or the online
 * process. The exit code is kept statically: exit sets it and terminates at once, stop takes it
 * from the controller, and main passes it to System.exit.
 */
package de.fendedor.ivi.dortalio.updater.client;

import de.fendedor.ivi.dortalio.updater.MessageType;
import de.fendedor.ivi.dortalio.updater.client.io.DesktopPlatformTools;
import de.fendedor.ivi.dortalio.updater.client.io.FSTools;
import de.fendedor.ivi.dortalio.updater.client.ui.ErrorDialog;
import de.fendedor.ivi.dortalio.updater.client.ui.UiTools;
import de.fendedor.ivi.dortalio.updater.client.ui.wizard.ClientWindow;
import de.fendedor.ivi.dortalio.updater.client.ui.wizard.WizardController;
import de.fendedor.ivi.dortalio.updater.client.util.LoggingOutputStream;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tbee.javafx.scene.layout.MigPane;

public class UpdaterApp extends Application {

    /**
     * Name of the file that writeVersionFile creates in the updater's execution path.
     */
    private final static String versionFileName = "version.txt";
    /**
     * Relative path, resolved against the working directory whose write access initIntern checks
     * first.
     */
    private static final String LOCK_FILE = "Updater.lock";

    private static Logger log = LoggerFactory.getLogger(UpdaterApp.class);;
    /**
     * Set through setGotUpdaterOrJvmUpdate and never cleared in this class.
     */
    private static boolean gotUpdaterOrJvmUpdate = false;
    /**
     * Holds the single-instance lock for the life of the process; the shutdown hook releases it.
     */
    private static LockFile lockFile;
    /**
     * Written by exit and stop and read by main's final System.exit; it stays 0 when neither sets
     * it.
     */
    private static int exitCode = 0;

    /**
     * Null until openClientWindow runs on the FX thread, which is why stop checks for null.
     */
    private @Nullable ClientWindow window;

    public static void main(String[] args) {
        try {
            log.info("Starting updater (0.0.2 - 2023-11-07)...");
            // Redirected before argument parsing, so the usage messages printed by configFromArgs
            // go through the redirected streams.
            LoggingOutputStream.redirectSysOutAndSysErr(LoggerFactory.getLogger("system.out"));
            configFromArgs(args);
            Thread.setDefaultUncaughtExceptionHandler(
                    (t, ex) -> log.error("UncaughtException in thread '{}'", t.getName(), ex));
            // launch blocks until the JavaFX application exits. A throw from configFromArgs, for
            // example an unknown level name, skips launch and ends in the catch below.
            launch(args);
        } catch (Throwable e) {
            log.error("Error while executing updater", e);
        }
        log.info("End of updater");
        // Reached only when exit was not called, since exit terminates the JVM itself. exitCode
        // then comes from stop or stays 0.
        System.exit(exitCode);
    }

    private static void configFromArgs(String[] args) {
        InteractiveLevel interactiveLevel = InteractiveLevel.DEFAULT;
        boolean offline = false;
        boolean skipDB = false;
        String config = null;

        // Arguments are scanned left to right and unknown ones are ignored. A later level flag
        // overrides an earlier one, so "-s1 -s" ends as AUTOMATIC with ONLY_IMPORTANT.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];

            if (arg.equals("--interactive-level") || arg.equals("-il")) {
                // The flag needs two following values. For {"-il","manual","all"}, i is 0 and 0 +
                // 2 >= 3 is false, so both values are parsed and i skips them. With only one value
                // the usage message is printed and the level stays unchanged.
                if (i + 2 >= args.length) {
                    System.out
                            .println("Missing interactive level value! Usage: -il <WindowLevel> <NotificationsLevel>");
                } else {
                    interactiveLevel = new InteractiveLevel(InteractiveLevel.Window.of(args[i + 1]),
                            InteractiveLevel.Notifications.of(args[i + 2]));
                    i += 2;
                }
            } else if (arg.equals("-s") || arg.equals("-s2")) {
                interactiveLevel = new InteractiveLevel(InteractiveLevel.Window.AUTOMATIC,
                        InteractiveLevel.Notifications.ONLY_IMPORTANT);
            } else if (arg.equals("-s1")) {
                interactiveLevel = new InteractiveLevel(InteractiveLevel.Window.PARTIALLY_AUTOMATIC,
                        InteractiveLevel.Notifications.ALL);
            } else if (arg.equals("--config") || arg.equals("-c")) {
                // Only a missing following argument is caught; otherwise the next argument is
                // taken as the file name, even if it starts with a dash.
                if (i + 1 == args.length) {
                    System.out.println("Missing config file name! Usage: -config nameOfFile");
                } else {
                    config = args[i + 1];
                    i++;
                }
            } else if (arg.equals("--offline") || arg.equals("-o")) {
                offline = true;
            } else if(arg.equals("--skipDB")) {
                skipDB = true;
            }
        }
        if (config != null) { // set config file first as all config is needed in InitIntern()
            Configuration.setConfigFile(config);
        }
        // Verbose JavaFX logging is turned on whenever a window may appear, including
        // PARTIALLY_HIDDEN, for which isVisible is false.
        if (interactiveLevel.isVisible() || interactiveLevel.isShowWhenUpdateReady()) {
            System.setProperty("javafx.verbose", "true");
            System.setProperty("prism.verbose", "true");
        }
        Configuration.getInstance().setInteractiveLevel(interactiveLevel);
        Configuration.getInstance().setOffline(offline);
        Configuration.getInstance().setSkipDB(skipDB);
    }

    private void initIntern() {
        try {
            log.info("Init - Check basic config...");
            super.init();

            // Touching the singleton runs its constructor here, after configFromArgs has set the
            // config file, so proxy and authenticator are set up before any connection opens.
            InetConnectionManagerDesktop.getInstance();

            File f = new File(".");
            try {
                // The canonical working directory is where the write test runs and where the
                // relative lock file is created.
                f = f.getCanonicalFile();
            } catch (IOException e) {
                log.error("Error while getting canonical path", e);
                final File dir = f;
                // The error dialog is handed to UiTools to run on the application thread, and exit
                // follows.
                UiTools.runBlockingInApplicationThread(() -> ErrorDialog
                        .createErrorHandlingDialog(null, e, "DortaLio Updater",
                                "Fehler beim Pr\u00fcfen des Ausf\u00fchrungsverzeichnis: " + dir.getAbsolutePath(), false, true,
                                false)
                        .setVisible(true));
                exit(ExitReason.ERROR);
                return;
            }

            // Schreibrechte pruefen
            try {
                // Creating and deleting a temp file proves write access before the lock file is
                // created in the same directory.
                File tempFile = File.createTempFile("temp", ".temp", f);
                tempFile.delete();
            } catch (IOException e) {
                log.error("Error while creating temp file", e);
                final File dir = f;
                UiTools.runBlockingInApplicationThread(() -> ErrorDialog.createErrorHandlingDialog(null, e, "DortaLio Updater",
                        "Auf das Ausf\u00fchrungsverzeichnis bestehen keine Schreibrechte: " + dir.getAbsolutePath(), false,
                        true, false).setVisible(true));
                exit(ExitReason.ERROR);
                return;
            }

            // A null LockFile means either that another process holds the lock or that the file
            // could not be opened; both cases exit with ANOTHER_INSTANCE_IS_RUNNING.
            if (!openLockFile()) {
                log.warn("Eine Instanz des Updaters l\u00e4uft bereits.");
                exit(ExitReason.ANOTHER_INSTANCE_IS_RUNNING);
                return;
            }

            log.info("Java-Version: {}", System.getProperty("java.version"));

            // The hook is registered only after the lock is held, so it always has a lock to
            // release.
            addShutdownHook();

            Configuration c = Configuration.getInstance();

            try {
                // Canonical paths make "dl" and "./dl" compare equal. A match only logs a warning
                // and initialization continues.
                if (new File(c.getDortalioDownloadPath()).getCanonicalPath()
                        .equals(new File(c.getDortalioInstallPath()).getCanonicalPath())) {
                    log.warn("Download and install path are the same, this may cause errors.");
                }
            } catch (IOException e) {
                log.error("Error while getting canonical path", e);
            }

            if (Configuration.getInstance().disableSSLVerification()) {
                disableSslVerification();
            }

            writeVersionFile();
        } catch (Throwable e) {
            log.error("Error while init updater", e);
            exit(ExitReason.ERROR);
        }
    }

    @Override
    public void start(Stage primaryStage) {
        log.info("Opening GUI window...");
        primaryStage.getIcons().add(new Image("/DortaLio_updater_256.png"));
        primaryStage.setTitle("Dortalio-Updater");
        primaryStage.setResizable(true);
        primaryStage.setWidth(700);
        primaryStage.setHeight(600);
        Rectangle2D screenSize = Screen.getPrimary().getBounds();
        // Centers the 700x600 stage. On a 1920x1080 screen, X = 960 - 350 = 610 and Y = 540 - 300
        // = 240.
        primaryStage.setX(screenSize.getWidth() / 2 - primaryStage.getWidth() / 2);
        primaryStage.setY(screenSize.getHeight() / 2 - primaryStage.getHeight() / 2);

        primaryStage.setOnCloseRequest((e) -> {
            // Closing the window exits with CANCEL at once, through System.exit, rather than
            // through a normal JavaFX shutdown.
            exit(ExitReason.CANCEL);
        });

        MigPane pane = new MigPane("fill, wrap 1", "[grow]", "[grow][][]");
        pane.add(new ImageView("/DortaLio_updater_256.png"), "c");
        pane.add(new ProgressBar(), "c, grow");
        pane.add(new Label("Laden..."), "c");
        primaryStage.setScene(new Scene(pane));
        // For levels where isVisible is false, the stage is built but not shown.
        if (Configuration.getInstance().getInteractiveLevel().isVisible()) {
            primaryStage.show();
        }

        // initIntern does file I/O and may show dialogs, so it runs off the FX thread. The client
        // window is then created back on the FX thread through runLater.
        new Thread(() -> {
            initIntern();

            Platform.runLater(() -> {
                openClientWindow(primaryStage);
            });
        }).start();
    }

    private void openClientWindow(Stage primaryStage) {
        window = new ClientWindow(primaryStage);
        window.setVisible(true);

        // The verification chain and the steps after it run on their own thread. If the controller
        // has stopped after verification, the thread ends without calling exit.
        new Thread(() -> {
            window.getController().doVerificationChain(Configuration.getInstance().isOffline());
            if (window.getController().isStillRunning()) {
                // Download cleanup and installation start only if all three directory checks pass;
                // otherwise exit with ERROR ends the process.
                if (checkDirs(window.getController())) {
                    FSTools fsTools = new FSTools(new DesktopPlatformTools(window));
                    fsTools.cleanupDownloadDir();
                    if (Configuration.getInstance().isOffline()) {
                        window.getController().doOfflineInstall();
                    } else {
                        window.startProcess();
                    }
                    return;
                }
                exit(ExitReason.ERROR);
            }
        }).start();

        // To really step into background, open and close new frame
        EventQueue.invokeLater(() -> {
            Frame dummy = new Frame();
            dummy.setUndecorated(true);
            dummy.setSize(0, 0);
            dummy.setLocationRelativeTo(null);
            dummy.setVisible(true);
            dummy.dispose();
        });

    }

    @Override
    public void stop() throws Exception {
        // JavaFX calls this on shutdown. The controller's exit reason, if there is one, overrides
        // exitCode, which main then passes to System.exit.
        ExitReason r = null;
        if (window != null) {
            r = window.getController().getExitReason();
        }
        if (r != null) {
            exitCode = r.getCode();
        }
        super.stop();
    }

    public static HostServices getDesktop() {
        // Returns the HostServices of a newly constructed UpdaterApp, not of the running instance.
        UpdaterApp updater = new UpdaterApp();
        return updater.getHostServices();
    }

    /**
     * Schreibt in Updaterinstallationsverzeichnis eine version.txt Datei.
     */
    public static void writeVersionFile() {
        File f = new File(Configuration.getInstance().getDortalioUpdaterAbsoluteExecutionPath(), versionFileName);
        // The written version is the same 5 that InetConnectionManagerDesktop sends as its version
        // query. It is encoded with the platform default charset.
        String version = String.valueOf(5);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(version.getBytes());
            out.flush();
        } catch (IOException e) {
            // A failed write is only logged and does not stop initialization.
            log.warn("Could not write into {}.", f, e);
        }
    }

    /**
     * Replaces HttpsURLConnection's default socket factory, for connections created afterward,
     * with one from a new SSLContext. That context's trust managers check certificate chains
     * against the default trust store.
     */
    private static void disableSslVerification() {
        try {
            // Use the platform's default trust managers to validate certificate chains
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JDK's default trust store.
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            // Install the trust managers
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // On failure only a message is logged, without the exception, and the previous default
            // factory stays in place.
            log.error("Error while initializing SSL context");
        }
    }

    /**
     * Merkt sich, dass ein Updater- oder JVM-Update vorliegt.
     */
    public static void setGotUpdaterOrJvmUpdate() {
        gotUpdaterOrJvmUpdate = true;
    }

    /**
     * @return True, wenn ein Updater- oder JVM-Update vorliegt
     */
    public static boolean gotUpdaterOrJvmUpdate() {
        return gotUpdaterOrJvmUpdate;
    }

    /**
     * Returns the desired directory as canonical file. If the directory couldn't be
     * create, {@code c} will be informed and the method will return {@code null}
     */
    protected static File getCanonicalDirectory(WizardController c, String path) {
        // The result of mkdirs is not checked, so an existing directory passes. Null is returned
        // only when canonicalization throws, after the controller has been told.
        try {
            File f = new File(path);
            f.mkdirs();
            f = f.getCanonicalFile();
            return f;
        } catch (IOException e) {
            log.error("Error while getting canonical path", e);
            c.informUser("Fehler bei \u00dcberpr\u00fcfen des Installations-Verzeichnises", null, e, null);
            return null;
        }
    }

    protected static boolean checkDirs(WizardController c) {
        // && stops at the first failing check, in the order install, updater, download, so at most
        // one of them reports a failure.
        return checkInstallDir(c) && checkUpdaterDir(c) && checkDownloadDir(c);
    }

    public static boolean checkUpdaterDir(WizardController c) {
        File updaterDir = getCanonicalDirectory(c,
                Configuration.getInstance().getDortalioUpdaterAbsoluteExecutionPath());

        if (updaterDir == null) {
            return false;
        }
        // Only the last path element is checked, without regard to case: "C:\DortaLio" warns and
        // "C:\DortaLio\Updater" does not. A warning still returns true.
        if (updaterDir.getName().toLowerCase().contains("dortalio")) {
            c.informUserAndCancelOnDemand("DortaLio-Updater-Verzeichnis ist \"" + updaterDir.getAbsolutePath()
                    + "\". Der Updater sollte sich nicht direkt im Dortalio-Verzeichnis befinden, "
                    + "sondern in einem eigenen Unterverzeichnis.",
                    "Der Updater sollte sich in einem eigenen Unterverzeichnis befinden.", MessageType.WARNING);
        }
        return true;
    }

    public static boolean checkDownloadDir(WizardController c) {
        File downloadDir = getCanonicalDirectory(c, Configuration.getInstance().getDortalioDownloadPath());
        if (downloadDir == null) {
            return false;
        }

        // Create temp file, write permissions are verified with it
        File file = new File(downloadDir, "test");
        try {
            // createNewFile returns false for an existing file, which is then reused by the
            // canWrite check. The file named test is deleted on every path, even if it existed
            // before.
            file.createNewFile();
        } catch (IOException e) {
            log.error("Error while testing write permissions", e);
            c.informUser("F\u00fcr das Downloadverzeichnis " + downloadDir.getAbsolutePath()
                    + " bestehen keine Schreibrechte.",
                    "F\u00fcr das Downloadverzeichnis bestehen keine Schreibrechte.", e, null);
            file.delete();
            return false;
        }
        // canWrite catches a file that exists but is read-only, which createNewFile alone would
        // not report.
        if (!file.canWrite()) {
            c.informUser("F\u00fcr das Downloadverzeichnis " + downloadDir.getAbsolutePath()
                    + " bestehen keine Schreibrechte.",
                    "F\u00fcr das Downloadverzeichnis bestehen keine Schreibrechte.", MessageType.ERROR, null);
            file.delete();
            return false;
        }
        // Delete temp file
        file.delete();
        return true;
    }

    public static boolean checkInstallDir(WizardController c) {
        File installDir = getCanonicalDirectory(c, Configuration.getInstance().getDortalioInstallPath());

        if (installDir == null) {
            return false;
        }

        // Create temp file, write permissions are verified with it
        File file = new File(installDir, "test");
        try {
            // This is the same write test as in checkDownloadDir, run against the install
            // directory.
            file.createNewFile();
        } catch (IOException e) {
            log.error("Error while testing write permissions", e);
            c.informUser(
                    "F\u00fcr das Installationsverzeichnis " + installDir.getAbsolutePath()
                            + " bestehen keine Schreibrechte.",
                    "F\u00fcr das Installationsverzeichnis bestehen keine Schreibrechte.", e, null);
            file.delete();
            return false;
        }
        if (!file.canWrite()) {
            c.informUser(
                    "F\u00fcr das Installationsverzeichnis " + installDir.getAbsolutePath()
                            + " bestehen keine Schreibrechte.",
                    "F\u00fcr das Installationsverzeichnis bestehen keine Schreibrechte.", MessageType.ERROR, null);
            file.delete();
            return false;
        }

        // Delete temp file
        file.delete();

        // getParentFile is null only for a filesystem root such as "C:\" or "/". This case warns
        // but still returns true.
        if (installDir.getParentFile() == null) {
            c.informUserAndCancelOnDemand("DortaLio Installationsverzeichnis ist \"" + installDir.getAbsolutePath()
                    + "\". DortaLio sollte nicht in ein Wurzelverzeichnis installiert werden. "
                    + "Der Updater selbst sollte in \"[..]\\Dortalio\\Updater\" liegen.",
                    "DortaLio sollte nicht in ein Wurzelverzeichnis installiert werden.", MessageType.WARNING);
        }

        return true;
    }

    private static boolean openLockFile() {
        lockFile = LockFile.create(LOCK_FILE);
        if (lockFile != null) {
            return true;
        }
        return false;
    }

    private static void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Runs on any normal JVM exit, including the System.exit calls in exit and main,
                // so the lock is released and its file deleted.
                if (lockFile != null) {
                    lockFile.unlock();
                    lockFile = null;
                }
            }
        });
    }

    public static void exit(ExitReason reason) {
        // Platform.exit asks JavaFX to shut down. System.exit then terminates with the same code
        // without returning, which runs the shutdown hook.
        exitCode = reason.getCode();
        Platform.exit();
        System.exit(reason.getCode());
    }
}
