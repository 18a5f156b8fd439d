/*
 * Keeps the updater's download directory consistent with its record of fetched modules and offers
 * recursive file helpers. The record is a text file in the download directory with one
 * tab-separated line per module (path, type, timestamp). cleanupDownloadDir reads it, walks each
 * known type directory through checkTypeDir, deletes files that are unrecorded or whose timestamp
 * differs, drops the stale records, rewrites the file and finally prunes empty directories. All
 * paths derive from the PlatformTools given to the constructor.
 */
package de.fendedor.ivi.dortalio.updater.client.io;

import de.fendedor.ivi.dortalio.updater.client.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.dortalio.updater.Module;
import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FSTools {
    private static final Logger logger = LoggerFactory.getLogger(FSTools.class);
    /**
     * Static, yet assigned in every constructor, so all instances use the Configuration of the
     * most recently created FSTools.
     */
    private static Configuration config;
    private final PlatformTools platformTools;
    /**
     * Name of the record file inside the download directory; cleanupDownloadDir never deletes it.
     */
    public static final String FETCHED_MODULES_FILE = "fetchedModules.txt";

    public FSTools(PlatformTools platformTools) {
        this.platformTools = platformTools;
        config = platformTools.getConfiguration();
    }

    /**
     * Deletes depth-first: children are removed before their directory, since File.delete fails on
     * a non-empty directory. A missing path is a no-op.
     */
    public void recRemove(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                recRemove(f);
            }
        }
        file.delete();
    }

    /**
     * Deletes only files whose names end with suffix, at any depth; directories stay, even when
     * emptied. An empty suffix matches every file.
     */
    public void recRemove(File file, String suffix) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                recRemove(f, suffix);
            }
        }
        if (file.isFile() && file.getName().endsWith(suffix)) {
            file.delete();
        }
    }

    /**
     * Removes all empty directories within and including the given directory, as well as Thumbs.db files.
     * 
     * @param file
     *            The root directory.
     */
    public void recRemoveEmptyDirs(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                recRemoveEmptyDirs(f);
            }
        }
        // Children were handled first, so a directory left empty by this pass is deleted too; with
        // a/b where b holds only Thumbs.db, the Thumbs.db goes, then b, then a.
        if (file.isDirectory() && (file.list() == null || file.list().length == 0)) {
            file.delete();
        }
        if (file.isFile() && file.getName().equals("Thumbs.db")) {
            file.delete();
        }
    }

    /**
     * Checks files below a type directory against the records by relative path. relativePath is
     * the subdirectory's path from dir, so files at every depth are compared by their path from
     * the type directory, not just by name.
     */
    private void checkTypeDir(File dir, String relativePath, ModuleType type, List<Module> modules,
            List<Module> deletedModules) {
        File currentDir = new File(dir.getAbsolutePath() + File.separator + relativePath);
        final File[] files = currentDir.listFiles();
        if (files == null) {
            return;
        }

        for (final File file : files) {
            if (!file.isDirectory()) {
                boolean found = false;

                for (Module m : modules) {
                    String path;
                    try {
                        // Example: dir /d/raster and file /d/raster/x/a.zip give "/x/a.zip", which
                        // the next steps turn into "x/a.zip", the form stored in the records with
                        // forward slashes.
                        path = file.getCanonicalPath().substring(dir.getCanonicalPath().length());
                    } catch (IOException e) {
                        logger.error("", e);
                        path = file.getAbsolutePath().substring(dir.getAbsolutePath().length());
                    }
                    if (path.startsWith(File.separator) || path.startsWith("/") || path.startsWith("\\")) {
                        path = path.substring(1, path.length());
                    }
                    path = path.replace(File.separator, "/");

                    if (m.getModuleType().equals(type) && m.getFilePath().equals(path)) {
                        // Timestamps may differ by up to 2000 ms: with a record date of 10000, a
                        // lastModified of 11500 keeps the file, while 12500 marks the record
                        // stale.
                        long diff = Math.abs(file.lastModified() - m.getDate());
                        if (diff > 2000) {
                            logger.debug("Module '{}' has different timestamp (2): {} != {}", m.getFilePath(),
                                    file.lastModified(), m.getDate());
                            // found stays false, so after the break the file is also deleted
                            // below.
                            deletedModules.add(m);
                        } else {
                            found = true;
                        }
                        break;
                    }
                }
                if (!found) {
                    file.delete();
                    logger.debug("Deleting temp file (2): {}", file.getAbsolutePath());
                }
            } else {
                try {
                    // Recurses with the subdirectory's path relative to dir, keeping dir as the
                    // root so nested paths accumulate.
                    checkTypeDir(dir, file.getCanonicalPath().substring(dir.getCanonicalPath().length()), type, modules,
                            deletedModules);
                } catch (IOException e) {
                    logger.error("", e);
                    checkTypeDir(dir, file.getAbsolutePath().substring(dir.getAbsolutePath().length()), type, modules,
                            deletedModules);
                }
            }
        }
    }

    /**
     * Top-level pass over one type directory: files lying directly in dir are matched by name
     * alone, and subdirectories go to the relative-path variant.
     */
    private void checkTypeDir(File dir, ModuleType type, List<Module> modules, List<Module> deletedModules) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        ModuleFileFilter filter = new ModuleFileFilter(type);
        for (final File file : files) {
            if (!file.isDirectory()) {
                boolean found = false;

                for (Module m : modules) {
                    if (m.getModuleType().equals(type) && m.getFilePath().equals(file.getName())) {
                        long diff = Math.abs(file.lastModified() - m.getDate());
                        // Besides the 2000 ms timestamp tolerance, a recorded file is also treated
                        // as stale when ModuleFileFilter rejects it for this type, for example a
                        // recorded a.txt under RASTER.
                        if (diff > 2000 || !filter.accept(file)) {
                            deletedModules.add(m);
                            logger.debug("Module '{}' has different timestamp (1): {} != {}", m.getFilePath(),
                                    file.lastModified(), m.getDate());
                        } else {
                            found = true;
                        }
                        break;
                    }
                }

                if (!found) {
                    logger.debug("Deleting temp file (1): {}", file.getAbsolutePath());
                    file.delete();
                }
            } else {
                checkTypeDir(dir, file.getName(), type, modules, deletedModules);
            }
        }
    }

    /**
     * Deletes all files from the download directory which are unknown or which have different timestamps than the
     * modules from the fetchedModules file.
     */
    public void cleanupDownloadDir() {
        // Returns early when the download directory or its listing is absent, leaving the record
        // file untouched.
        File downloadDir = new File(platformTools.getDownloadDirectory());
        if (!downloadDir.exists()) {
            return;
        }

        ArrayList<Module> list = readFetchedModulesFile();
        ArrayList<Module> deletedModules = new ArrayList<Module>();

        File[] files = downloadDir.listFiles();
        if (files == null) {
            return;
        }
        // Each top-level directory whose name matches a configured type directory is checked as
        // that type; any other directory is removed entirely.
        for (final File file : files) {
            if (file.isDirectory()) {
                if (file.getName().equals(config.getDortalioVersionsDirectory())) {
                    checkTypeDir(file, ModuleType.VERSIONS, list, deletedModules);
                } else if (file.getName().equals(config.getDortalioSqlDataDirectory())) {
                    checkTypeDir(file, ModuleType.SQL, list, deletedModules);
                } else if (file.getName().equals(config.getDortalioRasterDataDirectory())) {
                    checkTypeDir(file, ModuleType.RASTER, list, deletedModules);
                } else if (file.getName().equals(config.getDortalioUpdaterDirectoryName())) {
                    checkTypeDir(file, ModuleType.UPDATER, list, deletedModules);
                } else if (file.getName().equals(config.getDortalioJvmDirectory())) {
                    checkTypeDir(file, ModuleType.JVM, list, deletedModules);
                } else if (file.getName().equals(config.getDortalioProgramsDirectory())) {
                    checkTypeDir(file, ModuleType.PROGRAMS, list, deletedModules);
                } else if (file.getName().equals(config.getDortalioProfilesDirectory())) {
                    checkTypeDir(file, ModuleType.PROFILES, list, deletedModules);
                } else if (file.getName().equals(config.getDortalioApkDirectory())) {
                    checkTypeDir(file, ModuleType.APK, list, deletedModules);
                } else {
                    // unknown directory
                    recRemove(file);
                }
            } else {
                // Loose top-level files survive only when they end in .bin or .date or are the
                // record file itself.
                if (!file.getName().endsWith(".bin") && !file.getName().endsWith(".date")
                        && !file.getName().equals(FETCHED_MODULES_FILE)) {
                    file.delete();
                }
            }
        }

        // The record file is rewritten only when something was stale, without the collected
        // entries, so later runs no longer expect those files. A write failure is logged, not
        // thrown.
        if (!deletedModules.isEmpty()) {
            logger.debug("Removing outdated modules from download directory: {}", deletedModules);
            list.removeAll(deletedModules);
            try {
                writeFetchedModulesFile(list);
            } catch (IOException e) {
                logger.error("Could not delete temp module infos", e);
            }
        }
        // Runs last, after the deletions, so directories they emptied are pruned as well.
        recRemoveEmptyDirs(new File(platformTools.getDownloadDirectory()));
    }

    /**
     * Parses the record file into modules. Lines that do not split into exactly three
     * tab-separated fields are skipped; the type field must name a ModuleType constant and the
     * date must parse as a long. On an IOException the whole download directory is deleted and an
     * empty list returned; a missing file also yields an empty list.
     */
    public ArrayList<Module> readFetchedModulesFile() {
        logger.debug("Reading fetched modules file...");
        File downloadDir = new File(platformTools.getDownloadDirectory());
        ArrayList<Module> list = new ArrayList<Module>();
        File fetchedModulesFile = new File(downloadDir, FETCHED_MODULES_FILE);
        if (fetchedModulesFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(fetchedModulesFile))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    String[] split = line.split("\t");
                    if (split.length != 3) {
                        continue;
                    }

                    ModuleType type = null;
                    type = ModuleType.valueOf(split[1]);

                    Module m = new InfoResponseModule();
                    m.setModuleType(type);
                    m.setFilePath(split[0]);
                    m.setDate(Long.parseLong(split[2]));
                    list.add(m);
                }
            } catch (IOException e) {
                logger.error("", e);
                recRemove(downloadDir);
                return new ArrayList<Module>();
            }
        }
        logger.debug("Read fetched modules file: {}", list);
        return list;
    }

    /**
     * Writes one path, type and date line per module, separated by tabs and ended by CR LF (bytes
     * 13 and 10), the format readFetchedModulesFile parses; BufferedReader.readLine strips the CR.
     * A null or empty list deletes the file instead.
     */
    public void writeFetchedModulesFile(List<? extends Module> list) throws IOException {
        logger.debug("Writing fetched modules file: {}", list);
        File downloadDir = new File(platformTools.getDownloadDirectory());
        File fetchedModulesFile = new File(downloadDir, FETCHED_MODULES_FILE);
        if (list == null || list.isEmpty()) {
            fetchedModulesFile.delete();
        } else {
            downloadDir.mkdirs();

            // The stream is opened in append mode so the content is kept until the lock is held.
            try (FileOutputStream out = new FileOutputStream(fetchedModulesFile, true)) {
                int i = 0;
                try {
                    // Up to 100 lock attempts with a 10 ms sleep after each failure, roughly one
                    // second in total before giving up.
                    for (i = 0; i < 100; i++) {
                        try (FileLock lock = out.getChannel().tryLock();) {
                            if (lock == null) {
                                Thread.sleep(10);
                            } else {
                                // Old records are cut off before writing, so the file afterwards
                                // holds only the entries of list.
                                out.getChannel().truncate(0);
                                for (final Module m : list) {
                                    out.write((m.getFilePath() + "\t" + m.getModuleType() + "\t" + m.getDate())
                                            .getBytes());
                                    out.write(13);
                                    out.write(10);
                                }
                                out.flush();
                                lock.release();
                                break;
                            }
                        } catch (final OverlappingFileLockException e1) {
                            // tryLock throws OverlappingFileLockException when this JVM already
                            // holds an overlapping lock on the file; that case is handled like a
                            // busy lock.
                            Thread.sleep(10);
                        }
                    }
                } catch (final InterruptedException e) {
                    logger.warn("Writing of file {} was interrupted.", fetchedModulesFile.getName(), e);
                    // The interrupt flag is restored before the interruption is reported as an
                    // InterruptedIOException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Writing of file " + fetchedModulesFile.getName()
                            + " was interrupted.");
                }

                // i reaches 100 only when the loop ran out without a break, that is, when no
                // attempt got the lock.
                if (i == 100) {
                    String message = "Could not lock file " + fetchedModulesFile.getAbsolutePath();
                    logger.error(message);
                    throw new IOException(message);
                }

            }
        }
    }

    /**
     * Copies a tree, skipping any directory whose name is in ignoreFolders at any depth, including
     * source itself; a null set skips nothing. Files.copy without options fails if a target file
     * already exists.
     */
    public void recursiveCopy(File source, File target, Set<String> ignoreFolders) throws IOException {
        if (source.isDirectory()) {
            if (ignoreFolders != null && ignoreFolders.contains(source.getName())) {
                return;
            } else {
                target.mkdirs();
                for (final File f : source.listFiles()) {
                    recursiveCopy(f, new File(target, f.getName()), ignoreFolders);
                }
            }
        } else {
            target.getParentFile().mkdirs();
            java.nio.file.Files.copy(source.toPath(), target.toPath());
            // Keeps the source's modification time, which matters where files are compared by
            // lastModified, as checkTypeDir does.
            target.setLastModified(source.lastModified());
        }
    }

    public void forEachFile(File file, FileTask task) {
        forEachFile(file, "", "", task);
    }

    /**
     * Visits every file below file depth-first and runs task on those whose names start with
     * prefix and end with suffix; the same task object is reused, receiving each file through
     * setFile before run. Empty prefix and suffix match all files.
     */
    public void forEachFile(File file, String prefix, String suffix, FileTask task) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (final File sub : file.listFiles()) {
                forEachFile(sub, prefix, suffix, task);
            }
        } else if (file.getName().startsWith(prefix) && file.getName().endsWith(suffix)) {
            task.setFile(file);
            task.run();
        }
    }
}
