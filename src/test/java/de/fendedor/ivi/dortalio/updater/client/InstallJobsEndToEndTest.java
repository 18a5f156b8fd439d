/*
 * Runs the updater client in a child JVM through UpdaterRun against an update server started in
 * this JVM over a repository folder in a temporary directory, then checks the exit code and the
 * resulting files. Each test lays out repository folders (VERSIONS, RASTER, PROFILES, SQL,
 * PROGRAMS, JVM, UPDATER) and sometimes an existing install, and asserts where each ends up:
 * Versionen, Rasterdaten, Profile, SQL-Daten, Programme, JVM and the updater folder. The field
 * server is shared per test: run() starts it on first use and stopServer stops it afterwards. The
 * download tests start it themselves and put forwarder() between updater and server, which records
 * each update request and can spoil a file or drop response headers.
 */
package de.fendedor.ivi.dortalio.updater.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One silent updater run per install job (handlers/impls) against the update server stand-in;
 * needs a display (xvfb-run -a) and, for SQL, the MariaDB user updater/updater on 127.0.0.1.
 */
class InstallJobsEndToEndTest {
    /**
     * Upper bound for one updater run; UpdaterRun.waitFor kills the child and fails the test after
     * it.
     */
    private static final long TIMEOUT_SECONDS = 60;
    /**
     * Database created by the SQL test; it is dropped before and after that test.
     */
    private static final String DB = "updater_e2e";
    /**
     * Overrides writeConfig's defaults (localhost, root, empty password) with the host and account
     * that the mysql() helper also uses.
     */
    private static final Map<String, String> MARIADB = Map.of(
            "db-host", "127.0.0.1", "db-username", "updater", "db-password", "updater");

    @TempDir
    Path base;
    /**
     * Null until run() or a download test starts it, hence the null check in stopServer.
     */
    private HttpServer server;

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    void versionsAreBackedUpAndGetDbSettingsRasterAndProfilesAreStoredIgnoredProfilesStay() throws Exception {
        Path repo = base.resolve("repo");
        write(repo.resolve("VERSIONS/Dortalio 5/app.txt"), "app");
        write(repo.resolve("VERSIONS/Dortalio 5/config.xml"), properties("db.url", "jdbc:mysql://old:1/dortalio"));
        write(repo.resolve("VERSIONS/Dortalio 5/configFoo.xml"), properties("titel", "Foo"));
        write(repo.resolve("VERSIONS/Dortalio 4.8/config.xml"), properties("dbUrl", "jdbc:mysql://old:1/alt"));
        write(repo.resolve("RASTER/map.zip"), "raster");
        String ignore = "files = [\"local.xml\"]\n";
        write(repo.resolve("PROFILES/.updater-ignore.toml"), ignore);
        write(repo.resolve("PROFILES/default.xml"), "<profile/>");
        Path install = base.resolve("install");
        Path oldApp = write(install.resolve("Versionen/Dortalio 5/app.txt"), "old app");
        // The existing app.txt gets an older fixed date than the repository copy, so it counts as
        // outdated and must be replaced and backed up.
        Files.setLastModifiedTime(oldApp, FileTime.fromMillis(1_600_000_000_000L));
        write(install.resolve("Profile/.updater-ignore.toml"), ignore);
        write(install.resolve("Profile/local.xml"), "<mine/>");

        assertEquals(0, run(repo, Map.of(), "-s"));

        Path version = install.resolve("Versionen/Dortalio 5");
        assertEquals("app", Files.readString(version.resolve("app.txt")));
        assertEquals("old app", Files.readString(install.resolve("Backup/Dortalio 5/app.txt")));
        Properties updaterConfig = new Properties();
        try (InputStream in = Files.newInputStream(version.resolve("configFoo/zz_updater.xml"))) {
            updaterConfig.loadFromXML(in);
        }
        assertEquals("jdbc:mysql://localhost:3306/dortalio", updaterConfig.getProperty("db.url"));
        assertEquals("root", updaterConfig.getProperty("db.user"));
        updaterConfig.clear();
        try (InputStream in = Files.newInputStream(install.resolve("Versionen/Dortalio 4.8/config/zz_updater.xml"))) {
            updaterConfig.loadFromXML(in);
        }
        assertEquals("jdbc:mysql://localhost:3306/alt", updaterConfig.getProperty("dbUrl"));
        assertEquals("raster", Files.readString(install.resolve("Rasterdaten/map.zip")));
        assertEquals("<profile/>", Files.readString(install.resolve("Profile/default.xml")));
        // local.xml is not in the repository but is listed in the ignore file, so it survives the
        // profile sync.
        assertEquals("<mine/>", Files.readString(install.resolve("Profile/local.xml")));
    }

    @Test
    void profileIgnoreFileWithoutFilesEntryIgnoresNothing() throws Exception {
        Path repo = base.resolve("repo");
        // A file with only a comment and no files entry must not stop default.xml from being
        // installed.
        String ignore = "# nichts ausgenommen\n";
        write(repo.resolve("PROFILES/.updater-ignore.toml"), ignore);
        write(repo.resolve("PROFILES/default.xml"), "<profile/>");
        Path install = base.resolve("install");
        write(install.resolve("Profile/.updater-ignore.toml"), ignore);

        assertEquals(0, run(repo, Map.of(), "-s"));

        assertEquals("<profile/>", Files.readString(install.resolve("Profile/default.xml")));
    }

    @Test
    void doubleStarIgnorePatternKeepsOnlyFilesOfThatName() throws Exception {
        Path repo = base.resolve("repo");
        // The double-star pattern matches local.xml in any subfolder. old-local.xml does not match
        // and is missing from the repository, so it is deleted.
        String ignore = "files = [\"**/local.xml\"]\n";
        write(repo.resolve("PROFILES/.updater-ignore.toml"), ignore);
        Path install = base.resolve("install");
        write(install.resolve("Profile/.updater-ignore.toml"), ignore);
        write(install.resolve("Profile/sub/local.xml"), "<mine/>");
        write(install.resolve("Profile/old-local.xml"), "<old/>");

        assertEquals(0, run(repo, Map.of(), "-s"));

        assertEquals("<mine/>", Files.readString(install.resolve("Profile/sub/local.xml")));
        assertFalse(Files.exists(install.resolve("Profile/old-local.xml")));
    }

    @Test
    void sqlFilesAreStoredWithSkipDbAndExecutedWithoutAndFailingFileRestores() throws Exception {
        mysql("DROP DATABASE IF EXISTS " + DB);
        Path repo = base.resolve("repo");
        write(repo.resolve("SQL/" + DB + "/001.sql"), "CREATE TABLE IF NOT EXISTS t1 (id INT);");
        Path stored = base.resolve("install/SQL-Daten/" + DB);

        // With --skipDB the SQL file is stored under SQL-Daten but not executed, so the database
        // is never created.
        assertEquals(0, run(repo, MARIADB, "-s", "--skipDB"));
        assertEquals("CREATE TABLE IF NOT EXISTS t1 (id INT);", Files.readString(stored.resolve("001.sql")));
        assertFalse(mysql("SHOW DATABASES").contains(DB));

        write(repo.resolve("SQL/" + DB + "/002.sql"), "CREATE TABLE IF NOT EXISTS t2 (id INT);");
        assertEquals(0, run(repo, MARIADB, "-s"));
        assertTrue(Files.exists(stored.resolve("002.sql")));
        // Only t2 exists, so the already stored 001.sql was not executed again; only the new file
        // ran.
        assertEquals("t2", mysql("SHOW TABLES FROM " + DB).trim());

        // A failing file: the database is restored without asking and the run ends with ERROR.
        write(repo.resolve("SQL/" + DB + "/003.sql"), "INSERT INTO missing VALUES (1);");
        // The failing INSERT makes the run end with exit code 3 and leaves 003.sql unstored.
        assertEquals(3, run(repo, MARIADB, "-il", "automatic", "mute"));
        assertFalse(Files.exists(stored.resolve("003.sql")));
        mysql("DROP DATABASE " + DB);
    }

    @Test
    void programsAreInstalledWithoutShortcutAndJvmIsUnpackedAndListed() throws Exception {
        Path repo = base.resolve("repo");
        // The program config asks for an sh shortcut, yet the check below expects no desktop .lnk
        // in the user's home.
        write(repo.resolve("PROGRAMS/E2eApp/.program-config.toml"), "[shortcuts]\ntypes = [\"sh\"]\n");
        write(repo.resolve("PROGRAMS/E2eApp/bin/e2eapp.sh"), "echo app");
        // The zip holds bin/ and bin/java. It is unpacked into a folder named after the zip
        // without .zip, plus a .dortalio-updater.txt marker.
        zip(repo.resolve("JVM/linux/jdk-e2e.zip"), "bin", "java", "jvm");
        Path install = base.resolve("install");

        assertEquals(0, run(repo, Map.of(), "-s"));

        assertEquals("echo app", Files.readString(install.resolve("Programme/E2eApp/bin/e2eapp.sh")));
        assertTrue(Files.exists(install.resolve("Programme/E2eApp/.program-config.toml")));
        assertFalse(Files.exists(Paths.get(System.getProperty("user.home"), "Desktop", "e2eapp.lnk")));
        Path jdk = install.resolve("JVM/linux/jdk-e2e");
        assertEquals("jvm", Files.readString(jdk.resolve("bin/java")));
        assertTrue(Files.exists(jdk.resolve(".dortalio-updater.txt")));

        // Listed in the next info request, the JVM is not fetched and unpacked again.
        write(jdk.resolve("kept.txt"), "kept");
        assertEquals(0, run(repo, Map.of(), "-s"));
        // kept.txt still exists, so the second run left the unpacked folder untouched.
        assertTrue(Files.exists(jdk.resolve("kept.txt")));
    }

    @Test
    void jvmZipWithoutFolderEntriesIsUnpacked() throws Exception {
        Path repo = base.resolve("repo");
        Path zip = Files.createDirectories(repo.resolve("JVM/linux")).resolve("jdk-e2e.zip");
        // Only the file entry bin/java is written, with no bin/ entry, so unpacking must create
        // the parent folder itself.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("bin/java"));
            out.write("jvm".getBytes(StandardCharsets.UTF_8));
        }

        assertEquals(0, run(repo, Map.of(), "-s"));

        assertEquals("jvm", Files.readString(base.resolve("install/JVM/linux/jdk-e2e/bin/java")));
    }

    @Test
    void updaterFilesLandInUpdaterFolderAndUpdaterShIsStarted() throws Exception {
        Path repo = base.resolve("repo");
        write(repo.resolve("UPDATER/Updater_Client.jar"), "new client");
        write(repo.resolve("UPDATER/Updater.sh"), "#!/bin/sh\necho started > \"$(dirname \"$0\")/started.txt\"\n");

        assertEquals(0, run(repo, Map.of(), "-s"));

        Path updater = base.resolve("updater");
        // The client jar is saved as Updater_Client.new.jar in the updater folder, not over a
        // running jar.
        assertEquals("new client", Files.readString(updater.resolve("Updater_Client.new.jar")));
        assertTrue(Files.isExecutable(updater.resolve("Updater.sh")));
        // Updater.sh writes started.txt next to itself once started, which may happen after the
        // updater exits, so this polls up to 50 times 100 ms.
        for (int i = 0; i < 50 && !Files.exists(updater.resolve("started.txt")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(updater.resolve("started.txt")));
    }

    @Test
    void cutOffDownloadResumesWithRangeAndFileWithWrongMd5IsFetchedAgainThenRefused() throws Exception {
        Path repo = base.resolve("repo");
        // 3 << 19 = 1572864 bytes (1.5 MiB). The partial file below holds 5 << 18 = 1310720 bytes
        // (1.25 MiB), and its .date file carries big.zip's modification time.
        byte[] big = new byte[3 << 19];
        new Random(1).nextBytes(big);
        Path bigZip = Files.write(Files.createDirectories(repo.resolve("RASTER")).resolve("big.zip"), big);
        Files.setLastModifiedTime(bigZip, FileTime.fromMillis(1_700_000_000_000L));
        // what an earlier run got before the cut: 1.25 MiB of 1.5 MiB
        Path download = Files.createDirectories(base.resolve("download"));
        Files.write(download.resolve("big.zip_RASTER.bin"), Arrays.copyOf(big, 5 << 18));
        write(download.resolve("big.zip_RASTER.bin.date"), "1700000000000");
        server = UpdaterRun.startServer(repo);
        List<String> updateRequests = new CopyOnWriteArrayList<>();
        HttpServer forwarder = forwarder(server.getAddress().getPort(), updateRequests, "bad.zip");
        try {
            int port = forwarder.getAddress().getPort();
            assertEquals(0, UpdaterRun.run(UpdaterRun.writeConfig(base, port), TIMEOUT_SECONDS, "-s"));
            // the last MiB of the .bin is dropped and fetched again
            assertEquals(List.of((5 << 18) - (1 << 20) + " big.zip"), updateRequests);
            assertArrayEquals(big, Files.readAllBytes(base.resolve("install/Rasterdaten/big.zip")));

            updateRequests.clear();
            write(repo.resolve("RASTER/bad.zip"), "bad");
            assertEquals(ExitReason.ERROR.getCode(), UpdaterRun.run(UpdaterRun.writeConfig(base, port), TIMEOUT_SECONDS, "-il", "hidden", "mute"));
            // The forwarder spoils bad.zip on every fetch, so the MD5 check fails three times,
            // each fetch starting at range 0. The file is then refused and the run ends with
            // ERROR.
            assertEquals(List.of("0 bad.zip", "0 bad.zip", "0 bad.zip"), updateRequests);
            assertFalse(Files.exists(base.resolve("install/Rasterdaten/bad.zip")));
        } finally {
            forwarder.stop(0);
        }
    }

    @Test
    void downloadWithoutContentRangeIsInstalled() throws Exception {
        Path repo = base.resolve("repo");
        write(repo.resolve("RASTER/map.zip"), "raster");
        server = UpdaterRun.startServer(repo);
        // Content-Range is left out of the forwarded headers, so the updater must install the
        // download without it.
        HttpServer forwarder = forwarder(server.getAddress().getPort(), new CopyOnWriteArrayList<>(), null,
                List.of("Content-Type", "Content-MD5"));
        try {
            int port = forwarder.getAddress().getPort();
            assertEquals(0, UpdaterRun.run(UpdaterRun.writeConfig(base, port), TIMEOUT_SECONDS, "-s"));
            assertEquals("raster", Files.readString(base.resolve("install/Rasterdaten/map.zip")));
        } finally {
            forwarder.stop(0);
        }
    }

    /**
     * The server is started on the first call with this repository and reused for later runs in
     * the same test; the config is rewritten on each call.
     */
    private int run(Path repo, Map<String, String> extraConfig, String... options) throws Exception {
        if (server == null) {
            server = UpdaterRun.startServer(repo);
        }
        Path updater = UpdaterRun.writeConfig(base, server.getAddress().getPort(), extraConfig);
        return UpdaterRun.run(updater, TIMEOUT_SECONDS, options);
    }

    /**
     * Passes requests on to the port; notes each update request as "range file name" and spoils
     * the first byte sent for the file named corrupt.
     */
    private static HttpServer forwarder(int port, List<String> updateRequests, String corrupt) throws IOException {
        return forwarder(port, updateRequests, corrupt, List.of("Content-Type", "Content-Range", "Content-MD5"));
    }

    /** As forwarder(port, updateRequests, corrupt), passing back only the named response headers. */
    private static HttpServer forwarder(int port, List<String> updateRequests, String corrupt, List<String> headers)
            throws IOException {
        // Port 0 lets the system pick a free port.
        HttpServer forwarder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        forwarder.createContext("/", exchange -> {
            // The request body is read first so it can be both forwarded and parsed for the file
            // name.
            byte[] request = exchange.getRequestBody().readAllBytes();
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + exchange.getRequestURI()).openConnection();
            conn.setRequestMethod(exchange.getRequestMethod());
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }
            conn.setDoOutput(true);
            conn.getOutputStream().write(request);
            int status = conn.getResponseCode();
            // For a status of 400 or more, the body comes from the error stream, which may be null
            // and then gives an empty body.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // Only the listed headers are copied back; every other response header is dropped.
            for (String header : headers) {
                if (conn.getHeaderField(header) != null) {
                    exchange.getResponseHeaders().set(header, conn.getHeaderField(header));
                }
            }
            if (exchange.getRequestURI().getPath().endsWith("/update")) {
                String json = new String(request, StandardCharsets.UTF_8);
                // Pulls the filePath value out of the JSON body; without a match, replaceAll
                // leaves the whole body as the name.
                String name = json.replaceAll(".*\"filePath\":\"([^\"]*)\".*", "$1");
                // With no Range header the entry reads "null <name>".
                updateRequests.add(range + " " + name);
                // A null corrupt never equals a name, so no byte is changed then; the length check
                // keeps empty bodies safe from indexing.
                if (name.equals(corrupt) && body.length > 0) {
                    body[0]++;
                }
            }
            // HttpServer takes -1 as "no response body".
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        forwarder.start();
        return forwarder;
    }

    private static Path write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    private static String properties(String key, String value) throws IOException {
        Properties p = new Properties();
        p.setProperty(key, value);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // storeToXML writes the XML properties format that loadFromXML reads back in the first
        // test.
        p.storeToXML(out, null);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** A zip as zip -r makes it: the folder's entry before the file's. */
    private static void zip(Path file, String folder, String name, String content) throws IOException {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            out.putNextEntry(new ZipEntry(folder + "/"));
            out.putNextEntry(new ZipEntry(folder + "/" + name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs a statement as the MariaDB user updater and returns its output. */
    private static String mysql(String statement) throws Exception {
        // -N drops column headers so the output is just the values, and stderr is merged so
        // failures show up in the returned text.
        Process p = new ProcessBuilder("mysql", "-h", "127.0.0.1", "-u", "updater", "-pupdater", "-N", "-e", statement)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
