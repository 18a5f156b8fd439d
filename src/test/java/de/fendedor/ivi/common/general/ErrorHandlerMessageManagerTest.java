/*
 * Tests how ErrorHandlerMessageManager picks a user message for an exception and passes it to the
 * wrapped ErrorHandler. The anonymous handler only records the last message and error in two
 * fields for the assertions, and its one-argument overload delegates with a null message.
 */
package de.fendedor.ivi.common.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ErrorHandlerMessageManagerTest {

	private LocalizedString lastMessage;
	private Throwable lastError;

	private final ErrorHandlerMessageManager manager = new ErrorHandlerMessageManager(new ErrorHandler() {
		@Override
		public void handleError(LocalizedString userMessage, Throwable exception) {
			lastMessage = userMessage;
			lastError = exception;
		}

		@Override
		public void handleError(Throwable exception) {
			handleError(null, exception);
		}
	});

	@Test
	void picksTheMessageOfTheMostSpecificRegisteredClass() {
		manager.registerErrorMessage(Exception.class, new SimpleLocalizedString("any"));
		manager.registerErrorMessage(IOException.class, new SimpleLocalizedString("io"));
		manager.registerErrorMessage(IllegalStateException.class, new SimpleLocalizedString("state"));
		manager.registerErrorMessage(RuntimeException.class, new SimpleLocalizedString("runtime"));

		// FileNotFoundException extends IOException, so of the matching registrations Exception
		// and IOException, the nearer ancestor IOException wins.
		manager.handleError(new FileNotFoundException());
		assertEquals("io", lastMessage.toString());
		// IllegalArgumentException is a RuntimeException but not an IllegalStateException, so
		// "runtime" applies; the checked InterruptedException below matches only Exception.
		manager.handleError(new IllegalArgumentException());
		assertEquals("runtime", lastMessage.toString());
		manager.handleError(new InterruptedException());
		assertEquals("any", lastMessage.toString());
	}

	@Test
	void unwrapsForwardedExceptionsAndFallsBackToTheirMessage() {
		IOException cause = new IOException("disk full");
		try {
			ForwardedException.forwardException(cause);
		} catch (ForwardedException e) {
			manager.handleError(e);
		}

		// The handler gets the wrapped cause, not the ForwardedException, and with no registered
		// message the cause's own text is used.
		assertSame(cause, lastError);
		assertEquals("disk full", lastMessage.toString());
	}
}
