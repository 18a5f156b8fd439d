/*
 * Looks up a text by key in a StringResource each time it is checked or rendered, with or without
 * an explicit locale. Both constructor arguments are required, and null throws
 * IllegalArgumentException.
 */
package de.fendedor.ivi.common.general.i18n;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.util.Locale;

public class LocalizedStringResource extends AbstractLocalizedString implements ProGuardSerializable {
	private static final long serialVersionUID = 1L;

	protected final StringResource stringResource;
	protected final String key;

	public LocalizedStringResource(StringResource stringResource, String key) {
		if (stringResource == null)
			throw new IllegalArgumentException("Die messagesResource darf nicht null sein!");
		if (key == null)
			throw new IllegalArgumentException("Der key darf nicht null sein!");
		this.stringResource = stringResource;
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public boolean isValid() {
		return this.stringResource.isValid(this.key);
	}

	public boolean isValid(Locale l) {
		return this.stringResource.isValid(this.key, l);
	}

	public String toString() {
		return this.stringResource.getString(this.key);
	}

	public String toString(Locale locale) {
		return this.stringResource.getString(this.key, locale);
	}

	@Override
	public int hashCode() {
		// Hash and equality use the key alone, so two instances with the same key but different
		// resources are equal.
		return key.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalizedStringResource other = (LocalizedStringResource) obj;
		return key.equals(other.key);
	}

}
