/*
 * Tests the LocalizedString family: parameterised patterns, rounded numbers with units and time
 * spans, dates and periods, joined lists, and the listener order of LocaleHolder. Most values are
 * rendered with toString(Locale), so they do not depend on the current locale; only the last test
 * changes the shared holder, and it restores it in finally.
 */
package de.fendedor.ivi.common.general.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.general.i18n.LocalizedStringDate.LocalizedStringDateFormat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocalizedStringsTest {

	private static final Locale DE = Locale.GERMANY;

	@Test
	void parameterisedResolvesPatternAndParametersInTheRequestedLocale() {
		// Precision 2 pads 1234.5 to 1234.50, and the nested number is resolved in the same locale
		// as the pattern, giving German or US separators.
		LocalizedStringParameterised s = new LocalizedStringParameterised("%s EUR", new LocalizedStringNumber(1234.5, 2));
		assertEquals("1.234,50 EUR", s.toString(DE));
		assertEquals("1,234.50 EUR", s.toString(Locale.US));
		// Without parameters a '%' is no format; a failing format gives the raw pattern
		assertEquals("100%", new LocalizedStringParameterised("100%").toString(DE));
		// %d cannot take the string "x", so formatting fails and the pattern comes back unchanged.
		assertEquals("%d Stück", new LocalizedStringParameterised("%d Stück", "x").toString(DE));
	}

	@Test
	void numbersAreRoundedAndGetTheirUnits() {
		// 1234.567 ends up rounded to 1234.57 and shown with three fraction digits, giving
		// 1.234,570.
		assertEquals("1.234,570", new LocalizedStringNumber(1234.567, -2, 3).toString(DE));
		assertEquals("2,5 km", LocalizedStringNumber.getFormatedLength(2500).toString(DE));
		assertEquals("250 mm", LocalizedStringNumber.getFormatedLength(0.25).toString(DE));
		// 3725 seconds are 1 h 2 min 5 s, printed as 01:02:05 h; below, -90 seconds print as
		// -01:30 min with the sign in front.
		assertEquals("01:02:05 h", LocalizedStringNumber.getFormatedTimeSpan(3725, 3600).toString(DE));
		assertEquals("-01:30 min", LocalizedStringNumber.getFormatedTimeSpan(-90).toString(DE));
		assertEquals("1 Tag 2 Stunden", LocalizedStringNumber.getFormatedTimeSpan(93600, 86400, true).toString(DE));
		assertEquals("15.5 km/h", LocalizedStringNumber.getFormatedVelocity(15.5).toString(Locale.US));
		assertEquals("150 km/h", LocalizedStringNumber.getFormatedVelocity(150.4).toString(Locale.US));
	}

	@Test
	void negativeTimeSpansKeepTheirSignPrettyPrintedAndBelowOneSecond() {
		assertEquals("-1 Minute 30 Sekunden", LocalizedStringNumber.getFormatedTimeSpan(-90, 90, true).toString(DE));
		assertEquals("-0,5 s", LocalizedStringNumber.getFormatedTimeSpan(-0.5).toString(DE));
	}

	@Test
	void datesAndPeriodsUseTheLocaleFormats() {
		// GregorianCalendar months count from 0, so 11 is December.
		Date from = new GregorianCalendar(2023, 11, 24, 14, 5, 9).getTime();
		Date sameDay = new GregorianCalendar(2023, 11, 24, 16, 30).getTime();
		assertEquals("14:05:09", new LocalizedStringDate(from, LocalizedStringDateFormat.TYPE_TIME_WITH_SECONDS).toString(DE));
		// Both ends fall on the same day, so the date appears once followed by the two times.
		assertEquals("24.12.23 14:05-16:30",
				LocalizedStringDate.createLocalizedDataPeriod(from, sameDay, LocalizedStringDateFormat.TYPE_DATE_TIME).toString(DE));
		assertEquals("bis 24.12.23", LocalizedStringDate.createLocalizedDataPeriod(null, from, LocalizedStringDateFormat.TYPE_DATE).toString(DE));
	}

	@Test
	void joinedResolvesElementsAndWritesNullText() {
		LocalizedStringJoined joined = new LocalizedStringJoined(Arrays.asList(new LocalizedStringNumber(0.5), null, "x"), "; ", "[", "]", "-");
		// The null element prints as the given null text "-", and the prefix and suffix wrap the
		// whole list.
		assertEquals("[0,5; -; x]", joined.toString(DE));
		// null parts count as empty
		assertEquals("a, ", new LocalizedStringJoined(Arrays.asList("a", null), ", ", null, null, null).toString(DE));
	}

	@Test
	void localeHolderCallsImportantListenersFirstAndOnlyOnARealChange() throws Exception {
		LocaleHolder holder = LocaleHolder.getInstance();
		Locale before = holder.getLocale();
		Locale other = before.equals(DE) ? Locale.ITALY : DE;
		List<String> calls = new ArrayList<>();
		LocaleChangedListener ordinary = l -> calls.add("ordinary " + l);
		LocaleChangedListener important = l -> calls.add("important " + l);
		holder.registerListener(ordinary);
		holder.registerImportantListener(important);
		try {
			holder.setLocale(other);
			// Setting the same locale a second time must not notify again; the single pair of
			// calls below proves it.
			holder.setLocale(other);
			assertEquals(Arrays.asList("important " + other, "ordinary " + other), calls);
			assertEquals(other, Locale.getDefault());
			if (other == DE) {
				// the current locale's separators parse a number
				assertEquals(new BigDecimal("1234.5"), LocalizedStringNumber.parse("1.234,5"));
			}
			assertTrue(holder.unregisterListener(ordinary));
			// After unregistering, only the important listener hears the switch back.
			holder.setLocale(before);
			assertEquals(Arrays.asList("important " + other, "ordinary " + other, "important " + before), calls);
		} finally {
			holder.unregisterImportantListener(important);
			holder.setLocale(before);
		}
	}
}
