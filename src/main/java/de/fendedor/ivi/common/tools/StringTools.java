package de.fendedor.ivi.common.tools;

import java.util.Collection;

public class StringTools {
	private StringTools() {}

	/**
	 * @param trim true: a string of only whitespace counts as empty
	 */
	public static boolean isNullOrEmpty(String s, boolean trim) {
		return s == null || (trim ? s.trim() : s).isEmpty();
	}

	/**
	 * Prefix, then the elements separated by the delimiter, then the postfix. A null element is
	 * written as nullString, any other as its toString.
	 */
	public static String join(Collection<?> elements, String delimiter, String prefix, String postfix, String nullString) {
		StringBuilder sb = new StringBuilder(prefix);
		boolean first = true;
		for (Object o : elements) {
			if (!first) {
				sb.append(delimiter);
			}
			first = false;
			sb.append(o == null ? nullString : o.toString());
		}
		return sb.append(postfix).toString();
	}

	public static boolean startWithIgnoreCase(String s, String prefix) {
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Escapes the characters HTML reserves and turns line breaks into {@code <br>}, for example
	 * "a<b\nc" gives "a&lt;b<br>c".
	 */
	public static String stringToHTMLString(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				// "\r\n" gives one break.
				if (i + 1 < s.length() && s.charAt(i + 1) == '\n') {
					break;
				}
				sb.append("<br>");
				break;
			case '\n':
				sb.append("<br>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
