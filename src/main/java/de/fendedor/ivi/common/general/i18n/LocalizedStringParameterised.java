/*
 * Holds a String.format pattern and its arguments, either of which may be a LocalizedString that
 * is resolved only when a locale is given. The whole value is valid only when the pattern and
 * every LocalizedString argument are valid. When formatting fails, the error is logged and the
 * unformatted pattern is returned instead of an exception.
 */
package de.fendedor.ivi.common.general.i18n;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalizedStringParameterised extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;

	Object string;
	Object[] parameters;

	public LocalizedStringParameterised(Object string, Object... parameters) {
		this.string = string;
		// No arguments or an empty array are stored as null, so toString returns the pattern as is
		// without calling String.format. A literal % in a text without arguments therefore
		// survives, and equals treats both forms alike.
		if (parameters == null || parameters.length == 0)
			this.parameters = null;
		else
			this.parameters = parameters;
	}

	@Override
	public boolean isValid() {
		if (string instanceof LocalizedString && !((LocalizedString) string).isValid()) {
			return false;
		}
		if (parameters != null) {
			for (Object p : parameters) {
				if (p instanceof LocalizedString && !((LocalizedString) p).isValid()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isValid(Locale l) {
		if (string instanceof LocalizedString && !((LocalizedString) string).isValid(l)) {
			return false;
		}
		if (parameters != null) {
			for (Object p : parameters) {
				if (p instanceof LocalizedString && !((LocalizedString) p).isValid(l)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Without a locale, LocalizedString arguments are passed unchanged, and %s renders them
		// through their own toString().
		if (parameters == null)
			return string.toString();
		else {
			return format(string.toString(), parameters);
		}
	}

	@Override
	public String toString(Locale locale) {
		Object s = string;
		if (s instanceof LocalizedString) {
			s = ((LocalizedString) s).toString(locale);
		}
		if (parameters == null) {
			return s.toString();
		}
		// Copies into a new array, so the stored arguments stay untouched while each
		// LocalizedString is resolved for this locale.
		Object[] p = new Object[parameters.length];
		for (int i = 0; i < p.length; i++) {
			if (parameters[i] instanceof LocalizedString) {
				p[i] = ((LocalizedString) parameters[i]).toString(locale);
			} else {
				p[i] = parameters[i];
			}
		}
		return format(s.toString(), p);
	}

	private String format(String s, Object... args) {
		// Any Throwable from String.format, such as a wrong conversion or too few arguments, is
		// logged at warn level with the pattern and arguments.
		try {
			return String.format(s, args);
		} catch (Throwable e) {
			Logger logger = LoggerFactory.getLogger(LocalizedStringParameterised.class);
			if (logger.isWarnEnabled()) {
				logger.warn("Error formating string '{}' with args '{}' - Error: {}", s, Arrays.toString(args), e.getMessage(), e);
			}
			return s;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode and Arrays.equals compare the arguments element by element, and both
		// accept the null form the constructor stores.
		result = prime * result + Arrays.hashCode(parameters);
		result = prime * result + ((string == null) ? 0 : string.hashCode());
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
		LocalizedStringParameterised other = (LocalizedStringParameterised) obj;
		if (!Arrays.equals(parameters, other.parameters))
			return false;
		if (string == null) {
			if (other.string != null)
				return false;
		} else if (!string.equals(other.string))
			return false;
		return true;
	}
}
