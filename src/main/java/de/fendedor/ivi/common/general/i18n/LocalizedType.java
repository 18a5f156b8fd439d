/*
 * Pairs an object with a LocalizedString name, plus string, hash and equality.
 */
package de.fendedor.ivi.common.general.i18n;

public interface LocalizedType {
	public Object getTypeObject();

	public LocalizedString getLocalizedName();

	public String toString();

	public int hashCode();

	public boolean equals(Object obj);

}
