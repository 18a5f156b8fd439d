package de.fendedor.ivi.common.general;

/**
 * Die Triboolsche Logik
 *
 */
public enum TriState {
    /**
     * wahr
     */
    TRUE,
    /**
     * falsch
     */
    FALSE,
    /**
     * unbestimmbar
     */
    UNKNOWN;
}
