package de.fendedor.ivi.common.general;

/**
 * Container um Objektreferenzen zwischenspeichern zu können (z.B. um Referenzen innerhalb
 * anonymer Klassen zu setzen)
 *
 */
public class ObjektReferenz<T> {
    private T referenz;

    /**
     * Standardkonstruktor
     */
    public ObjektReferenz() {
        // Leer
    }

    /**
     * Konstruktor, welcher eine Referenz speichert
     *
     * @param referenz
     *            Referenz, welche in diesem Container liegen soll
     */
    public ObjektReferenz(final T referenz) {
        this.referenz = referenz;
    }

    /**
     * Setzt die aktuelle Referenz um diese abzuspeichern
     *
     * @param referenz
     *            Referenz auf ein Objekt auf das durch den Container referenziert
     *            wird.
     */
    public void setReferenz(final T referenz) {
        this.referenz = referenz;
    }

    /**
     * Liefert die gespeicherte Referenz
     */
    public T getReferenz() {
        return this.referenz;
    }

    /**
     * A reference set to null counts as not set.
     */
    public boolean isSet() {
        if (this.referenz != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Requires a set reference.
        return this.referenz.toString();
    }
}
