/*
 * Checks helpers from the tools package: BeanTools reading and copying bean properties,
 * RandomString, the Base64 encoder and decoder for byte arrays and streams, and the German
 * messages that SimpleValueValidator returns when a limit is broken. A validator returns null when
 * the value passes.
 */
package de.fendedor.ivi.common.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.tools.streams.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ToolsHelpersTest {

	/**
	 * A bean whose boolean property uses an is-getter.
	 */
	public static class Person {
		private String name;
		private boolean aktiv;
		private int alter;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public boolean isAktiv() { return aktiv; }
		public void setAktiv(boolean aktiv) { this.aktiv = aktiv; }
		public int getAlter() { return alter; }
		public void setAlter(int alter) { this.alter = alter; }
	}

	/**
	 * This class has setters only, and its alter is an Integer while Person's is an int.
	 */
	public static class Eintrag {
		String name;
		Integer alter;

		public void setName(String name) { this.name = name; }
		public void setAlter(Integer alter) { this.alter = alter; }
	}

	@Test
	void beanToolsReadAndCopyProperties() {
		Person anna = new Person();
		anna.setName("Anna");
		anna.setAktiv(true);
		anna.setAlter(40);
		// "aktiv" is read through isAktiv; an unknown name gives null instead of an exception.
		assertEquals(true, BeanTools.getValue(anna, "aktiv"));
		assertNull(BeanTools.getValue(anna, "unbekannt"));

		Person copy = new Person();
		BeanTools.copyProperties(anna, copy);
		assertEquals("Anna", copy.getName());
		assertTrue(copy.isAktiv());
		assertEquals(40, copy.getAlter());
		// The anonymous subclass is a different class from Person, and copyProperties rejects it.
		assertThrows(IllegalArgumentException.class, () -> BeanTools.copyProperties(anna, new Person() {
		}));

		// between different classes only assignable types are copied: int does not go into Integer
		Eintrag eintrag = new Eintrag();
		BeanTools.copyMatchingProperties(anna, eintrag);
		assertEquals("Anna", eintrag.name);
		assertNull(eintrag.alter);
	}

	@Test
	void randomStringsStartAlphanumericAndUseTheirSymbols() {
		// Each of the 200 strings must start with a letter or digit and may use '.', '_' and '-'
		// after that. With 40 characters, no two of them are expected to be equal.
		RandomString random = new RandomString(40);
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			String s = random.nextString();
			assertTrue(s.matches("[0-9a-zA-Z][0-9a-zA-Z._-]{39}"), s);
			seen.add(s);
		}
		assertEquals(200, seen.size());
		// With 'x' as the only symbol the result is certain; a length of 0 is rejected.
		assertEquals("xxx", new RandomString(new char[] { 'x' }, 3).nextString());
		assertThrows(IllegalArgumentException.class, () -> new RandomString(0));
	}

	@Test
	void base64EncodesLikeTheJdkAndDecodesBack() throws IOException {
		// The fixed seed makes the data the same on every run; lengths 0 to 7 cover every
		// remainder mod 3, and so every form of padding.
		Random random = new Random(3);
		for (int length = 0; length <= 7; length++) {
			byte[] data = new byte[length];
			random.nextBytes(data);
			String expected = java.util.Base64.getEncoder().encodeToString(data);
			assertEquals(expected, Base64.encode(data));
			assertArrayEquals(data, Base64.decode(expected));
			assertEquals(expected, StreamTools.readReader(Base64.encode(new ByteArrayInputStream(data))));
			assertArrayEquals(data, StreamTools.readInputStream(Base64.decode(new StringReader(expected))));
		}
	}

	@Test
	void validatorsNameTheViolatedLimit() {
		Locale de = Locale.GERMANY;
		// With trimming, "ab" has exactly the allowed 2 characters; without it, the 6 characters
		// go over the maximum.
		assertNull(SimpleValueValidator.checkTextLength("  ab  ", 2, 2, true));
		assertEquals("Bitte höchstens 2 Zeichen eingeben.", SimpleValueValidator.checkTextLength("  ab  ", 2, 2, false).toString(de));
		// null text counts as too short for a minimum of 1.
		assertEquals("Bitte mindestens 1 Zeichen eingeben.", SimpleValueValidator.checkTextLength(null, 1, -1, false).toString(de));
		// When the minimum equals the maximum, the message asks for exactly that many entries,
		// with singular wording for 1.
		assertEquals("Bitte genau einen Eintrag auswählen.", SimpleValueValidator.checkSelectionCount(2, 1, 1).toString(de));
		assertEquals("Bitte genau 2 Einträge auswählen.", SimpleValueValidator.checkSelectionCount(3, 2, 2).toString(de));
		assertEquals("Bitte höchstens 4 Einträge auswählen.", SimpleValueValidator.checkSelectionCount(5, 1, 4).toString(de));
		// A maximum of -1 sets no upper limit, so 5 selections pass.
		assertNull(SimpleValueValidator.checkSelectionCount(5, 1, -1));
		// false after a bound shuts the bound itself out, so 0 fails against 0 and 1 fails against
		// 1; a null maximum sets no upper bound.
		assertEquals("Die Zahl muss größer als 0 sein.", SimpleValueValidator.checkNumberSpan(0, 0, false, null, true).toString(de));
		assertNull(SimpleValueValidator.checkNumberSpan(0.5, 0, false, 1, false));
		assertEquals("Die Zahl muss kleiner als 1 sein.", SimpleValueValidator.checkNumberSpan(1, 0, false, 1, false).toString(de));
		assertEquals("Die ganze Zahl darf nicht negativ sein.", SimpleValueValidator.checkNumberPositive(-1, true).toString(de));
		// 90 is shown as 01:30 min, so the values are seconds, and 100 goes over the limit.
		assertEquals("Die Zeit darf höchstens 01:30 min betragen.", SimpleValueValidator.checkTimeSpan(100, 0, 90).toString(de));
		Date date = new Date(1000);
		// A date equal to both bounds passes, while a null date is reported as invalid.
		assertNull(SimpleValueValidator.checkDateSpan(date, date, date));
		assertEquals("Ungültiges Datum.", SimpleValueValidator.checkDateSpan(null, null, null).toString(de));
	}
}
