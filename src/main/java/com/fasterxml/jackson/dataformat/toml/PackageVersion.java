/*
 * Publishes this module's version as a constant that is built once, when the class loads.
 */
package com.fasterxml.jackson.dataformat.toml;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.Versioned;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
    /**
     * Built from the version, group and artifact strings; version() returns this same shared
     * instance.
     */
    public final static Version VERSION = VersionUtil.parseVersion(
            "2.21.3", "com.fasterxml.jackson.dataformat", "jackson-dataformat-toml");

    @Override
    public Version version() {
        return VERSION;
    }
}
