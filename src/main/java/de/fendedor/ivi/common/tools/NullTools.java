package de.fendedor.ivi.common.tools;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Static methods to prevents NullPointerException for different types or methods.
 */
public class NullTools {

    /**
     * Supply non-null as an annotation.
     * <p>
     * Checks implicitly, that the result is not null.
     * 
     * @throws NullPointerException
     *             if v is null.
     */
    @Nonnull
    static public <T> T nonNull(@Nullable T v) {
        // This lets a @Nullable value be handed to @Nonnull code; the exception carries no
        // message.
        if (v == null) { throw new NullPointerException(); }
        return v;
    }

}
