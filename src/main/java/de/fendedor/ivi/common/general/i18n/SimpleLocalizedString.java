/*
 * Holds one text that every locale gets, so it is always valid, and its equality and hash go by
 * that text.
 */
package de.fendedor.ivi.common.general.i18n;

import java.util.Locale;

/**
 * Text that is the same in every locale.
 */
public class SimpleLocalizedString extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;

	private final String value;

	/**
	 * The text is value.toString(); a null value gives a null text.
	 */
	public SimpleLocalizedString(Object value) {
		// toString runs once here, so later changes to the passed object are not seen.
		this.value = value == null ? null : value.toString();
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
		return value;
	}

	@Override
	public String toString(Locale locale) {
		return value;
	}

	@Override
	public int hashCode() {
		return (value == null) ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check wants the exact class, so a subclass instance never equals a
		// SimpleLocalizedString.
		if (getClass() != obj.getClass())
			return false;
		SimpleLocalizedString other = (SimpleLocalizedString) obj;
		if (value == null) {
			return other.value == null;
		}
		return value.equals(other.value);
	}

}
