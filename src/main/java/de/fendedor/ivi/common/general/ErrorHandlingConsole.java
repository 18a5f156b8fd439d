/*
 * Writes errors to standard error: the stack trace between two dashed lines, then the user message
 * if one is given. The single-argument form passes no message.
 */
package de.fendedor.ivi.common.general;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

public class ErrorHandlingConsole implements ErrorHandler {

    @Override
    public void handleError(final LocalizedString userMessage,
                            final Throwable exception) {
        System.err.println("------------------------------");
        exception.printStackTrace();
        System.err.println("------------------------------");
        if (userMessage != null) {
            System.err.println(userMessage);
        }
    }

    @Override
    public void handleError(final Throwable wurf) {
        handleError(null, wurf);
    }
}
