package de.fendedor.ivi.dortalio.updater.client;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import updateserver.UpdateServer;

/**
 * End-to-end helper: the update server stand-in in-process, and the updater as a user runs it, in
 * a child JVM working in its own updater folder.
 */
public final class UpdaterRun {
    public static final String USER = "alice";
    public static final String PASSWORD = "secret";

    private UpdaterRun() {
    }

    /**
     * Starts the stand-in on a free port of 127.0.0.1 over the repository folder, knowing USER.
     */
    public static HttpServer startServer(Path repository) throws IOException {
        return UpdateServer.start(0, repository, Map.of(USER, PASSWORD));
    }

    /**
     * Writes base/updater/config.properties for an install in base/install and downloads in
     * base/download, and returns the updater folder.
     */
    public static Path writeConfig(Path base, int serverPort) throws IOException {
        return writeConfig(base, serverPort, Map.of());
    }

    /**
     * As writeConfig(base, serverPort), with the extra keys set over those written there.
     */
    public static Path writeConfig(Path base, int serverPort, Map<String, String> extra) throws IOException {
        Path updater = Files.createDirectories(base.resolve("updater"));
        Properties p = new Properties();
        p.setProperty("update-server-url", "http://127.0.0.1:" + serverPort + "/");
        p.setProperty("username", USER);
        p.setProperty("password", PASSWORD);
        p.setProperty("proxy-mode", "direct");
        p.setProperty("dortalio-installation-path", base.resolve("install").toString());
        p.setProperty("dortalio-download-path", base.resolve("download").toString());
        p.setProperty("dortalio-updater-absolute-execution-path", updater.toString());
        p.setProperty("db-mysql-exe-path", "mysql");
        p.setProperty("db-host", "localhost");
        p.setProperty("db-port", "3306");
        p.setProperty("db-username", "root");
        p.setProperty("db-password", "");
        p.putAll(extra);
        try (OutputStream out = Files.newOutputStream(updater.resolve("config.properties"))) {
            p.store(out, null);
        }
        return updater;
    }

    /**
     * Runs Main with the given options and "-c config.properties" in the updater folder and
     * returns its exit code; fails after timeoutSeconds.
     */
    public static int run(Path updater, long timeoutSeconds, String... options) throws Exception {
        return waitFor(start(updater, Main.class, options), timeoutSeconds);
    }

    /**
     * Starts mainClass (Main, or a test driver that runs it) with the given arguments and
     * "-c config.properties" in the updater folder.
     */
    public static Process start(Path updater, Class<?> mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass.getName()));
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-c", updater.resolve("config.properties").toString()));
        return new ProcessBuilder(command).directory(updater.toFile()).inheritIO().start();
    }

    /**
     * Returns the exit code of the process; fails after timeoutSeconds.
     */
    public static int waitFor(Process process, long timeoutSeconds) throws Exception {
        if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
            throw new AssertionError("Updater still running after " + timeoutSeconds + " s");
        }
        return process.exitValue();
    }
}
