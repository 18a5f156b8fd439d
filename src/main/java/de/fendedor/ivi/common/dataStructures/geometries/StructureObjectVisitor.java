package de.fendedor.ivi.common.dataStructures.geometries;

/**
 * Definiert Methoden um fuer alle Objekte innerhalb einer Geometry Baeume Funktionen implementieren zu koennen,
 * ohne die Baeume selbst global durchsuchen zu muessen.
 * 
 */
public interface StructureObjectVisitor<T extends Geometry>
{
    /**
     * Eine Methode um fuer alle Objekte innerhalb einer Geometry Baeume eine Funktion implementieren zu koennen,
     * ohne die Baeume selbst global durchsuchen zu muessen.
     * 
     * <p>
     * <em>Achtung! In einer Struktur (wie z.B. einem Baum) koennen Objekte mehr als einmal existieren! In diesem Fall
     * wird die Methode fuer jedes Vorkommen ausgefuehrt.</em>
     * </p>
     * 
     * @param objekt
     *            Abzuarbeitendes Objekt in der Struktur.
     * @return {@code true}, falls weitere Objekte besucht werden sollen, andernfalls {@code false}, um die Besuche zu
     *         beenden.
     */
    public boolean visitObject(T objekt);
}
