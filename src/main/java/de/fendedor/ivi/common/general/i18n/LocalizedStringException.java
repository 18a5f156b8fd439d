/*
 * Wraps a throwable so its message can be used where a localized string is expected. toString()
 * returns getLocalizedMessage(), while toString(Locale) ignores the locale and returns
 * getMessage(). It always reports itself valid.
 */
package de.fendedor.ivi.common.general.i18n;

import java.util.Locale;

public class LocalizedStringException extends AbstractLocalizedString {
	private static final long serialVersionUID = 1L;
	
	private final Throwable exception;

	public LocalizedStringException(final Throwable exception) {
		this.exception = exception;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isValid(final Locale l) {
		return true;
	}
	
	@Override
	public String toString(final Locale l) {
		return this.exception.getMessage();
	}
	
	@Override
	public String toString() {
		return this.exception.getLocalizedMessage();
	}

	/**
	 * Equality and hash use only the message, so two throwables of different types with the same
	 * message compare equal, and null messages match each other.
	 */
	@Override
	public int hashCode() {
		final String msg = this.exception.getMessage();
		final int prime = 31;
		int result = 1;
		result = prime * result + ((msg == null) ? 0 : msg.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final LocalizedStringException other = (LocalizedStringException) obj;
		final String msg = this.exception.getMessage();
		final String msgO = other.exception.getMessage();
		if (msg == null) {
			if (msgO != null) {
				return false;
			}
		} else if (!msg.equals(msgO)) {
			return false;
		}
		return true;
	}

}
