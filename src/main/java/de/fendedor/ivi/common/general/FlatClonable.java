package de.fendedor.ivi.common.general;

/**
 *
 * Alle Klassen die dieses Interface implementieren sollen nach dem Flachen Clonen erzeugt
 * werden
 *
 */
public interface FlatClonable
{
	/**
	 * Erzeugt ein Duplikat des Objektes
	 *
	 * @return Flache Kopie des Objektes
	 */
	public Object flatClone();
}
