package de.fendedor.ivi.common.dataStructures.geometries;

/**
 * Definiert Methoden um fuer alle Teilbaeume innerhalb einer Geometry Baeume Funktionen implementieren zu koennen,
 * ohne die Baeume selbst global durchsuchen zu muessen.
 * 
 */
public interface StructureVisitor<T extends Geometry>
{
    /**
     * Eine Methode um fuer alle Teilbaeume innerhalb einer Geometry Baeume Funktionen implementieren zu koennen,
     * ohne die Baeume selbst global durchsuchen zu muessen.
     * 
     * <p>
     * In den stark hierarkisch strukturierten Haltungen koennen weitere Teilstrukturen besucht werden.
     * </p>
     * 
     * @param struktur
     *            Abzuarbeitender Teilbaum in der Struktur.
     * @return {@code true}, falls weitere Ebenen besucht werden sollen, andernfalls {@code false}, um die Besuche zu
     *         beenden.
     */
    public boolean visitStructure(Structure<T> struktur);
}
