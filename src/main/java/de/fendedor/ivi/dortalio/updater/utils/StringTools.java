package de.fendedor.ivi.dortalio.updater.utils;

import javax.annotation.Nullable;

/**
 * Static helpers for strings.
 */
public class StringTools {

    /**
     * Returns null for null or blank input, else the trimmed string.
     */
    @Nullable
    public static String normalisiereString(@Nullable String s) {
        if (isNullOrEmpty(s, true)) {
            return null;
        }
        return s.trim();
    }

    public static boolean isNullOrEmpty(@Nullable String s, boolean trim) {
        return s == null || (trim ? s.trim() : s).isEmpty();
    }
}
