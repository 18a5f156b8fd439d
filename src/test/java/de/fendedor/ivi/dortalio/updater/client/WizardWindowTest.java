/*
 * Runs the updater as a separate process per test, scripting its window with WizardDriver steps
 * placed before "--" and updater arguments after it, then asserts the exit code and what the run
 * left behind: installed files, config.properties entries, password store entries or database
 * rows. Each test must call startServer or UpdaterRun.writeConfig first, because that sets the
 * updater folder that config, properties, log and assertRun read from. When an exit code assertion
 * fails, its message is the tail of the updater log.
 */
package de.fendedor.ivi.dortalio.updater.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.fendedor.ivi.dortalio.updater.client.io.CredentialManager;
import de.fendedor.ivi.dortalio.updater.client.io.DesktopCredentialManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import updateserver.UpdateServer;

/**
 * Drives the updater's window through WizardDriver against the update server stand-in and, for
 * SQL, the MariaDB on 127.0.0.1:3306 (user and password "updater"); needs a display (xvfb-run -a)
 * and, for the computer's password store, a D-Bus session with an unlocked keyring (see README).
 */
class WizardWindowTest {
    /**
     * Limit in seconds for each updater process, passed to UpdaterRun.waitFor; it is separate from
     * WizardDriver's own 30 s per step.
     */
    private static final long TIMEOUT_SECONDS = 60;

    /**
     * A fresh folder for each test, holding the repository under repo and the installed files
     * under install.
     */
    @TempDir
    Path base;
    /**
     * Stays null when a test starts no server, which is why stopServer checks it.
     */
    private HttpServer server;
    /**
     * Holds config.properties, log/updater.log and the marker files that the driver's file: steps
     * wait for.
     */
    private Path updater;

    @AfterEach
    void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void manualSelectionInstallsOnlyTickedFilesAndBackReturnsToModeChoice() throws Exception {
        Path repo = base.resolve("repo");
        write(repo.resolve("VERSIONS/Version 1/a.txt"), "a");
        write(repo.resolve("VERSIONS/Version 1/b.txt"), "b");
        startServer(repo);

        // Choosing manual mode, going back and choosing it again checks that Zurück leads to the
        // mode choice; unticking b.txt leaves only a.txt selected.
        assertRun(0, "click:Zu installierende Module auswählen", "click:< Zurück",
                "click:Zu installierende Module auswählen", "untick:b.txt", "click:Updates für ausgewählte Dateien",
                "wait:Updates abgeschlossen.", "click:Beenden", "--", "-il", "manual", "all");
        assertEquals("a", Files.readString(base.resolve("install/Versionen/Version 1/a.txt")));
        // b.txt is in the repository but was unticked, so it must not be installed.
        assertFalse(Files.exists(base.resolve("install/Versionen/Version 1/b.txt")));
    }

    @Test
    void loginPanelRefusesWrongPasswordAndStoresTokenOfRightOne() throws Exception {
        startServer(base.resolve("repo"));
        // With user name and password blank in the config, the updater has to ask for them in its
        // login panel.
        config("username", "", "password", "");

        // Text field 0 takes the user name and field 1 the password; after the refusal, only the
        // password is typed again.
        assertRun(0, "click:in Konfigurationsdatei", "type:0:" + UpdaterRun.USER, "type:1:wrong", "click:OK",
                "wait:Die Zugangsdaten sind nicht korrekt.", "click:OK", "wait:Bitte geben Sie Ihre Zugangsdaten",
                "type:1:" + UpdaterRun.PASSWORD, "click:OK", "wait:Es sind keine Updates verfügbar.", "click:Beenden",
                "--", "-il", "manual", "all");
        // The token is expected in the config file because the storage choice was "in
        // Konfigurationsdatei".
        assertFalse(properties().getProperty(Configuration.KEY_LOGIN_TOKEN, "").isEmpty());
    }

    @Test
    void loginPanelStoresTokenInTheComputersPasswordStoreForTheNextRun() throws Exception {
        // Clearing the entry first keeps a token from an earlier run from skipping the login
        // panel.
        new DesktopCredentialManager().clearCredentials(CredentialManager.CREDENTIALS_KEY_LOGIN);
        startServer(base.resolve("repo"));
        config("password", "");

        assertRun(0, "type:1:" + UpdaterRun.PASSWORD, "click:OK", "wait:Es sind keine Updates verfügbar.",
                "click:Beenden", "--", "-il", "manual", "all");
        // The config file keeps no token, yet the second run with -s still reaches "no updates",
        // so the token came from the password store.
        assertEquals("", properties().getProperty(Configuration.KEY_LOGIN_TOKEN, ""));
        assertRun(0, "wait:Es sind keine Updates verfügbar.", "--", "-s");
    }

    @Test
    void proxyPanelNamesServerHostAndGoesOnOnceReachable() throws Exception {
        assertProxyPanelGoesOnOnceReachable("click:in Konfigurationsdatei");
        // Choosing config file storage and DIRECT must leave proxy-mode set to direct.
        assertEquals("direct", properties().getProperty("proxy-mode"));
    }

    @Test
    void proxyPanelStoresCredentialsInTheComputersPasswordStore() throws Exception {
        new DesktopCredentialManager().clearCredentials(CredentialManager.CREDENTIALS_KEY_PROXY);
        assertProxyPanelGoesOnOnceReachable("type:2:bob", "type:3:pw");
        // Fields 2 and 3 take the proxy user name and password.
        assertEquals("bob", new DesktopCredentialManager().getUsername(CredentialManager.CREDENTIALS_KEY_PROXY));
    }

    /**
     * Starts the updater without a server, answers the proxy panel with the storage steps and
     * DIRECT once the server is up, and asserts the run ends with 0.
     */
    private void assertProxyPanelGoesOnOnceReachable(String... storageSteps) throws Exception {
        // Nothing listens on this port yet, so the updater's first connection fails.
        int port = freePort();
        updater = UpdaterRun.writeConfig(base, port);
        config("proxy-mode", "auto");
        List<String> args = new ArrayList<>(List.of("wait:Es konnte keine Verbindung zum Server hergestellt werden.",
                "click:OK", "wait:Der DortaLio-Update-Server (127.0.0.1) konnte nicht erreicht werden!", "file:online"));
        args.addAll(List.of(storageSteps));
        args.addAll(List.of("click:DIRECT", "click:OK", "wait:Es sind keine Updates verfügbar.", "click:Beenden", "--",
                "-il", "manual", "all"));
        Process run = UpdaterRun.start(updater, WizardDriver.class, args.toArray(String[]::new));
        // Polls the log for up to 300 × 100 ms = 30 s before the server starts on the port; on
        // timeout the loop just ends.
        for (int i = 0; i < 300 && !log().contains("Authentication failed"); i++) {
            Thread.sleep(100);
        }
        server = UpdateServer.start(port, base.resolve("repo"), Map.of(UpdaterRun.USER, UpdaterRun.PASSWORD));
        // Creating "online" releases the driver's file:online step, so DIRECT is clicked only
        // after the server listens.
        Files.createFile(updater.resolve("online"));

        assertEquals(0, UpdaterRun.waitFor(run, TIMEOUT_SECONDS), this::log);
    }

    @Test
    void sqlModuleAsksForMySqlPathAndDbSettingsThenRunsTheFile() throws Exception {
        Path repo = base.resolve("repo");
        // The script names no database, yet the check below reads updater_wizard_test.t, so the
        // folder under SQL selects the database.
        write(repo.resolve("SQL/updater_wizard_test/01.sql"), "CREATE TABLE t (v INT); INSERT INTO t VALUES (42);");
        startServer(repo);
        useMariaDb();
        // A mysql path that does not exist and a port where no database listens force both
        // prompts; the driver then types mysql and, after the connection error, 3306 into field 1.
        config("db-mysql-exe-path", "no-such-mysql", "db-port", String.valueOf(freePort()));
        try {
            assertRun(0, "click:Alle herunterladen", "wait:Bitte geben Sie den MySQL-Pfad an", "type:0:mysql",
                    "click:OK", "wait:Bitte geben Sie die Zugangsdaten zur lokalen Datenbank an", "click:OK",
                    "wait:Die Datenbankverbindung konnte nicht hergestellt werden.", "click:OK", "type:1:3306",
                    "click:OK", "wait:Updates abgeschlossen.", "click:Beenden", "--", "-il", "manual", "all");
            // sql returns the trimmed output of mysql -N, so a single value reads as "42".
            assertEquals("42", sql("SELECT v FROM updater_wizard_test.t"));
            assertTrue(Files.exists(base.resolve("install/SQL-Daten/updater_wizard_test/01.sql")));

            write(repo.resolve("SQL/updater_wizard_test/02.sql"), "THIS IS NO SQL;");
            // The second file is broken, so the run reports a SQL error; answering Nein ends it
            // with ERROR's code.
            assertRun(ExitReason.ERROR.getCode(), "click:Alle herunterladen",
                    "wait:Bei der Ausführung einer neuen SQL-Datei ist ein Fehler aufgetreten.", "click:Nein",
                    "--", "-il", "manual", "all");
        } finally {
            // Dropped even when an assertion fails, so the next run's CREATE TABLE starts on an
            // empty database.
            sql("DROP DATABASE IF EXISTS updater_wizard_test");
        }
    }

    @Test
    void offlineInstallWithoutDatabaseRunsNoSql() throws Exception {
        // The SQL file is placed straight into the install folder, since this run has no server.
        write(base.resolve("install/SQL-Daten/updater_wizard_offline/01.sql"), "CREATE TABLE t (v INT);");
        updater = UpdaterRun.writeConfig(base, freePort());
        useMariaDb();
        try {
            assertRun(0, "click:Nein", "wait:Updates abgeschlossen.", "click:Beenden", "--", "-o", "-il", "manual", "all");
            // Empty output means the database was never created, so 01.sql did not run.
            assertEquals("", sql("SHOW DATABASES LIKE 'updater_wizard_offline'"));
        } finally {
            sql("DROP DATABASE IF EXISTS updater_wizard_offline");
        }
    }

    @Test
    void noUpdatesAndSecondInstance() throws Exception {
        startServer(base.resolve("repo"));
        // Started without waiting; the driver holds at file:go, which keeps the first instance
        // open.
        Process first = UpdaterRun.start(updater, WizardDriver.class, "wait:Es sind keine Updates verfügbar.",
                "file:go", "click:Beenden", "--", "-il", "manual", "all");
        // written once the first instance holds the lock
        for (int i = 0; i < 300 && !Files.exists(updater.resolve("version.txt")); i++) {
            Thread.sleep(100);
        }
        assertEquals(ExitReason.ANOTHER_INSTANCE_IS_RUNNING.getCode(), UpdaterRun.run(updater, TIMEOUT_SECONDS, "-s"));
        Files.createFile(updater.resolve("go"));
        assertEquals(0, UpdaterRun.waitFor(first, TIMEOUT_SECONDS), this::log);

        // A third run after the first has exited shows the lock was released.
        assertRun(0, "wait:Es sind keine Updates verfügbar.", "--", "-s");
    }

    private void startServer(Path repo) throws IOException {
        server = UpdaterRun.startServer(repo);
        // Uses the port the server actually bound.
        updater = UpdaterRun.writeConfig(base, server.getAddress().getPort());
    }

    private void assertRun(int exitCode, String... driverArgs) throws Exception {
        // The log supplier is called only when the assertion fails.
        assertEquals(exitCode, UpdaterRun.waitFor(UpdaterRun.start(updater, WizardDriver.class, driverArgs), TIMEOUT_SECONDS),
                this::log);
    }

    private void useMariaDb() throws IOException {
        config("db-host", "127.0.0.1", "db-username", "updater", "db-password", "updater");
    }

    private void config(String... keysAndValues) throws IOException {
        Properties p = properties();
        // Arguments come in key/value pairs; the existing properties are loaded first, so keys
        // that are not named keep their values.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (OutputStream out = Files.newOutputStream(updater.resolve("config.properties"))) {
            p.store(out, null);
        }
    }

    private Properties properties() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(updater.resolve("config.properties"))) {
            p.load(in);
        }
        return p;
    }

    private String log() {
        try {
            String log = Files.readString(updater.resolve("log/updater.log"));
            // Keeps the last 4000 characters; a missing log gives an empty string.
            return log.substring(Math.max(0, log.length() - 4000));
        } catch (IOException e) {
            return "";
        }
    }

    private static String sql(String statement) throws Exception {
        // -N drops column headers, and merging stderr means a failing statement returns mysql's
        // message instead of throwing.
        Process p = new ProcessBuilder("mysql", "-h", "127.0.0.1", "-u", "updater", "-pupdater", "-N", "-e", statement)
                .redirectErrorStream(true).start();
        // The output is read before waitFor, so a full pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed before the port is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static Path write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }
}
