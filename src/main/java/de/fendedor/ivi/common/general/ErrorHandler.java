package de.fendedor.ivi.common.general;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

/**
 *
 * Dieses Interface definiert Funktionen für das Behandeln von Fehlern & ähnl.
 *
 */
public interface ErrorHandler {
    /**
     * Behandelt einen Fehler zusammen mit einer Nachricht für den Benutzer.
     */
    void handleError(LocalizedString userMessage, Throwable exception);

    /**
     * Behandelt einen Fehler ohne eigene Nachricht für den Benutzer.
     */
    void handleError(Throwable wurf);
}
