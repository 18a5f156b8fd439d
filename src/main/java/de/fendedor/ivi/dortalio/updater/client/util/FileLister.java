package de.fendedor.ivi.dortalio.updater.client.util;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.io.ModuleFileFilter;
import de.fendedor.ivi.dortalio.updater.client.util.config.ConfigReader;
import de.fendedor.ivi.dortalio.updater.tools.Wildcards;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists module files, honouring ignore files placed in directories. After an update it deletes
 * files that were ignored before but no longer are.
 */
public class FileLister {
    private static final Logger logger = LoggerFactory.getLogger(FileLister.class);

    /**
     * Filled per module type by listFilesRecursively before an update and used by
     * deleteUnignoredFiles afterwards. It is static, so it is shared by all callers.
     */
    private static final Map<ModuleType, Set<String>> ignoredFilesBeforeUpdate = new HashMap<>();

    /**
     * Lists all files inside dir recursively and adds them to resultFiles.
     * If filter is not null, only files accepted by filter are added.
     * Files that are filtered out or ignored are remembered for the given module type.
     *
     * @param dir The directory to list files for.
     * @param type The module type the listed files belong to.
     * @param filter The {@link ModuleFileFilter} that checks, if files are to be listed.
     * @param resultFiles The {@link List} of files matching filter.
     */
    public static void listFilesRecursively(File dir, ModuleType type, ModuleFileFilter filter, List<File> resultFiles) {
        // Each listing replaces what was recorded earlier for this type.
        ignoredFilesBeforeUpdate.put(type, new HashSet<String>());
        Wildcards wildcards = Wildcards.emptyMutable();
        wildcards.addAntiWildCards(Collections.singletonList("**/" + Configuration.getInstance().getIgnoreFileName()));
        listFilesRecursively(dir, type, filter, resultFiles, wildcards);
    }

    private static void listFilesRecursively(File dir, ModuleType type, ModuleFileFilter filter, List<File> resultFiles, Wildcards ignoredPaths) {
        if (resultFiles == null) {
            logger.warn("Called listFilesRecursively() with no target list.");
            return;
        }
        if ((dir == null) || !dir.exists())
            return;
        else if (!dir.isDirectory()) {
            logger.warn("Called listFilesRecursively() with file {} that is not a directory.", dir);
            // A plain file passed as dir is treated as a single entry.
            if (((filter == null) || filter.accept(dir)) && !ignoredPaths.matches(toWildcardCompatiblePath(dir.getAbsolutePath()))) {
                resultFiles.add(dir);
            } else {
                // Files rejected by the filter are recorded as well as ignored ones, so both
                // become deletion candidates later.
                ignoredFilesBeforeUpdate.get(type).add(dir.getAbsolutePath());
            }
            return;
        }
        File ignoreFile = new File(dir, Configuration.getInstance().getIgnoreFileName());
        Wildcards newIgnoredPaths = ignoredPaths.withWildcards(
                ConfigReader.getIgnored(ignoreFile)
                        .stream()
                        .map(path -> toWildcardCompatiblePath(dir.getAbsolutePath()) + "/" + path)
                        .collect(Collectors.toList())
        );
        for (File file : dir.listFiles()) {
            // An excluded directory is recorded as one path and is not descended into.
            if (((filter == null) || filter.accept(file)) && !newIgnoredPaths.matches(toWildcardCompatiblePath(file.getAbsolutePath()))) {
                if (file.isDirectory()) {
                    listFilesRecursively(file, type, filter, resultFiles, newIgnoredPaths);
                } else {
                    resultFiles.add(file);
                }
            }
            else {
                ignoredFilesBeforeUpdate.get(type).add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes the files of the given module type that were ignored before the update but are no longer ignored
     * afterwards. Files that are still ignored or that were just installed from the given modules are kept.
     *
     * @param type The module type to clean up.
     * @param dir The module directory, which itself is never deleted.
     * @param infoResponseModules The {@link Collection} of {@link InfoResponseModule}s of which files are not to be deleted.
     */
    public static void deleteUnignoredFiles(ModuleType type, File dir, Collection<InfoResponseModule> infoResponseModules) {
        Set<String> ignoredFilesAfterUpdate = new HashSet<>();
        Wildcards wildcards = Wildcards.emptyMutable();
        wildcards.addAntiWildCards(Collections.singletonList("**/" + Configuration.getInstance().getIgnoreFileName()));
        listFilesIgnored(dir, ignoredFilesAfterUpdate, wildcards);
        // Installed paths are made absolute so they compare equal to the recorded absolute paths.
        Set<String> justInstalledFiles = infoResponseModules.stream()
                .map(m -> new File(Configuration.getInstance().getInstallPathToDortalioModuleDirectory(type) + File.separator + m.getFilePath()).getAbsolutePath())
                .collect(Collectors.toSet());
        ignoredFilesAfterUpdate.addAll(justInstalledFiles);
        // This is the stored set, changed in place. It is null if the type was never listed, and
        // then nothing is deleted.
        Set<String> deletePaths = ignoredFilesBeforeUpdate.get(type);
        if (deletePaths == null)
            deletePaths = new HashSet<>();
        deletePaths.removeAll(ignoredFilesAfterUpdate);
        for (String deletePath : deletePaths) {
            File deleteFile = new File(deletePath);
            // if we have a file, delete is easy
            if (!deleteFile.isDirectory()){
                deleteFile.delete();
                logger.info("Deleted unignored file: {}", deletePath);
                continue;
            }
            // Check if a blacklisted file is contained in this directory
            Set<String> excluded = new HashSet<>();
            // The trailing separator keeps /a/b from matching /a/bc.
            String deletePathExtended = deletePath.endsWith(File.separator)? deletePath : deletePath + File.separator;
            for (String newIgnored : ignoredFilesAfterUpdate) {
                // Paths at or below this directory that are still ignored or were just installed
                // must survive.
                if (newIgnored.equals(deletePath) || newIgnored.startsWith(deletePathExtended))
                    excluded.add(newIgnored);
            }

            if (excluded.isEmpty()) {
                // directory can be deleted completely
                try {
                    FileUtils.deleteDirectory(deleteFile);
                    logger.info("Deleted unignored directory: {}", deleteFile);
                } catch (IOException ex) {
                    logger.error("Could not delete unignored directory: {}", deleteFile);
                }
                continue;
            } else {
                // call deleteRecursively on all files inside this directory
                for (File child : deleteFile.listFiles()) {
                    deleteRecursively(child, excluded);
                }
            }
        }
        // A second pass, after all deletions, removes parents left empty, up to but not including
        // dir.
        for (String deletePath : deletePaths) {
            File deleteFile = new File(deletePath);
            deleteParentIfEmptyRec(deleteFile, dir);
        }
    }

    private static void listFilesIgnored(File dir, Set<String> ignoredFiles, Wildcards ignoredPaths) {
        if (ignoredFiles == null) {
            logger.warn("Called listFilesIgnored() with no target set.");
            return;
        }
        if ((dir == null) || !dir.exists())
            return;
        else if (!dir.isDirectory()) {
            logger.warn("Called listFilesIgnored() with file {} that is not a directory.", dir);
            if (ignoredPaths.matches(toWildcardCompatiblePath(dir.getAbsolutePath()))) {
                ignoredFiles.add(dir.getAbsolutePath());
            }
            return;
        }
        File ignoreFile = new File(dir, Configuration.getInstance().getIgnoreFileName());
        Wildcards newIgnoredPaths = ignoredPaths.withWildcards(
                ConfigReader.getIgnored(ignoreFile)
                        .stream()
                        .map(path -> toWildcardCompatiblePath(dir.getAbsolutePath()) + "/" + path)
                        .collect(Collectors.toList())
        );
        for (File file : dir.listFiles()) {
            // A matching path is recorded without being descended into. Only non-matching
            // directories are searched further.
            if (newIgnoredPaths.matches(toWildcardCompatiblePath(file.getAbsolutePath()))) {
                ignoredFiles.add(file.getAbsolutePath());
            }
            else if (file.isDirectory()) {
                listFilesIgnored(file, ignoredFiles, newIgnoredPaths);
            }
        }
    }

    /**
     * Deletes the file or directory unless an excluded path lies at or below it. An excluded path
     * itself is kept whole.
     */
    private static void deleteRecursively(File deleteFile, Set<String> excluded) {
        String deletePathExtended = deleteFile.getAbsolutePath().endsWith(File.separator)? deleteFile.getAbsolutePath() : deleteFile.getAbsolutePath() + File.separator;
        Set<String> excludedChildren = excluded.stream()
                .filter(e -> e.equals(deleteFile.getAbsolutePath()) || e.startsWith(deletePathExtended))
                .collect(Collectors.toSet());
        if (excludedChildren.size() == 0) {
            // delete this file or directory since it is not contained in the excluded list
            if (deleteFile.isDirectory()) {
                try {
                    FileUtils.deleteDirectory(deleteFile);
                    logger.info("Deleted unignored directory: {}", deleteFile);
                } catch (IOException ex) {
                    logger.error("Could not delete unignored directory: {}", deleteFile);
                }
            } else {
                deleteFile.delete();
                logger.info("Deleted unignored file: {}", deleteFile);
            }
        } else if (!excludedChildren.contains(deleteFile.getAbsolutePath()) && deleteFile.isDirectory()) {
            // call deleteRecursively on all files inside this directory
            for (File child : deleteFile.listFiles()) {
                deleteRecursively(child, excludedChildren);
            }
            // last child may have been deleted, delete directory, if it is empty
            if (deleteFile.list().length == 0) {
                deleteFile.delete();
                logger.info("Deleted directory because all children were deleted: {}", deleteFile);
            }
        }
    }

    /**
     * Walks upward, deleting empty parents. It stops at keep, at a missing parent or at the first
     * parent that is not empty.
     */
    private static void deleteParentIfEmptyRec(File file, File keep) {
        File parent = file.getParentFile();
        if (!parent.exists())
            return;
        if (parent.getAbsolutePath().equals(keep.getAbsolutePath()))
            return;
        if (parent.list().length == 0) {
            parent.delete();
            logger.info("Deleted directory because all children were deleted: {}", parent);
            deleteParentIfEmptyRec(parent, keep);
        }
    }

    private static String toWildcardCompatiblePath(String path) {
        // Wildcard patterns use forward slashes. For example, C:\m\a.txt becomes C:/m/a.txt.
        return path.replace("\\", "/");
    }
}
