package de.fendedor.ivi.common.filter;

/**
 * Decides whether an object passes.
 *
 * @param <T> Typ der Objekte
 */
public interface Filter<T> {

	/**
	 * @return true, wenn das Objekt den Filter passiert
	 */
	boolean isOk(T t);
}
