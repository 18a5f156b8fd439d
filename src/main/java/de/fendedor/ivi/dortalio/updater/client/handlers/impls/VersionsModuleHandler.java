/*
 * Installs the program-versions module. When a download directory exists, doInstall backs up the
 * installed version folders that the download touches, runs the inherited delete step, writes a
 * per-config updater settings file into the downloaded tree, runs the inherited install step and
 * then places Windows desktop shortcuts. Version folders are told apart by substrings in their
 * names, which map to a small ordered enum: config handling starts at 4.8, and merging with the
 * default config starts at 4.9. Each written settings file is recorded as a line appended, under a
 * file lock, to a shared fetchedModules.txt. Planning queries report step counts and extra backup
 * size, installed files are listed as info-request modules, and an offline path only rebuilds
 * shortcuts.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.impls;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;

import de.fendedor.ivi.common.tools.WindowsUtils;
import de.fendedor.ivi.dortalio.kernsystem.verwaltung.Einstellungen;
import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.ModuleHandlerListener;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.CriticalDownloadException;
import de.fendedor.ivi.dortalio.updater.client.io.FSTools;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.client.util.FileLister;
import de.fendedor.ivi.dortalio.updater.utils.SortedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import mslinks.ShellLink;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionsModuleHandler extends AbstractModuleHandler {

    /**
     * Executables whose file name contains this text are skipped by both executable scans, so they
     * never get a desktop shortcut.
     */
    private static final String LAGE_SERVER_NAME = "Lageserver";

    private static final String TEST_URL = "https://www.connectivity-check.example";
    /**
     * Used only for URLs read from config values; 401 is accepted, so a server that answers but
     * asks for credentials still counts as reachable. The fixed test URL uses a plain status below
     * 400 instead.
     */
    private static final Set<Integer> goodHttpCodes = new HashSet<>(Arrays.asList(HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_UNAUTHORIZED));
    /**
     * Passed as the ignore set to fsTools.recursiveCopy when a version folder is copied into the
     * backup directory.
     */
    public static final Set<String> VERSIONS_BACKUP_IGNORE_FOLDERS = new HashSet<>(Arrays.asList("log", "temp", "index"));


    /**
     * Declaration order is significant: isMinVersion compares ordinals, so any new constant has to
     * be placed in ascending version order.
     */
    private enum DortalioProgramVersion {
        V4_7,
        V4_8,
        V4_9,
        V5;

        /**
         * The first match wins, and any name without " 4.8", " 4.9" or " 5" counts as 4.7.
         * Example: "Dortalio 4.9.1" maps to V4_9.
         */
        public static DortalioProgramVersion fromDir(String dirName) {
            if (dirName.contains(" 4.8")) {
                return V4_8;
            }
            if (dirName.contains(" 4.9")) {
                return V4_9;
            }
            // Any name with a space followed by 5 matches here, for example "Foo 5.1" as well as
            // "Foo 50".
            if (dirName.contains(" 5")) {
                return V5;
            }
            return V4_7;
        }

        /**
         * True when this constant is declared at or after v. V4_9.isMinVersion(V4_8) gives 2 - 1 =
         * 1, which is true, while V4_7.isMinVersion(V4_8) gives 0 - 1 = -1, which is false.
         */
        public boolean isMinVersion(DortalioProgramVersion v) {
            return ordinal() - v.ordinal() >= 0;
        }

    }


    private static final Logger logger = LoggerFactory.getLogger(VersionsModuleHandler.class);

    /**
     * Built from the same PlatformTools the base class receives; it does the recursive removal and
     * copying for the backup and for the failure cleanup in doInstall.
     */
    private FSTools fsTools;


    public VersionsModuleHandler(PlatformTools platformTools) {
        super(ModuleType.VERSIONS, platformTools);
        fsTools = new FSTools(platformTools);
    }

    @Override
    public int getCountUpdateSteps() {
        if (!isAnythingToUpdate()) {
            return 0;
        } else {
            // Counts four steps per info response module. Example: 3 response modules and 2 delete
            // modules give 12 + 2 + 2 = 16. With no response modules the extra two are left out,
            // so 2 delete modules give 2.
            int count = 4 * infoResponseModules.size();
            if (count > 0) {
                // Modifying-Schritt hinzufügen
                count += 2;
            }
            count += deleteModules.size();
            return count;
        }
    }

    /**
     * Erzeugt eine Sicherungskopie der Programm-Dateien im Backup-Verzeichnis.
     * Wenn bereits ein Verzeichnis enthalten ist, wird es gelöscht.
     */
    protected void backupVersionsDir() throws IOException {
        // The tab-separated name (directory, type, "backup") identifies this step in the start,
        // progress and finish events sent to listeners.
        String stepName = config.getDortalioVersionsDirectory() + "\t" + type + "\tbackup";
        fireStepStarted(stepName);

        File backUpDir = new File(config.getDortalioInstallPath() + File.separator + config.getDortalioBackupDirectory());
        File versionsDir = new File(getModuleTypeInstallDirectoryPath());
        File downloadVersionsDir = new File(getModuleTypeDownloadDirectoryPath());

        // With either side missing there is nothing to copy, but the step is still finished so
        // that listeners see a matching start and finish.
        if (!versionsDir.exists() || !downloadVersionsDir.exists()) {
            fireStepFinished(stepName);
            return;
        }
        backUpDir.mkdirs();

        // The entries of the download folder decide what is backed up. Only names that exist as
        // directories in the install folder are copied, yet every entry advances the progress.
        // Example: 3 entries, one of them a file, report 1/3, 2/3 and 3/3 but copy at most two
        // folders.
        String[] toBackUp = downloadVersionsDir.list();
        long done = 0;

        for (String name : toBackUp) {
            File dir = new File(versionsDir, name);
            if (dir.exists() && dir.isDirectory()) {
                File target = new File(backUpDir, name);
                // An older backup of the same version is removed first so the new copy does not
                // mix with stale files.
                if (target.exists()) {
                    fsTools.recRemove(target);
                }
                target.mkdirs();
                fsTools.recursiveCopy(dir, target, VERSIONS_BACKUP_IGNORE_FOLDERS);
            }
            fireStepProcess(stepName, ++done, toBackUp.length);
        }
        fireStepFinished(stepName);
    }

    /**
     * Sums the byte lengths of the regular files under file, recursing into directories. Entries
     * named fetchedModules.txt or ending in .bin count 0, and a directory with such a name drops
     * its whole subtree. A missing path also gives 0. Each call also creates the download and
     * install root directories as a side effect.
     */
    private long getSizeRecursively(File file) {
        File downloadDir = new File(config.getDortalioDownloadPath());
        File installDir = new File(config.getDortalioInstallPath());
        downloadDir.mkdirs();
        installDir.mkdirs();
        if (!file.exists() || file.getName().equals("fetchedModules.txt")) {
            return 0;
        } else if (file.getName().endsWith(".bin")) {
            return 0;
        } else {
            if (!file.isDirectory()) {
                // sobald wir eine Datei erreichen, Grösse zurückgeben
                long additionalSize = file.length();
                return additionalSize;
            } else {
                long size = 0;
                for (File inner : file.listFiles()) {
                    size += getSizeRecursively(inner);
                }
                return size;
            }
        }
    }

    @Override
    public long getAdditionalBackupSize() {
        if (!isAnythingToUpdate()) {
            return 0;
        } else {
            File downloadVersionsDir = new File(getModuleTypeDownloadDirectoryPath());
            if (!downloadVersionsDir.exists()) {
                return 0;
            }
            File installVersionsDir = new File(getModuleTypeInstallDirectoryPath());
            File backupDir = new File(config.getDortalioInstallPath() + File.separator + config.getDortalioBackupDirectory());
            long size = 0;
            for (File version : downloadVersionsDir.listFiles()) {
                if (version.isDirectory()) {
                    size += getSizeRecursively(new File(installVersionsDir, version.getName()));
                    size -= getSizeRecursively(new File(backupDir, version.getName()));
                }
            }
            return size;
        }
    }

    @Override
    public boolean doInstall() {
        File downloadVersionsDir = new File(getModuleTypeDownloadDirectoryPath());
        // With nothing downloaded, the delete step still runs and the install counts as
        // successful.
        if (!downloadVersionsDir.exists()) {
            recDeleteOnModuleType();
            logger.debug("Nothing downloaded, skipping installation of " + type);
            return true;
        }
        try {
            backupVersionsDir();
        } catch (Throwable e) {
            logger.error("Error while creating backup", e);
            return false;
        }
        recDeleteOnModuleType();
        try {
            modifyConfigFiles();
        } catch (CriticalDownloadException e) {
            logger.error("Error while modifying config files", e);
            // Removes the whole download directory, not just this module's folder, before the
            // failure is reported.
            fsTools.recRemove(new File(config.getDortalioDownloadPath()));
            return false;
        }
        // Install-side paths for shortcuts are gathered here, while the install folder still shows
        // what is new.
        ArrayList<File> newExeFiles_v4_7 = getNewExeFiles_v4_7();
        ArrayList<Tuple2<File, String>> newExeFiles_v_8 = getExeFilesWithConfig_v4_8_and_above();

        recInstallOnModuleType();

        // Shortcuts anlegen
        for (File file : newExeFiles_v4_7) {
            createShortcut(file, file.getParentFile().getName());
        }
        for (Tuple2<File, String> t : newExeFiles_v_8) {
            // For config suffix "Foo" in folder "Dortalio 5" the shortcut is named "Dortalio 5
            // Foo" and gets the arguments --config "configFoo". An empty suffix, which is kept
            // only below 4.9, yields a trailing space in the name and --config "config".
            createShortcut(t.getO1(), t.getO1().getParentFile().getName() + " " + t.getO2(), "--config \"config" + t.getO2() + "\"");
        }
        return true;
    }

    @Override
    public boolean doOfflineInstall() {
        File versionsDir = new File(getModuleTypeInstallDirectoryPath());
        if (!versionsDir.exists()) {
            return true;
        }

        ArrayList<File> newExeFiles_v4_7 = getNewExeFiles_v4_7();
        ArrayList<Tuple2<File, String>> newExeFiles_v_8 = getExeFilesWithConfig_v4_8_and_above();

        for (File file : newExeFiles_v4_7) {
            createShortcut(file, file.getParentFile().getName());
        }
        for (Tuple2<File, String> t : newExeFiles_v_8) {
            createShortcut(t.getO1(), t.getO1().getParentFile().getName() + " " + t.getO2(), "--config \"config" + t.getO2() + "\"");
        }
        return true;
    }

    /**
     * Walks the downloaded version folders and hands each folder of 4.8 or later to
     * modifyConfigs_v4_8_and_above. An exception from one folder ends the loop, and the step is
     * then never reported as finished.
     */
    protected void modifyConfigFiles() throws CriticalDownloadException {
        String stepName = "config files" + "\t" + type + "\tmodifying";
        fireStepStarted(stepName);
        File versionsDir = new File(getModuleTypeDownloadDirectoryPath());

        for (File versionDir : versionsDir.listFiles()) {
            if (!versionDir.isDirectory()) {
                // Configs kommen in einen Versionsordner
                continue;
            }
            if (DortalioProgramVersion.fromDir(versionDir.getName()).isMinVersion(DortalioProgramVersion.V4_8)) {
                modifyConfigs_v4_8_and_above(versionDir);
            }
        }

        fireStepFinished(stepName);
    }

    /**
     * For each config suffix found in the downloaded version folder, this merges installed and
     * downloaded properties, builds the updater settings (database, base path, proxy), writes them
     * to config<suffix>/zz_updater.xml in the download, and appends that file's relative path to
     * fetchedModules.txt.
     */
    private void modifyConfigs_v4_8_and_above(File versionDir) throws CriticalDownloadException {
        DortalioProgramVersion version = DortalioProgramVersion.fromDir(versionDir.getName());

        Set<String> configs = new HashSet<>();
        // Derives suffixes from names starting with "config": "configFoo.xml" and a folder
        // "configFoo" both give "Foo" and collapse into one set entry, and ".XML" is stripped too
        // because the check is case-insensitive. From 4.9 on, "config.xml" (empty suffix) is
        // skipped here because it serves as the default layer below.
        for (File f : versionDir.listFiles()) {
            String n = f.getName();
            if (n.startsWith("config")) {
                if (n.toLowerCase().endsWith(".xml")) {
                    n = n.substring(0, n.length() - 4);
                }
                n = n.substring("config".length());

                if (n.isEmpty() && version.isMinVersion(DortalioProgramVersion.V4_9)) {
                    continue;
                }

                configs.add(n);
            }
        }

        File downloadConfigDefault = new File(versionDir, "config.xml");
        File installConfigDefault = new File(getModuleTypeInstallDirectoryPath() + File.separator + versionDir.getName() + File.separator + "config.xml");

        for (String configString : configs) {
            // Configs loaden
            File downloadConfig = new File(versionDir, "config" + configString + ".xml");
            File installConfig = new File(getModuleTypeInstallDirectoryPath() + File.separator + versionDir.getName() + File.separator + "config" + configString + ".xml");
            // Configs in Properties öffnen

            Properties propsAfterInstall = Einstellungen.ladeKonfiguration(installConfig.getAbsolutePath());
            Properties propsDownloaded = Einstellungen.ladeKonfiguration(downloadConfig.getAbsolutePath());

            // From 4.9 on, each side is layered over its own config.xml: defaults are loaded first
            // and the specific values override them. Example: defaults a=1, b=2 and configFoo b=3
            // give a=1, b=3.
            if (version.isMinVersion(DortalioProgramVersion.V4_9)) {
                Properties propsAfterInstallTemp = Einstellungen.ladeKonfiguration(installConfigDefault.getAbsolutePath());
                propsAfterInstallTemp.putAll(propsAfterInstall);
                propsAfterInstall = propsAfterInstallTemp;

                Properties propsDownloadedTemp = Einstellungen.ladeKonfiguration(downloadConfigDefault.getAbsolutePath());
                propsDownloadedTemp.putAll(propsDownloaded);
                propsDownloaded = propsDownloadedTemp;
            }

            // Properties zusammenführen
            propsAfterInstall.putAll(propsDownloaded);


            // propsAfterInstall now holds the installed values overridden by the downloaded ones;
            // below it is only read for the database URL, and only updaterProperties is written
            // out.
            SortedProperties updaterProperties = new SortedProperties();
            // Database entries are written only when this flag is set. Version 5 uses dotted key
            // names, older versions use the flat ones.
            if (config.isDbWriteConfigToDortalio()) {
                String propDbUser;
                String propDbPassword;
                String propDbUrl;
                if (version.isMinVersion(DortalioProgramVersion.V5)) {
                    propDbUser = "db.user";
                    propDbPassword = "db.password";
                    propDbUrl = "db.url";
                } else {
                    propDbUser = "dbUser";
                    propDbPassword = "dbPassword";
                    propDbUrl = "dbUrl";
                }
                // DB-Eigenschaften schreiben
                updaterProperties.setProperty(propDbUser, config.getDbUsername());
                updaterProperties.setProperty(propDbPassword, config.getDbPassword());
                String dbUrl = propsAfterInstall.getProperty(propDbUrl);
                if (dbUrl != null) {
                    int i = dbUrl.lastIndexOf("/");
                    if (i >= 0 && i + 1 < dbUrl.length() && dbUrl.startsWith("jdbc:mysql:")) {
                        updaterProperties.setProperty(propDbUrl, "jdbc:mysql://" + config.getDbHost() + ":" + config.getDbPort() + "/" + dbUrl.substring(i + 1));
                    }
                }
            }
            // The base path is written for every config, whether or not the database flag is set.
            File updaterBaseDir = new File(config.getDortalioUpdaterAbsoluteExecutionPath());
            updaterProperties.setProperty("updater.basepath", updaterBaseDir.getAbsolutePath());

            File pluginConfigFile = new File(versionDir, "config" + configString + ".xml");

            // The proxy mode is always written in lower case. Host, port, user and password follow
            // only for a non-empty host, and user and password only when they are non-null.
            updaterProperties.setProperty("start.proxyMode", config.getProxyMode().
					toString().toLowerCase());
			if (config.getProxyHost() != null && !config.getProxyHost().isEmpty()) {
				updaterProperties.setProperty("start.proxyHost", config.getProxyHost());
				updaterProperties.setProperty("start.proxyPort", String.valueOf(config.getProxyPort()));
				if (config.getProxyUser() != null) {
					updaterProperties.setProperty("start.proxyUser", config.getProxyUser());
				}
				if (config.getProxyPassword() != null) {
					updaterProperties.setProperty("start.proxyPassword", config.getProxyPassword());
				}
			}

            // Properties writing
            File dir = new File(versionDir, "config" + configString);
            // The folder name is the same as the one the executable scans test in the install
            // folder to decide whether a config is already installed.
            dir.mkdirs();
            File file = new File(dir, UPDATER_CONFIG_FILE);
            try (FileOutputStream out = new FileOutputStream(file)) {
    			updaterProperties.storeToXML(out, "");
            } catch (IOException e) {
            	logger.warn("Could not write {}.", file, e);
            	file.delete();
            	// A failed write removes the partial file and raises a CriticalDownloadException,
            	// which makes doInstall drop the download.
            	throw new CriticalDownloadException("Failed to write file " + file.getName(), e);
            }

 			// The path is stored relative to the module's download directory, in the same form
 			// getInfoRequestModules uses for installed files.
 			File moduleDownloadDir = new File(getModuleTypeDownloadDirectoryPath());
            String moduleFilePath;
 			try {
 				// The path is stored relative to the module download directory. Canonical paths
 				// are used when possible, with absolute paths as the fallback. Example:
 				// "<download>/Dortalio 5/configFoo/zz_updater.xml" becomes "Dortalio
 				// 5/configFoo/zz_updater.xml" once the separator is stripped and slashes are
 				// turned forward.
 				moduleFilePath = file.getCanonicalPath().
 							substring(moduleDownloadDir.getCanonicalPath().length());
 			} catch (IOException e) {
 				logger.error("", e);
 				moduleFilePath = file.getAbsolutePath().
 						substring(moduleDownloadDir.getAbsolutePath().length());
 			}
 			// Strips a single leading separator of either kind left over from the prefix cut.
 			if (moduleFilePath.startsWith(File.separator) || moduleFilePath.startsWith("/") ||
 					moduleFilePath.startsWith("\\")) {
 				moduleFilePath = moduleFilePath.substring(1, moduleFilePath.length());
 			}
 			// Forward slash even on windows
 			moduleFilePath = moduleFilePath.replace(File.separator, "/");
 			
 			// write file path through module
 			File listFile = new File(config.getDortalioDownloadPath(), "fetchedModules.txt");
 			
 			// Tries to lock up to 100 times, 10 ms apart. tryLock returns null while another
 			// process holds the lock, and the overlapping-lock exception covers a lock already
 			// held within this JVM. A written line looks like "Dortalio
 			// 5/configFoo/zz_updater.xml<TAB><type><TAB><lastModified millis>" followed by CRLF.
 			try (FileOutputStream fos = new FileOutputStream(listFile, true)) {
 				int i = 0;
 				try {
 					for (i = 0; i < 100; i++) {
 						try (FileLock lockInner = fos.getChannel().tryLock()) {
 							if (lockInner == null) {
 			 					Thread.sleep(10);
 			 					continue;
 			 				}
 							
 							fos.write((moduleFilePath + "\t" + type + "\t" + file.lastModified()).getBytes());
 							fos.write('\r');
 							fos.write('\n');
 							fos.flush();
 							lockInner.release();
 						} catch (OverlappingFileLockException e) {
 							Thread.sleep(10);
 							continue;
 						}
 						// Leaving the loop after a successful write keeps i below 100, which is
 						// how the check after the loop tells success from running out of attempts.
 						break;
 					}
 				} catch (InterruptedException e) {
 					logger.warn("Writing of file {} was interrupted.", listFile.getName(), e);
 					// The interrupt flag is restored before the interruption is turned into an
 					// IOException.
 					Thread.currentThread().interrupt();
 					throw new IOException("Writing of file " + listFile.getName() + " was interrupted.", e);
 				}
 				if (i == 100) {
					String message = "Could not lock file " + listFile.getAbsolutePath();
					logger.error(message);
 					throw new IOException(message);
 				}
 			} catch (IOException e) {
 				logger.error("Failed to write file {}", listFile.getName(), e);
 				throw new CriticalDownloadException("Failed to write file " + listFile.getName(), e);
 			}
        }
    }

    /**
     * Checks the fixed test URL (any status below 400 passes) and then every http value of prop
     * (only 200 or 401 pass). Listeners hear about unreachable URLs only when at least one check
     * succeeded, and about a missing connection when none did. With prop null only the fixed URL
     * is checked and no listener is told anything.
     */
    private void testConnectivity_v4_8_and_above(Properties prop) {
        boolean gotConnection = false;
        ArrayList<String> unreachable = new ArrayList<>();

        try {
            logger.debug("Checking connection to {}...", TEST_URL);
            URL url = new URL(TEST_URL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000); // 10s connect timeout
            con.setReadTimeout(120 * 1000); // 120s read timeout

            int status = con.getResponseCode();
            con.disconnect();
            if (status < 400) {
                logger.info("Connection test successful.");
                gotConnection = true;
            } else {
                unreachable.add(TEST_URL);
            }
        } catch (Throwable t) {
            logger.error("Could not connect to {}", TEST_URL, t);
            unreachable.add(TEST_URL);
        }
        ArrayList<String> urls = getUrls(prop);
        if (urls != null) {
            for (String currentUrl : urls) {
                logger.debug("Checking connection to {}...", currentUrl);
                try {
                    URL url = new URL(currentUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(10000); // 10s connect timeout
                    con.setReadTimeout(120 * 1000); // 120s read timeout
                    int status = con.getResponseCode();
                    con.disconnect();
                    if (goodHttpCodes.contains(status)) {
                        logger.info("Connection test successful.");
                        gotConnection = true;
                    } else {
                        unreachable.add(currentUrl);
                    }
                } catch (Throwable t) {
                    logger.error("Could not connect to {}", currentUrl, t);
                    unreachable.add(currentUrl);
                }
            }
            logger.info("Got connection: {}.", gotConnection);
            if (gotConnection && !unreachable.isEmpty()) {
                logger.warn("The following URLs are unreachable:");
                for (String s : unreachable) {
                    logger.warn(s);
                }
                fireUnreachableUrls(unreachable);
            }
            if (!gotConnection) {
                logger.warn("No inet connection at all.");
                fireNoInetConnection();
            }
        } else {
            logger.error("Error reading config.");

        }
    }

    /**
     * Keeps values whose lower-case form starts with "http", so both http and https URLs are
     * returned. A null prop gives null rather than an empty list.
     */
    private ArrayList<String> getUrls(Properties prop) {
        if (prop == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        for (Object value : prop.values()) {
            String s = (String) value;
            if (s.toLowerCase().startsWith("http")) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Same filter as the Properties overload, but reads an XML properties file. It returns null
     * for a null or missing file or a read or parse failure, and an empty list when no value
     * matches.
     */
    private ArrayList<String> getUrls(File configFile) {
        if (configFile == null || !configFile.exists()) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        try (InputStream in = new FileInputStream(configFile)) {
            Properties prop = new Properties();
            prop.loadFromXML(in);
            for (Object value : prop.values()) {
                String s = (String) value;
                if (s.toLowerCase().startsWith("http")) {
                    result.add(s);
                }
            }
        } catch (IOException e) {
            logger.error("", e);
            return null;
        }
        return result;
    }

    /**
     * Aligns the proxy entries of an existing XML settings file with the current config. Unlike
     * the writer in modifyConfigs_v4_8_and_above, it removes entries whose config value is null,
     * and it writes the host whenever it is non-null, even when empty. A load failure leaves the
     * file as it is; a write failure deletes it.
     */
    protected void repairConfigFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        SortedProperties prop = new SortedProperties();
        try (FileInputStream in = new FileInputStream(file)) {
            prop.loadFromXML(in);
        } catch (IOException e) {
            logger.error("Could not repair {}.", file, e);
            return;
        }
        prop.setProperty("start.proxyMode", config.getProxyMode().
        		toString().toLowerCase());
        if (config.getProxyHost() != null) {
            prop.setProperty("start.proxyHost", config.getProxyHost());
            prop.setProperty("start.proxyPort", String.valueOf(config.getProxyPort()));
        } else {
        	prop.remove("start.proxyHost");
        	prop.remove("start.proxyPort");
        }
		if (config.getProxyUser() != null) {
			prop.setProperty("start.proxyUser", config.getProxyUser());
		} else {
			prop.remove("start.proxyUser");
		}
		if (config.getProxyPassword() != null) {
			prop.setProperty("start.proxyPassword", config.getProxyPassword());
		} else {
			prop.remove("start.proxyPassword");
		}
        // Properties writing
        try (FileOutputStream out = new FileOutputStream(file)) {
            prop.storeToXML(out, "");
        } catch (IOException e) {
        	logger.error("Could not repair {}.", file, e);
        	file.delete();
        }
    }

    /**
     * Same prefix as the "config" literal used when suffixes are derived, so both must match.
     */
    public static final String CONFIG_FILE_PREFIX = "config";
    /**
     * Name of the settings file written into each config<suffix> folder.
     */
    public static final String UPDATER_CONFIG_FILE = "zz_updater.xml";

    /**
     * Legt eine Verknüpfung auf die angegebende Exe-Datei an.
     */
    private void createShortcut(File target, String name, String arg) {
        if (!SystemUtils.IS_OS_WINDOWS) {
            return;
        }

        if (!target.exists()) {
            logger.warn("Tried to create a shortcut for {}, but the file does not exist.", target.getAbsolutePath());
            return;
        }

        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            logger.info("Could not create desktop shortcut. OS is not Windows.");
            return;
        }

        String desktop = WindowsUtils.getCurrentUserDesktopPath();
        if (desktop == null) {
            // Fall back to home
            desktop = System.getProperty("user.home") + "\\Desktop";
        }

        // Example: name "Dortalio 5 Foo" gives "<desktop>\Mobikat 5 Foo.lnk".
        String linkPath = desktop + "\\" + name + ".lnk";
        logger.debug("Link-Target: {}", target.getAbsolutePath());
        logger.debug("Link-Pfad: {}", linkPath);
        logger.debug("Link-Folder: {}", desktop);
        logger.debug("Link-Name: {}", name);
        logger.debug("Link-Args: {}", arg);

        try {
            ShellLink.createLink(target.getAbsolutePath()).setName(name).setCMDArgs(arg).saveTo(linkPath);
        } catch (IOException e) {
            logger.error("Error creating desktop link", e);
        }
    }

    /**
     * Shortcut without command-line arguments, used for executables of version 4.7.
     */
    private void createShortcut(File target, String name) {
        createShortcut(target, name, "");
    }

    /**
     * Returns pairs of installed executable path and config suffix for folders of 4.8 or later.
     * Online, suffixes come from the downloaded folder, and a pair is made only while the install
     * folder has neither config<suffix> as a folder nor config<suffix>.xml. Offline, every
     * installed executable is paired with every suffix found in the install folder. Executables
     * containing the Lageserver name are skipped.
     */
    private ArrayList<Tuple2<File, String>> getExeFilesWithConfig_v4_8_and_above() {
        File dir;
        if (config.isOffline()) {
            dir = new File(getModuleTypeInstallDirectoryPath());
        } else {
            dir = new File(getModuleTypeDownloadDirectoryPath());
        }
        File installDir = new File(getModuleTypeInstallDirectoryPath());

        ArrayList<Tuple2<File, String>> result = new ArrayList<>();

        for (File subDir : dir.listFiles()) {
            DortalioProgramVersion version = DortalioProgramVersion.fromDir(subDir.getName());
            // The version is read from the name before the directory test, so loose files at this
            // level are skipped either way.
            if (!version.isMinVersion(DortalioProgramVersion.V4_8) || !subDir.isDirectory()) {
                continue;
            }

            Set<String> configs = new HashSet<>();
            for (File f : subDir.listFiles()) {
                String n = f.getName();
                if (n.startsWith("config")) {
                    if (n.toLowerCase().endsWith(".xml")) {
                        n = n.substring(0, n.length() - 4);
                    }
                    n = n.substring("config".length());

                    if (n.isEmpty() && version.isMinVersion(DortalioProgramVersion.V4_9)) {
                        continue;
                    }

                    configs.add(n);
                }
            }

            if (!config.isOffline()) {
                // Lokale Konfigurationen nur im Online-Betrieb beachten
                for (File file : subDir.listFiles()) {
                    if (!file.getName().endsWith(".exe") || file.getName().contains(LAGE_SERVER_NAME)) {
                        continue;
                    }

                    File installedFile = new File(installDir.getAbsolutePath() + File.separator + subDir.getName()
                            + File.separator + file.getName());

                    for (String cs : configs) {
                        // A config counts as installed once either form is present next to the
                        // installed executable, and no pair is made for it then.
                        File configDir = new File(installedFile.getParentFile(), CONFIG_FILE_PREFIX + cs);
                        if (configDir.exists() && configDir.isDirectory()) {
                            continue;
                        }
                        File configFile = new File(installedFile.getParentFile(), CONFIG_FILE_PREFIX + cs + ".xml");
                        if (configFile.exists()) {
                            continue;
                        }

                        Tuple2<File, String> t = new Tuple2<>(installedFile, cs);
                        result.add(t);
                    }
                }
            }

            // Komplett installierte Konfigurationen immer beachten
            File installSubDir = new File(installDir, subDir.getName());
            // A version folder that is only in the download contributes just the pairs from the
            // online scan above.
            if (!installSubDir.exists()) {
                continue;
            }

            for (File file : installSubDir.listFiles()) {
                if (!file.getName().endsWith(".exe") || file.getName().contains(LAGE_SERVER_NAME)) {
                    continue;
                }

                for (String cs : configs) {
                    if (!config.isOffline()) {
                        File configDir = new File(installSubDir, CONFIG_FILE_PREFIX + cs);
                        if (configDir.exists() && configDir.isDirectory()) {
                            continue;
                        }
                        File configFile = new File(installSubDir, CONFIG_FILE_PREFIX + cs + ".xml");
                        if (configFile.exists()) {
                            continue;
                        }
                    }

                    Tuple2<File, String> t = new Tuple2<>(file, cs);
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * Prüft auf neue ausführbare Programm-Module, welche noch keine Verknüpfung
     * auf dem Desktop angelegt haben.
     */
    protected ArrayList<File> getNewExeFiles_v4_7() {
        File dir;
        if (config.isOffline()) {
            // Wir scannen das lokale Programmverzeichnis, falls verfügbar
            dir = new File(getModuleTypeInstallDirectoryPath());
        } else {
            dir = new File(getModuleTypeDownloadDirectoryPath());
        }
        File installDir = new File(getModuleTypeInstallDirectoryPath());

        ArrayList<File> result = new ArrayList<>();

        // Jeden Unterordner untersuchen
        for (File subDir : dir.listFiles()) {
            // Loose file names go through the same mapping, so a name such as "Tool.exe" without a
            // version counts as 4.7.
            if (DortalioProgramVersion.fromDir(subDir.getName()) == DortalioProgramVersion.V4_7) {
                if (subDir.isDirectory()) {
                    // Alle Dateien im Unterordner untersuchen
                    for (File file : subDir.listFiles()) {
                        if (!file.getName().endsWith(".exe") || file.getName().contains(LAGE_SERVER_NAME)) {
                            continue;
                        }

                        File installedFile = new File(installDir.getAbsolutePath() + File.separator + subDir.getName()
                                + File.separator + file.getName());
                        if (config.isOffline() || !config.isOffline() && !installedFile.exists()) {
                            result.add(installedFile);
                        }
                    }
                } else if (subDir.getName().endsWith(".exe") && !subDir.getName().contains(LAGE_SERVER_NAME)) {
                    // Prüfen ob die Datei schon installiert ist
                    File installedFile = new File(installDir, subDir.getName());
                    if (config.isOffline() || !config.isOffline() && !installedFile.exists()) {
                        result.add(installedFile);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public List<InfoRequestModule> getInfoRequestModules() {
        ArrayList<InfoRequestModule> result = new ArrayList<>();
        String dirName = getModuleTypeInstallDirectoryPath();
        File dir = new File(dirName);
        logger.debug("Looking for program version modules in {}", dirName);
        if (!dir.exists()) {
            logger.debug("The directory does not exist.");
            return result;
        }
        ArrayList<File> list = new ArrayList<>();
        FileLister.listFilesRecursively(dir, type, filter, list);
        for (File currFile : list) {
            InfoRequestModule currModule = new InfoRequestModule();
            String path;
            try {
				path = currFile.getCanonicalPath().substring(dir.getCanonicalPath().length());
			} catch (IOException e) {
				logger.error("Error while getting canonical path", e);
				path = currFile.getAbsolutePath().substring(dir.getAbsolutePath().length());
			}
            if (path.startsWith(File.separator) || path.startsWith("/") || path.startsWith("\\")) {
                path = path.substring(1, path.length());
            }
            currModule.setFilePath(path.replace(File.separator, "/"));
            currModule.setModuleType(type);
            currModule.setLastUpdateTimestamp(currFile.lastModified());
            result.add(currModule);
        }
        return result;
    }

    /**
     * Tells every registered listener, directly on the calling thread, that a config file was
     * rejected.
     */
    private void fireConfigFileRejected(File file) {
        for (ModuleHandlerListener l : listeners) {
            l.informConfigFileRejected(this, file);
        }
    }

    /**
     * Called only when at least one connection succeeded, so listeners can show which URLs failed.
     */
    private void fireUnreachableUrls(List<String> unreachable) {
        for (ModuleHandlerListener l : listeners) {
            l.informUnreachableUrls(this, unreachable);
        }
    }

    /**
     * Called when neither the test URL nor any config URL answered with an accepted status.
     */
    private void fireNoInetConnection() {
        for (ModuleHandlerListener l : listeners) {
            l.informNoInetConnection(this);
        }
    }

}
