/*
 * Tests ResultValue, which carries a result, a success flag, an error and a localized message, and
 * checks that ErrorHandlingConsole writes errors to System.err.
 */
package de.fendedor.ivi.common.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ResultValueTest {

	@Test
	void carriesTheOutcomeOnWithANewResultAndDefaultsTheMessage() {
		IOException cause = new IOException("kaputt");
		ResultValue<String> failed = ResultValue.createErrorResult("teil", cause, new SimpleLocalizedString("Fehler"));
		// Deriving from an earlier ResultValue keeps its failure flag, error and the same message
		// object, but the result becomes 42.
		ResultValue<Integer> passedOn = ResultValue.createResultValue(failed, 42);
		assertFalse(passedOn.isSuccess());
		assertEquals(42, passedOn.getResult());
		assertSame(cause, passedOn.getError());
		assertSame(failed.getMessage(), passedOn.getMessage());

		assertEquals("Die Aktion war erfolgreich.", ResultValue.createSuccessResult("x").getMessage().toString(Locale.GERMANY));
		ResultValue<Object> error = ResultValue.createErrorResult();
		assertEquals("Bei der Aktion ist ein Fehler aufgetreten.", error.getMessage().toString(Locale.GERMANY));
		// Derived without a new result, the value is null rather than the source's "x".
		assertNull(ResultValue.createResultValue(ResultValue.createSuccessResult("x")).getResult());
	}

	@Test
	void consoleHandlerPrintsTheStackTraceBeforeTheMessage() {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.err is global to the JVM, so it is swapped for a capturing stream only for this
		// call and restored in finally.
		System.setErr(new PrintStream(out, true));
		try {
			new ErrorHandlingConsole().handleError(new SimpleLocalizedString("Bitte erneut versuchen"), new IOException("Platte voll"));
		} finally {
			System.setErr(err);
		}
		String text = out.toString();
		// The stack trace must precede the message, and it names this test class because the
		// exception was created here.
		assertTrue(text.indexOf("java.io.IOException: Platte voll") < text.indexOf("Bitte erneut versuchen"), text);
		assertTrue(text.contains("ResultValueTest"), text);
	}
}
