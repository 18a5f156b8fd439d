/*
 * Runs the updater's Main in a child JVM through UpdaterRun and checks exit codes against
 * ExitReason and the files left behind. One test does a full silent install that removes a stale
 * file, then a second run that must not overwrite a local change. Others check that an unreachable
 * server and a refused password both end with ERROR and install nothing, and that a second
 * instance exits while another process holds Updater.lock. Tests that need the server start it
 * themselves and stop it in finally.
 */
package de.fendedor.ivi.dortalio.updater.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the updater from Main against the update server stand-in; needs a display (xvfb-run -a).
 */
class UpdateServerEndToEndTest {
    /**
     * Per-run limit for waitFor; the child JVM is killed after it.
     */
    private static final long TIMEOUT_SECONDS = 180;

    @TempDir
    Path base;

    @Test
    void silentRunInstallsServerFilesAndDeletesStaleOnes() throws Exception {
        Path repo = base.resolve("repo");
        write(repo.resolve("VERSIONS/Version 1/app.txt"), "app");
        write(repo.resolve("VERSIONS/Version 1/lib/util.txt"), "util");
        write(repo.resolve("PROFILES/default.xml"), "<profile/>");
        write(repo.resolve("RASTER/map.zip"), "raster");
        Path install = base.resolve("install");
        // old.txt exists only in the install and not in the repository, so the run must delete it.
        Path stale = write(install.resolve("Versionen/Version 1/old.txt"), "old");

        HttpServer server = UpdaterRun.startServer(repo);
        try {
            Path updater = UpdaterRun.writeConfig(base, server.getAddress().getPort());
            assertEquals(0, UpdaterRun.run(updater, TIMEOUT_SECONDS, "-s"));

            Path app = install.resolve("Versionen/Version 1/app.txt");
            assertEquals("app", Files.readString(app));
            assertEquals("util", Files.readString(install.resolve("Versionen/Version 1/lib/util.txt")));
            assertEquals("<profile/>", Files.readString(install.resolve("Profile/default.xml")));
            assertEquals("raster", Files.readString(install.resolve("Rasterdaten/map.zip")));
            assertFalse(Files.exists(stale));
            // fetchedModules.txt is gone once a run completes.
            assertFalse(Files.exists(base.resolve("download/fetchedModules.txt")));
            // Start-up leaves version.txt and the log in the updater folder; the lock is gone at exit.
            assertEquals("5", Files.readString(updater.resolve("version.txt")));
            assertTrue(Files.size(updater.resolve("log/updater.log")) > 0);
            assertFalse(Files.exists(updater.resolve("Updater.lock")));

            // Nothing to update: a local change that keeps the file's date is not downloaded over.
            FileTime date = Files.getLastModifiedTime(app);
            Files.writeString(app, "changed here");
            // Restoring the old date makes the changed file look current, so the second run leaves
            // its content alone.
            Files.setLastModifiedTime(app, date);
            assertEquals(0, UpdaterRun.run(updater, TIMEOUT_SECONDS, "-s"));
            assertEquals("changed here", Files.readString(app));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void unreachableServerEndsWithErrorAndInstallsNothing() throws Exception {
        int freePort;
        // The socket is closed at once, so the port was free a moment ago and normally nothing
        // listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        Path updater = UpdaterRun.writeConfig(base, freePort);

        // hidden and mute let the run end without waiting on a dialog.
        assertEquals(ExitReason.ERROR.getCode(), UpdaterRun.run(updater, TIMEOUT_SECONDS, "-il", "hidden", "mute"));
        assertEquals(List.of(), files(base.resolve("install")));
    }

    @Test
    void refusedCredentialsEndWithErrorWhenHidden() throws Exception {
        Path repo = base.resolve("repo");
        write(repo.resolve("RASTER/map.zip"), "raster");
        HttpServer server = UpdaterRun.startServer(repo);
        try {
            // The extra key replaces the password written by writeConfig, so the server refuses
            // the login.
            Path updater = UpdaterRun.writeConfig(base, server.getAddress().getPort(), Map.of("password", "wrong"));
            assertEquals(ExitReason.ERROR.getCode(), UpdaterRun.run(updater, TIMEOUT_SECONDS, "-il", "hidden", "mute"));
            assertEquals(List.of(), files(base.resolve("install")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void secondInstanceEndsWithFourAndLeavesTheRunningOnesLockFile() throws Exception {
        // No server is started here; the run is expected to end at the lock before any request.
        Path updater = UpdaterRun.writeConfig(base, 1);
        Path lockFile = updater.resolve("Updater.lock");
        // The lock is held by this test's JVM at operating-system level, so the child updater
        // finds Updater.lock taken.
        try (FileChannel channel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                FileLock lock = channel.lock()) {
            assertEquals(ExitReason.ANOTHER_INSTANCE_IS_RUNNING.getCode(), UpdaterRun.run(updater, TIMEOUT_SECONDS, "-il", "hidden", "mute"));
            // The second instance must not delete the lock file of the instance holding it.
            assertTrue(Files.exists(lockFile));
        }
    }

    private static Path write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    private static List<Path> files(Path dir) throws IOException {
        // A missing folder counts as empty, and only regular files are collected, so empty folders
        // created by the run are not counted.
        if (!Files.exists(dir)) {
            return List.of();
        }
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }
}
