/*
 * Wraps a number so that it renders through the current or a given locale's NumberFormat,
 * optionally rounded first and fixed to a set count of fraction digits. Static helpers build on
 * it. They pick mm/m/km, g/kg/t, mm²/m²/km², km/h or a day/hour/minute/second layout from a unit
 * value, scale the number, and wrap it with the unit text in a LocalizedStringParameterised, so
 * the digits stay locale-dependent until rendering. Infinite and NaN inputs short-circuit to fixed
 * strings. parse reads text back using the separators of the default format held by LocaleHolder.
 */
package de.fendedor.ivi.common.general.i18n;

import de.fendedor.ivi.common.tools.MathTools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import lang.common.MessagesCommons;

public class LocalizedStringNumber extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored after optional rounding. equals compares it with Number.equals, so an Integer 5 and a
	 * Float 5.0 are not equal.
	 */
	private final Number number;
	/**
	 * Fixed count of fraction digits; any negative value keeps the locale format's own settings.
	 */
	private final int floatDigits;

	public LocalizedStringNumber(Number number, int precision, int floatDigits) {
		// Integer.MIN_VALUE means no rounding and keeps the Number as given. Precision 0 with an
		// Integer keeps it an Integer, so new LocalizedStringNumber(5, 0, -1) stores 5. Every
		// other case goes through MathTools.round on the double value.
		if (precision == Integer.MIN_VALUE)
			this.number = number;
		else if (precision == 0 && number instanceof Integer)
			this.number = number.intValue();
		else
			this.number = MathTools.round(number.doubleValue(), precision);
		this.floatDigits = floatDigits;
	}

	public LocalizedStringNumber(Number number, int floatDigits) {
		this(number, Integer.MIN_VALUE, floatDigits);
	}

	public LocalizedStringNumber(Number number) {
		this(number, Integer.MIN_VALUE, -1);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isValid(Locale locale) {
		return true;
	}

	@Override
	public String toString() {
		// Uses the default format held by LocaleHolder; the locale variant below looks up the
		// format for that locale.
		return getNumberFormat(floatDigits, LocaleHolder.getInstance().getNumberFormat()).format(number);
	}

	@Override
	public String toString(Locale locale) {
		return getNumberFormat(floatDigits, LocaleHolder.getInstance().findLocaleFormats(locale).getNumberFormat()).format(number);
	}

	public Number getNumber() {
		return number;
	}

	private static NumberFormat getNumberFormat(int floatDigits, NumberFormat nf) {
		// Cloning before the setters leaves the format that was passed in unchanged. Setting
		// minimum and maximum to the same value fixes the digit count: with 2, the value 3.5
		// renders as 3.50 in a point-decimal locale.
		if (floatDigits < 0)
			return nf;
		nf = (NumberFormat) nf.clone();
		nf.setMinimumFractionDigits(floatDigits);
		nf.setMaximumFractionDigits(floatDigits);
		return nf;
	}

	public static BigDecimal parse(String s) throws ParseException {
		// Each separator is one character taken from the default format's symbols, so input is
		// read the way toString() writes it. For example, with '.' for grouping and ',' for
		// decimals, "1.234,5" parses to 1234.5.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(getGroupingSign().toString().charAt(0));
		symbols.setDecimalSeparator(getFractionSign().toString().charAt(0));
		String pattern = "#,#.#";
		DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
		// Makes parse return a BigDecimal, which the cast below relies on. ParseException is
		// thrown only when nothing at the start of the text can be read.
		decimalFormat.setParseBigDecimal(true);
		return (BigDecimal) decimalFormat.parse(s);
	}

	public static LocalizedString getGroupingSign() {
		// Each call returns a fresh anonymous instance. All instances of this class are equal to
		// each other and share hash 2, so they compare by role, not by identity.
		return new AbstractLocalizedString() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public boolean isValid(Locale locale) {
				return true;
			}

			public String toString() {
				return toString(LocaleHolder.getInstance().getNumberFormat());
			}

			public String toString(Locale locale) {
				return toString(LocaleHolder.getInstance().findLocaleFormats(locale).getNumberFormat());
			}

			public String toString(NumberFormat numberFormat) {
				// Only DecimalFormat exposes its symbols; any other NumberFormat falls back to a
				// comma.
				if (numberFormat instanceof DecimalFormat) {
					return Character.toString(((DecimalFormat) numberFormat).getDecimalFormatSymbols().getGroupingSeparator());
				}
				return ",";
			}

			@Override
			public int hashCode() {
				return 2;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				return true;
			}
		};
	}

	public static LocalizedString getFractionSign() {
		// Each call returns a fresh instance; all instances are equal to each other and hash to 1.
		return new AbstractLocalizedString() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isValid() {
				return true;
			}

			@Override
			public boolean isValid(Locale locale) {
				return true;
			}

			public String toString() {
				return toString(LocaleHolder.getInstance().getNumberFormat());
			}

			public String toString(Locale locale) {
				return toString(LocaleHolder.getInstance().findLocaleFormats(locale).getNumberFormat());
			}

			public String toString(NumberFormat numberFormat) {
				// Any NumberFormat that is not a DecimalFormat falls back to a point.
				if (numberFormat instanceof DecimalFormat) {
					return Character.toString(((DecimalFormat) numberFormat).getDecimalFormatSymbols().getDecimalSeparator());
				}
				return ".";
			}

			@Override
			public int hashCode() {
				return 1;
			}

			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				if (getClass() != obj.getClass())
					return false;
				return true;
			}
		};
	}

	public static LocalizedString getFormatedLength(double meters) {
		// The length also serves as the unit value, so the unit follows its own magnitude and the
		// locale format decides the digits.
		return getFormatedLength(meters, meters, -1);
	}

	public static LocalizedString getFormatedLength(double meters, double unitValue, int floatDigits) {
		String ret = getSepzialDoubleValuesString(meters);
		if (ret != null) {
			return new SimpleLocalizedString(ret);
		} else {
			// Only the unit value's magnitude picks the unit: below 1 gives mm, 1000 and above
			// gives km, anything else gives m. For example, 0.25 with unit value 0.25 becomes 250
			// mm, and 1500 becomes 1.5 km. A separate unit value fixes the unit, so length 0.5
			// with unit value 2 gives 0.5 m.
			unitValue = Math.abs(unitValue);
			String unit = "m";
			if (unitValue < 1.0) {
				meters = meters * 1000.0;
				unit = "mm";
			} else if (unitValue >= 1000.0) {
				meters = meters * 0.001;
				unit = "km";
			}
			// The scaled value is narrowed to float before formatting, so only about seven
			// significant digits reach the format.
			return new LocalizedStringParameterised("%1$s %2$s", (new LocalizedStringNumber(Float.valueOf((float) meters), floatDigits)), unit);
		}
	}

	public static LocalizedString getFormatedWeight(double kilograms) {
		return getFormatedWeight(kilograms, kilograms, -1);
	}

	public static LocalizedString getFormatedWeight(double kilograms, double unitValue, int floatDigits) {
		String ret = getSepzialDoubleValuesString(kilograms);
		if (ret != null) {
			return new SimpleLocalizedString(ret);
		} else {
			unitValue = Math.abs(unitValue);
			String unit = "kg";
			// Same thresholds as for lengths: below 1 gives g, 1000 and above gives t, so 2500 kg
			// shows as 2.5 t.
			if (unitValue < 1.0) {
				kilograms = kilograms * 1000.0;
				unit = "g";
			} else if (unitValue >= 1000.0) {
				kilograms = kilograms * 0.001;
				unit = "t";
			}
			return new LocalizedStringParameterised("%1$s %2$s", (new LocalizedStringNumber(Float.valueOf((float) kilograms), floatDigits)), unit);
		}
	}

	public static LocalizedString getFormatedArea(double squareMeters) {
		return getFormatedArea(squareMeters, squareMeters, -1);
	}

	public static LocalizedString getFormatedVelocity(double kmh) {
		// Only the magnitude is formatted, so the sign of kmh does not appear in the result.
		double speed = Math.abs(kmh);
		String unit = "km/h";

		int floatDigits;
		// Faster speeds get fewer fraction digits. At 1 km/h or below, -1 leaves the locale
		// format's own digits.
		if (speed > 100.0) {
			floatDigits = 0;
		} else if (speed > 10.0) {
			floatDigits = 1;
		} else if (speed > 1.0) {
			floatDigits = 2;
		} else {
			floatDigits = -1;
		}
		// A fraction too small to show at the chosen digits removes them entirely. For example,
		// 12.04 gets 1 digit, but 0.04 < 0.1 turns it into 0 and gives 12 km/h. Likewise, 5.005
		// gets 2 digits, then 0.005 < 0.01 sets 0.
		if (floatDigits > 0) {
			if (floatDigits <= 1) {
				if ((speed - Math.floor(speed)) < 0.1)
					floatDigits = 0;
			}
			if (floatDigits <= 2) {
				if ((speed - Math.floor(speed)) < 0.01)
					floatDigits = 0;
			}
		}

		return new LocalizedStringParameterised("%1$s %2$s", (new LocalizedStringNumber(Float.valueOf((float) speed), floatDigits)), unit);
	}

	public static LocalizedString getFormatedArea(double squareMeters, double unitValue, int floatDigits) {
		String ret = getSepzialDoubleValuesString(squareMeters);
		if (ret != null) {
			return new SimpleLocalizedString(ret);
		} else {
			unitValue = Math.abs(unitValue);
			String unit = "m²";
			// The two checks are separate ifs, but their ranges do not overlap, so at most one
			// scaling applies. For example, 250000 m² with a matching unit value becomes 0.25 km².
			if (unitValue < 0.001) {
				squareMeters = squareMeters * 1000000.0;
				unit = "mm²";
			}
			if (unitValue >= 100000.0) {
				squareMeters = squareMeters / 1000000.0;
				unit = "km²";
			}
			return new LocalizedStringParameterised("%1$s %2$s", (new LocalizedStringNumber(Float.valueOf((float) squareMeters), floatDigits)), unit);
		}
	}

	public static LocalizedString getFormatedTimeSpan(double durationInSeconds) {
		return getFormatedTimeSpan(durationInSeconds, durationInSeconds);
	}

	public static LocalizedString getFormatedTimeSpan(double durationInSeconds, double unitValue) {
		return getFormatedTimeSpan(durationInSeconds, unitValue, false);
	}

	public static LocalizedString getFormatedTimeSpan(double durationInSeconds, double unitValue, boolean prettyPrint) {
		String ret = getSepzialDoubleValuesString(durationInSeconds);
		if (ret != null) {
			return new SimpleLocalizedString(ret);
		} else {
			MessagesCommons messages = MessagesCommons.getInstance();
			String sign = "";
			// The sign is removed and added back as text, so the split into days, hours, minutes
			// and seconds works on a non-negative count.
			if (durationInSeconds < 0.0) {
				sign = "-";
				durationInSeconds = -durationInSeconds;
			}

			// Durations above Integer.MAX_VALUE seconds would overflow the int split below, so a
			// single '!' is returned instead.
			if (durationInSeconds > (double) Integer.MAX_VALUE) {
				return new SimpleLocalizedString('!');
			}
			unitValue = Math.abs(unitValue);
			// Unit values below one second show plain seconds through the locale format, for
			// example 0.5 s.
			if (unitValue < 1.0) {
				return new LocalizedStringParameterised(sign + "%1$s s", (new LocalizedStringNumber(Float.valueOf((float) durationInSeconds))));
			} else {
				// Rounds to whole seconds and then splits them. For example, 90061 gives 1 day, 1
				// h, 1 min and 1 s.
				int secondsTotal = (int) Math.round(durationInSeconds);
				int seconds = secondsTotal % 60;
				int minutes = (secondsTotal / 60) % 60;
				int hours = (secondsTotal / 60 / 60) % 24;
				int days = (secondsTotal / 60 / 60 / 24);

				int unitSecondsTotal = (int) Math.round(unitValue);

				int unit;
				// The largest unit the unit value reaches sets the top field, and the larger
				// fields are folded down into it. For example, 3725 s with the same unit value
				// reaches hours, giving 01:02:05 h; with unit value 100 it gives 62:05 min.
				if ((unitSecondsTotal / 60 / 60 / 24) > 0) {
					unit = 3;
				} else if ((unitSecondsTotal / 60 / 60) > 0) {
					unit = 2;
					hours = hours + 24 * days;
					days = 0;
				} else if (unitSecondsTotal / 60 > 0) {
					unit = 1;
					minutes = minutes + (24 * days + hours) * 60;
					hours = 0;
					days = 0;
				} else {
					unit = 0;
					seconds = secondsTotal;
					minutes = hours = days = 0;
				}

				// Builds a %d %s pattern with matching arguments, using the singular message key
				// only for a count of exactly 1. Days always appear at unit 3. Each lower field
				// appears only while it or a smaller field is nonzero, so trailing zeros are
				// dropped but inner zeros stay: 1 day and 5 s shows 0 hours and 0 minutes in
				// between. A zero duration at unit 0 leaves the pattern empty.
				if (prettyPrint) {
					ArrayList<Object> params = new ArrayList<Object>();
					StringBuilder sb = new StringBuilder();
					boolean pre = false;
					String separator = " ";
					if (unit >= 3) {
						sb.append("%d %s");
						params.add(days);
						params.add(days != 1 ? messages.getLocalizedString("numberformat.time.days") : messages.getLocalizedString("numberformat.time.day"));
						pre = true;
					}
					if (unit >= 2 && (seconds != 0 || minutes != 0 || hours != 0)) {
						if (pre) {
							sb.append(separator);
						}
						sb.append("%d %s");
						params.add(hours);
						params.add(hours != 1 ? messages.getLocalizedString("numberformat.time.hours") : messages.getLocalizedString("numberformat.time.hour"));
						pre = true;
					}
					if (unit >= 1 && (seconds != 0 || minutes != 0)) {
						if (pre) {
							sb.append(separator);
						}
						sb.append("%d %s");
						params.add(minutes);
						params.add(minutes != 1 ? messages.getLocalizedString("numberformat.time.minutes") : messages.getLocalizedString("numberformat.time.minute"));
						pre = true;
					}
					if (unit >= 0 && seconds != 0) {
						if (pre) {
							sb.append(separator);
						}
						sb.append("%d %s");
						params.add(seconds);
						params.add(seconds != 1 ? messages.getLocalizedString("numberformat.time.seconds") : messages.getLocalizedString("numberformat.time.second"));
						pre = true;
					}
					// All arguments, including the message entries, go to
					// LocalizedStringParameterised, which resolves any LocalizedString among them
					// for the locale.
					return new LocalizedStringParameterised(sign + sb, params.toArray());
				} else {
					// unit is always 0 to 3 here, so the default branch is never reached. Only the
					// day layout needs a localized word, so only case 3 builds a
					// LocalizedStringParameterised, where %6$s places the day word after the day
					// count.
					switch (unit) {
					case 0:
						return new SimpleLocalizedString(String.format("%1$s%2$d s", sign, seconds));
					case 1:
						return new SimpleLocalizedString(String.format("%1$s%2$02d:%3$02d min", sign, minutes, seconds));
					case 2:
						return new SimpleLocalizedString(String.format("%1$s%2$02d:%3$02d:%4$02d h", sign, hours, minutes, seconds));
					case 3:
						return new LocalizedStringParameterised(
								"%1$s%2$d %6$s %3$02d:%4$02d:%5$02d h",
								sign,
								days,
								hours,
								minutes,
								seconds,
								days != 1 ? messages.getLocalizedString("numberformat.time.days") : messages.getLocalizedString("numberformat.time.day"));
					default:
						throw new RuntimeException("Implementeationsfehler: unit=" + unit);
					}
				}
			}
		}
	}

	private static String getSepzialDoubleValuesString(double d) {
		// Returns the signed infinity symbol or NaN for non-finite input, and null otherwise;
		// callers treat null as the signal to format normally.
		if (Double.isInfinite(d)) {
			if (d > 0.0d)
				return "\u221E";
			else
				return "-\u221E";
		}
		if (Double.isNaN(d)) {
			return "NaN";
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash covers the same two fields that equals compares.
		result = prime * result + floatDigits;
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalizedStringNumber other = (LocalizedStringNumber) obj;
		if (floatDigits != other.floatDigits)
			return false;
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		return true;
	}

}
