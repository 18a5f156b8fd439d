package de.fendedor.ivi.common.general;

/**
 *
 * Alle Klassen die dieses Interface implementieren sollen nach dem Tiefen Clonen
 * erzeugt werden
 *
 */
public interface DeepClonable {
    /**
     * Erzeugt ein sauberes Duplikat des Objektes
     *
     * @return Tiefe Kopie des Objektes
     */
    Object deepClone();
}
