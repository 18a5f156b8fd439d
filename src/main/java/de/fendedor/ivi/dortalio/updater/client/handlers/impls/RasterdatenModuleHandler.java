/*
 * Handles raster modules. Installing runs the base class's recursive delete and then its recursive
 * install, and offline installing always returns false. The info request lists the files in the
 * platform's raster data directory that pass the filter. Each one becomes a request module holding
 * its path relative to that directory, with forward slashes, and its last-modified time.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.impls;

import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RasterdatenModuleHandler extends AbstractModuleHandler {

    private static final Logger logger = LoggerFactory.getLogger(RasterdatenModuleHandler.class);

    public RasterdatenModuleHandler(PlatformTools platformTools) {
        super(ModuleType.RASTER, platformTools);
    }

    @Override
    public boolean doInstall() {
        recDeleteOnModuleType();
        recInstallOnModuleType();
        return true;
    }

    @Override
    public boolean doOfflineInstall() {
        return false;
    }

    @Override
    public List<InfoRequestModule> getInfoRequestModules() {
        ArrayList<InfoRequestModule> result = new ArrayList<InfoRequestModule>();
        String dirName = platformTools.getRasterDataDirectory();
        File dir = new File(dirName);

        logger.debug("Looking for raster modules in {}", dirName);

        if (!dir.exists()) {
            logger.debug("The directory does not exist.");
            return result;
        }

        // Only the direct entries of the directory are checked; files inside subdirectories are
        // not listed.
        for (File currFile : dir.listFiles()) {
            if (filter.accept(currFile)) {
                InfoRequestModule currModule = new InfoRequestModule();
                String path;
                try {
                    // Canonical paths are used so that the directory prefix lines up with the file
                    // path. If they fail, absolute paths are used instead. Example: directory
                    // /data/raster and file /data/raster/a.tif give "/a.tif".
                    path = currFile.getCanonicalPath().substring(dir.getCanonicalPath().length());
                } catch (IOException e) {
                    logger.error("", e);
                    path = currFile.getAbsolutePath().substring(dir.getAbsolutePath().length());
                }
                // Drops the separator left at the start by the substring, so "/a.tif" becomes
                // "a.tif".
                if (path.startsWith(File.separator) || path.startsWith("/") || path.startsWith("\\")) {
                    path = path.substring(1, path.length());
                }
                currModule.setFilePath(path.replace(File.separator, "/"));
                currModule.setModuleType(type);
                currModule.setLastUpdateTimestamp(currFile.lastModified());
                result.add(currModule);
            }
        }
        return result;
    }
}
