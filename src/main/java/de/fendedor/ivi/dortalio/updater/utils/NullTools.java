/*
 * Static null checks: assertNonNull and one-argument nonNull throw NullPointerException on null,
 * the two-argument nonNull substitutes the default, and isNull and isNonNull only test.
 */
package de.fendedor.ivi.dortalio.updater.utils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class NullTools {
    
    @Nonnull
    public static <T> T assertNonNull(@Nonnull String errorMessage, @Nullable T v) {
        if (v == null) {
            throw new NullPointerException(errorMessage);
        }
        return v;
    }

    public static <T> boolean isNonNull(@Nullable T v) {
        return v != null;
    }

    public static <T> boolean isNull(@Nullable T v) {
        return v == null;
    }

    @Nonnull
    public static <T> T nonNull(@Nullable T v) {
        if (v == null) {
            throw new NullPointerException();
        }
        return v;
    }

    @Nonnull
    public static <T> T nonNull(@Nullable T v, @Nonnull T defaultValue) {
        if (v == null) {
            return defaultValue;
        }
        return v;
    }
}
