package de.fendedor.ivi.common.util.comparators;

import java.text.Collator;
import java.util.Comparator;

/**
 * Natural order: the strings are split into runs of digits and runs of other characters. Two digit
 * runs compare by number, so "a2" comes before "a10"; other runs compare with the collator.
 */
public class AlphanumComparator implements Comparator<String> {

	private final Collator collator;

	public AlphanumComparator(Collator collator) {
		this.collator = collator;
	}

	@Override
	public int compare(String s1, String s2) {
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			String c1 = chunk(s1, i1);
			String c2 = chunk(s2, i2);
			i1 += c1.length();
			i2 += c2.length();
			int v;
			if (Character.isDigit(c1.charAt(0)) && Character.isDigit(c2.charAt(0))) {
				v = compareNumbers(c1, c2);
			} else {
				v = collator.compare(c1, c2);
			}
			if (v != 0) {
				return v;
			}
		}
		// The string with characters left over comes last.
		return (s1.length() - i1) - (s2.length() - i2);
	}

	/**
	 * The run of digits or of other characters that starts at start.
	 */
	private static String chunk(String s, int start) {
		boolean digit = Character.isDigit(s.charAt(start));
		int end = start + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digit) {
			end++;
		}
		return s.substring(start, end);
	}

	/**
	 * Compares without parsing, so runs of any length work: leading zeros are dropped, then the
	 * longer number is the larger one.
	 */
	private static int compareNumbers(String n1, String n2) {
		n1 = stripLeadingZeros(n1);
		n2 = stripLeadingZeros(n2);
		if (n1.length() != n2.length()) {
			return n1.length() - n2.length();
		}
		return n1.compareTo(n2);
	}

	private static String stripLeadingZeros(String n) {
		int i = 0;
		while (i < n.length() - 1 && n.charAt(i) == '0') {
			i++;
		}
		return n.substring(i);
	}
}
