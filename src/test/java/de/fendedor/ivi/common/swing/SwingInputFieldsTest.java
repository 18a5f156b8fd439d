/*
 * Exercises the number, time, degree and date input components, with the Swing work done on the
 * event dispatch thread through onEdt. Characters reach a Numberfield through replaceSelection,
 * one at a time, and an IntegerField through synthesized KEY_TYPED events, so both insertion paths
 * pass through the field's filter. The fields helper collects the Numberfield children of a
 * composite component in order, and the time and degree tests read and set the individual parts
 * through it.
 */
package de.fendedor.ivi.common.swing;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.math.Degree;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

/**
 * Zahlen-, Zeit-, Grad- und Datumsfelder: Eingabefilter, Grenzen und Umrechnung (unter Xvfb).
 */
class SwingInputFieldsTest {

	@Test
	void numberfieldFiltersInputAndKeepsItsBounds() throws Exception {
		// The US format fixes "." as the decimal separator and "," as the grouping sign for the
		// texts below.
		Numberfield field = onEdt(() -> new Numberfield(10, NumberFormat.getInstance(Locale.US), false, true));
		field.setMinMaxValue(null, 100);
		onEdt(() -> {
			// The first refused character cuts the rest off
			field.setText("12a3");
			assertEquals("12", field.getText());
			// A value above the maximum and a minus are refused as a whole
			field.setText("500");
			assertEquals("", field.getText());
			field.setText("-5");
			assertEquals("", field.getText());
			field.setText("99.5");
			// From 99.5, one increment ends at exactly 100.0, the maximum, and a second one
			// returns false because the value cannot rise further.
			assertEquals(99.5, field.getValue().doubleValue());
			// Stepping stops at the maximum
			assertTrue(field.doIncrement());
			assertEquals(100.0, field.getValue().doubleValue());
			assertFalse(field.doIncrement());
		});
		// A minimum above the maximum is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> field.setMinMaxValue(5, 1));
	}

	@Test
	void numberfieldTakesAMinusOrABelowMinimumDigitTypedFirst() throws Exception {
		onEdt(() -> {
			Numberfield negative = new Numberfield(10, NumberFormat.getInstance(Locale.US), true, false);
			// Typing one character at a time makes the field hold the lone "-" before the digit
			// arrives.
			type(negative, "-5");
			assertEquals("-5", negative.getText());
			// The first digits lie below a positive minimum until the value is complete
			Numberfield bounded = new Numberfield(10, NumberFormat.getInstance(Locale.US), false, false);
			bounded.setMinMaxValue(100, null);
			// The intermediate texts "1" and "15" both lie below the minimum of 100, yet they must
			// be kept, or "150" could never be typed.
			type(bounded, "150");
			assertEquals(150, bounded.getValue().intValue());
		});
	}

	/**
	 * Each character is inserted at the caret as a separate replaceSelection call, the same path a
	 * typed key takes into the document.
	 */
	private static void type(Numberfield field, String chars) {
		for (char ch : chars.toCharArray())
			field.replaceSelection(String.valueOf(ch));
	}

	@Test
	void integerFieldTakesDigitsAndALeadingMinusOnly() throws Exception {
		onEdt(() -> {
			IntegerField field = new IntegerField(8, false, Locale.US);
			// The letter is dropped, and so is the minus, because it would follow the "1" instead
			// of leading; only "12" remains.
			type(field, "1a-2");
			assertEquals("12", field.getText());
			// With US grouping, 1234567 is shown with commas, and getWert parses the grouped text
			// back to the same int.
			field.setWert(1234567);
			assertEquals("1,234,567", field.getText());
			assertEquals(1234567, field.getWert());

			IntegerField negative = new IntegerField(8, true, Locale.US);
			// The trailing minus is refused, leaving "3"; with the caret moved to 0 the minus
			// leads and is taken, giving "-3".
			type(negative, "3-");
			negative.setCaretPosition(0);
			type(negative, "-");
			assertEquals("-3", negative.getText());
		});
	}

	private static void type(IntegerField field, String chars) {
		// A KEY_TYPED event with VK_UNDEFINED and the character is the form AWT gives typed
		// characters, and processKeyEvent hands it straight to the field's own handling.
		for (char ch : chars.toCharArray())
			field.processKeyEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
	}

	/**
	 * Only direct children are looked at, in component order; a Numberfield nested deeper is not
	 * found.
	 */
	private static List<Numberfield> fields(JComponent panel) {
		List<Numberfield> fields = new ArrayList<>();
		for (Component c : panel.getComponents())
			if (c instanceof Numberfield)
				fields.add((Numberfield) c);
		return fields;
	}

	@Test
	void timeFieldSplitsSecondsOverItsShownFields() throws Exception {
		onEdt(() -> {
			XTimeField time = new XTimeField(true, true, true);
			List<Integer> reported = new ArrayList<>();
			time.addTimeListener(e -> reported.add(e.getNewTime()));
			// 3723 seconds are 1 hour, 2 minutes and 3 seconds; minutes and seconds are padded to
			// two digits, the hours are not.
			time.setTime(3723);
			List<Numberfield> fields = fields(time);
			assertEquals(List.of("1", "02", "03"), List.of(fields.get(0).getText(), fields.get(1).getText(),
					fields.get(2).getText()));
			assertEquals(3723, time.getTime());
			// The last reported time from the listener matches the time set.
			assertEquals(3723, reported.get(reported.size() - 1));

			// Without hours the minutes take them
			XTimeField minutes = new XTimeField(false, true, true);
			minutes.setTime(3723);
			// Without an hour field, 3723 seconds become 62 minutes, and the remaining 3 seconds
			// stay in the seconds field.
			assertEquals("62", fields(minutes).get(0).getText());
			assertEquals(3723, minutes.getTime());
		});
		// Hours and seconds without minutes, and a field with no parts at all, are both rejected
		// at construction.
		assertThrows(IllegalArgumentException.class, () -> new XTimeField(true, false, true));
		assertThrows(IllegalArgumentException.class, () -> new XTimeField(false, false, false));
	}

	@Test
	void degreeFieldKeepsDegreesMinutesSecondsAndSign() throws Exception {
		Degree south = new Degree(12, 30, 15, 50, false);
		XDegreeField field = onEdt(() -> {
			XDegreeField f = new XDegreeField(0, 180, new SimpleLocalizedString("N"), new SimpleLocalizedString("S"));
			f.setDegree(south);
			return f;
		});
		List<Degree> reported = new ArrayList<>();
		// The listener is added after setDegree, so reported holds only the changes made below.
		field.addListerner(e -> reported.add(e.getNewDegree()), true);
		assertEquals(south, onEdt(field::getDegree));

		// One empty field makes the degree unknown
		onEdt(() -> fields(field).get(1).setText(""));
		assertNull(field.getDegree());
		assertNull(reported.get(reported.size() - 1));
		// The degrees take at most three digits and 180
		onEdt(() -> fields(field).get(0).setText("1234"));
		// "1234" keeps the first three digits, "123"; "181" lies above 180 and is refused as a
		// whole, leaving the field empty.
		assertEquals("123", fields(field).get(0).getText());
		onEdt(() -> fields(field).get(0).setText("181"));
		assertEquals("", fields(field).get(0).getText());
	}

	@Test
	void dateSpinnerStartsNowAndStepsByMinutes() throws Exception {
		// The time is taken before construction, so the spinner's starting date can be no earlier.
		long before = System.currentTimeMillis();
		MyDateSpinner spinner = onEdt(() -> new MyDateSpinner(null, null, null));
		Date now = spinner.getDate();
		assertTrue(now.getTime() >= before);
		// The next value lies exactly 60000 ms, one minute, after the current date.
		assertEquals(new Date(now.getTime() + 60_000), spinner.getNextValue());
	}
}
