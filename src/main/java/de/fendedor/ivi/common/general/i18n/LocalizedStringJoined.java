/*
 * Joins a collection into one localized string, with a prefix, a postfix and a delimiter between
 * items, plus a fifth part that is passed to StringTools.join with them. The four parts are
 * LocalizedString values. That lets isValid and toString ask each part, and each LocalizedString
 * element, about a given locale, while other elements pass through unchanged. Equality and hash
 * cover the collection and all four parts.
 */
package de.fendedor.ivi.common.general.i18n;

import de.fendedor.ivi.common.tools.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class LocalizedStringJoined extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;
	/**
	 * Held by reference, not copied, so later changes to the caller's collection show up in every
	 * later rendering.
	 */
	Collection<?> elements;
	LocalizedString delimiter, prefix, postfix, nullString;

	/**
	 * A null argument counts as the empty string.
	 */
	public LocalizedStringJoined(Collection<?> elements, String delimiter, String prefix, String postfix, String nullString) {
		// Each part is wrapped as a SimpleLocalizedString, so the other constructor always
		// receives four non-null parts.
		this(elements, new SimpleLocalizedString(delimiter == null ? "" : delimiter), new SimpleLocalizedString(prefix == null ? "" : prefix), new SimpleLocalizedString(postfix == null ? "" : postfix), new SimpleLocalizedString(
				nullString == null ? "" : nullString));
	}

	public LocalizedStringJoined(Collection<?> elements, LocalizedString delimiter, LocalizedString prefix, LocalizedString postfix, LocalizedString nullString) {
		this.elements = elements;
		this.delimiter = delimiter;
		this.prefix = prefix;
		this.postfix = postfix;
		this.nullString = nullString;
	}

	@Override
	public boolean isValid() {
		if (!delimiter.isValid()) {
			return false;
		}
		if (!prefix.isValid()) {
			return false;
		}
		if (!postfix.isValid()) {
			return false;
		}
		if (!nullString.isValid()) {
			return false;
		}
		// Elements that are not LocalizedString count as valid. One invalid LocalizedString
		// element makes the whole join invalid, just as any invalid part does.
		for (Object el : elements) {
			if (el instanceof LocalizedString && !((LocalizedString) el).isValid()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isValid(Locale l) {
		if (!delimiter.isValid(l)) {
			return false;
		}
		if (!prefix.isValid(l)) {
			return false;
		}
		if (!postfix.isValid(l)) {
			return false;
		}
		if (!nullString.isValid(l)) {
			return false;
		}
		for (Object el : elements) {
			if (el instanceof LocalizedString && !((LocalizedString) el).isValid(l)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Elements go to join unchanged, so a LocalizedString element is rendered through its own
		// toString().
		return StringTools.join(this.elements, this.delimiter.toString(), this.prefix.toString(), this.postfix.toString(), this.nullString.toString());
	}

	@Override
	public String toString(Locale locale) {
		// The elements and the four parts below are resolved in the given locale.
		Collection<Object> converted = new ArrayList<Object>(elements.size());
		// Order follows the source collection's iteration. Null elements fail the instanceof test
		// and reach join as null.
		for (Object o : elements) {
			if (o instanceof LocalizedString) {
				converted.add(((LocalizedString) o).toString(locale));
			} else {
				converted.add(o);
			}
		}
		return StringTools.join(converted, this.delimiter.toString(locale), this.prefix.toString(locale), this.postfix.toString(locale), this.nullString.toString(locale));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((elements == null) ? 0 : elements.hashCode());
		result = prime * result + ((delimiter == null) ? 0 : delimiter.hashCode());
		result = prime * result + ((nullString == null) ? 0 : nullString.hashCode());
		result = prime * result + ((postfix == null) ? 0 : postfix.hashCode());
		result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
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
		LocalizedStringJoined other = (LocalizedStringJoined) obj;
		// Elements compare with the collection's own equals, so a List and a Set holding the same
		// items are not equal.
		if (elements == null) {
			if (other.elements != null)
				return false;
		} else if (!elements.equals(other.elements))
			return false;
		if (delimiter == null) {
			if (other.delimiter != null)
				return false;
		} else if (!delimiter.equals(other.delimiter))
			return false;
		if (nullString == null) {
			if (other.nullString != null)
				return false;
		} else if (!nullString.equals(other.nullString))
			return false;
		if (postfix == null) {
			if (other.postfix != null)
				return false;
		} else if (!postfix.equals(other.postfix))
			return false;
		if (prefix == null) {
			if (other.prefix != null)
				return false;
		} else if (!prefix.equals(other.prefix))
			return false;
		return true;
	}

}
