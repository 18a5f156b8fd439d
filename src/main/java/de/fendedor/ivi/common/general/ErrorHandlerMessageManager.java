/*
 * Chooses the user message for an error and passes it with the error to another handler. Both
 * handleError variants first unwrap ForwardedException and UndeclaredThrowableException. They then
 * use the caller's message, or look up a catalog of exception classes filled through
 * registerErrorMessage. If nothing in the catalog matches, the exception's own message is used.
 */
package de.fendedor.ivi.common.general;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.util.comparators.ClassComparator;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorHandlerMessageManager implements ErrorHandler {
    private static Logger logger = LoggerFactory.getLogger(ErrorHandlerMessageManager.class);

    /**
     * The catalog is ordered by ClassComparator(false), and the lookup returns the first entry in
     * that order whose class is assignable from the thrown class. So this order decides which of
     * several matching superclasses wins.
     */
    private final SortedMap<Class<? extends Throwable>, LocalizedString> messages;

    private final ErrorHandler delegate;

    public ErrorHandlerMessageManager(final ErrorHandler delegate) {
        this.delegate = delegate;
        this.messages = new TreeMap<Class<? extends Throwable>, LocalizedString>(new ClassComparator(false));
    }

    @Override
    public final void handleError(final Throwable exception) {
        handleError(null, exception);
    }

    @Override
    public final void handleError(final LocalizedString userMessage, Throwable exception) {

        // Unwraps repeatedly: a ForwardedException wrapping an UndeclaredThrowableException
        // wrapping an IOException is reduced to the IOException.
        while ((exception instanceof ForwardedException) ||
               (exception instanceof UndeclaredThrowableException)) {
            // weitergeleitete Exceptions auspacken
            exception = exception.getCause();
        }

        // ErrorMessage ermitteln
        LocalizedString errorMessage;
        if (userMessage == null) {
            errorMessage = getUserMessageForError(exception);
        } else {
            errorMessage = userMessage;
        }

        handleErrorDelegate(errorMessage, exception);
    }

    protected void handleErrorDelegate(final LocalizedString errorMessage,
                                       final Throwable exception) {
        // Without a delegate, the error is dropped once its message has been resolved.
        if (this.delegate != null) {
            this.delegate.handleError(errorMessage, exception);
        }
    }

    /**
     * Über das übergebene Objekt, welches sich im Exception Katalog befindet, wird eine
     * Message für den User zurückgegeben.
     * Existiert die Exceptionklasse nicht in dem ExceptionKatalog, wird die Nachricht
     * der Exception zurückgegeben.
     */
    private LocalizedString getUserMessageForError(final Throwable exception) {
        for (final Map.Entry<Class<? extends Throwable>, LocalizedString> entry : this.messages.entrySet()) {
            // Wenn im Katalog die Schlüssel übereinstimmen -> Message liefern
            // Unterklassen sollen mitbetrachtet werden, daher assignableFrom()
            // != equals()
            if (entry.getKey().isAssignableFrom(exception.getClass())) {
                // Matched errors are logged at info level; unmatched ones are logged at error
                // level below.
                logger.info("Error handling... ", exception);
                return entry.getValue();
            }
        }
        logger.error("No handling... ", exception);
        // Wraps the exception's own message, which may be null.
        return new SimpleLocalizedString(exception.getMessage());
    }

    public void registerErrorMessage(final Class<? extends Throwable> errorClass,
                                     final LocalizedString errorMessage) {
        // A class the comparator treats as equal to an existing key replaces that entry's message.
        this.messages.put(errorClass, errorMessage);
    }
}
