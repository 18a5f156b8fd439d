/*
 * Decides for each ModuleType whether a file or directory belongs to a module: temporary and log
 * files are rejected for every type, then each type applies its own rule, and a null or missing
 * file is always rejected. FSTools uses accept to mark recorded downloads as stale.
 */
package de.fendedor.ivi.dortalio.updater.client.io;

import java.io.File;

import net.dortalio.updater.ModuleType;

public class ModuleFileFilter {
    private ModuleType type;

    public ModuleFileFilter(ModuleType type) {
        this.type = type;
    }

    public boolean accept(final File file) {
        if (file != null && file.exists()) {
            String name = file.getName();
            // Extensions are matched case-sensitively, so a.TMP is not rejected here.
            if (file.isFile() && (name.endsWith(".tmp") || name.endsWith(".temp") || name.endsWith(".log"))) {
                return false;
            }

            switch (type) {
                case VERSIONS:
                    if (file.isDirectory()) {
                        // Directory names are lowercased first, so TMP or Index are rejected as
                        // well.
                        switch (file.getName().toLowerCase()) {
                            case "tmp":
                            case "temp":
                            case "log":
                            case "index":
                                return false;
                        }
                    }
                    return true;

                case SQL:
                    return true;

                case RASTER:
                    return file.isFile() && name.endsWith(".zip");

                case UPDATER:
                    if (file.isDirectory()) {
                        return !file.getName().equalsIgnoreCase("log");
                    } else if (file.isFile()) {
                        // Files with these names, in any letter case, are not counted as part of
                        // an updater module.
                        return !file.getName().equalsIgnoreCase("version.txt")
                                && !file.getName().equalsIgnoreCase("Updater.lock")
                                && !file.getName().equalsIgnoreCase("config.properties");
                    } else {
                        return false;
                    }

                case JVM:
                    return file.isFile() && name.endsWith(".zip");

                case PROGRAMS:
                    return true;

                case PROFILES:
                    return true;

                case APK:
                    return file.isFile() && name.endsWith(".apk");

                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Label made of the type's string form followed by " files".
     */
    public String getDescription() {
        return type + " files";
    }
}
