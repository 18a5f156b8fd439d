package de.fendedor.ivi.common.dataStructures.geometries;

import de.fendedor.ivi.common.dataStructures.collections.SortedIterator;
import de.fendedor.ivi.common.general.ObjektReferenz;

import java.util.Collection;

/**
 * Definiert Methoden fuer Datenhaltungsstrukturen, also Behaelter wie Baeume oder Graphen um {@link Geometry}-Objekte
 * zu halten.
 * 
 */
public interface Structure<T extends Geometry> extends Collection<T>
{
    /**
     * Findet alle Objekte in der Struktur, welche die uebergebene Geometrie kreuzen.
     * 
     * @param geometrie
     *            Geo-Objekt auf das sich geprueft werden soll.
     * @return {@link Collection} mit TYP in welchem sich die Objekte befinden.
     */
    public Collection<T> getObjectsIntersectingGeometry(Geometry geometrie);

    /**
     * Findet das voraussichtlich naheliegenste Objekt in der Struktur bezueglich der uebergebenen Geometry.
     * 
     * @param geometrie
     *            {@link Geometry} auf das sich geprueft werden soll.
     * @return Das naheliegenste {@link Geometry}-Objekt in der Geometry-Struktur.
     */
    public T getNearestObject(Geometry geometrie, ObjektReferenz<Double> abstand);

    /**
     * Findet alle voraussichtlich naheliegenste Objekte in der Struktur bezueglich der uebergebenen Geometry innerhalb
     * der Distanz <code>distanz</code>.
     * 
     * @param geometrie
     *            {@link Geometry} auf das sich geprueft werden soll.
     * @return Ein {@link SortedIterator} der die naheliegensten {@link Geometry}-Objekte in sortierter Reihenfolge
     *         mit Fließkommazahl als Index beginnend mit dem naehsten liefert.
     */
    public SortedIterator<T, Double> getNearestObjects(Geometry geometrie, double distanz);

    /**
     * Passt die Datenstrukturen der Struktur an die Groesse der zu haltenden Objekte an.
     */
    public void trimToSize();

    /**
     * Der Besucher besucht dieses Struktur-Objekt, aufgrund der Dekompositions-Methoden des Entwurfsmusters "Composite"
     * werden die detaillierbaren Strukturen weiter aufgebrochen bis nur noch
     * <code>{@link StructureObjectVisitor}</code>-Sichten darauf bestehen.
     * 
     * @param besucher
     *            Abzuarbeitender Besucher/Sicht auf diese und Unterstrukturen sowie Objekten.
     * @return <code>true</code>, falls weitere Ebenen oder Objekte besucht werden sollen, andernfalls
     *         <code>false</code>, um die Besuche zu beenden.
     */
    public boolean acceptVisitor(StructureVisitor<T> besucher);

    /**
     * Wie {@link #acceptVisitor(StructureVisitor)} mit Auswahlmoeglichkeit im Baum von {@link Geometry}-Objekten durch
     * den {@link Geometry.IntersectionChecker}.
     * 
     * @param besucher
     *            Abzuarbeitender Besucher/Sicht auf diese und Unterstrukturen sowie Objekten.
     * @param pruefer
     *            Ein {@link Geometry.IntersectionChecker}, um nur bestimmte Bereiche zu besuchen.
     * @return <code>true</code>, falls weitere Ebenen oder Objekte besucht werden sollen, andernfalls
     *         <code>false</code>, um die Besuche zu beenden.
     */
    public boolean acceptVisitor(StructureVisitor<T> besucher, Geometry.IntersectionChecker pruefer);

    /**
     * Der Besucher besucht dieses Struktur-Objekt, aufgrund der Dekompositions-Methoden des Entwurfsmusters "Composite"
     * werden die detaillierbaren Strukturen weiter aufgebrochen bis nur noch
     * <code>{@link StructureObjectVisitor}</code>-Sichten darauf bestehen.
     * 
     * @param besucher
     *            Abzuarbeitender Besucher/Sicht auf diese und Unterstrukturen sowie Objekten.
     * @return <code>true</code>, falls weitere Ebenen oder Objekte besucht werden sollen, andernfalls
     *         <code>false</code>, um die Besuche zu beenden.
     */
    public boolean acceptVisitor(StructureObjectVisitor<T> besucher);

    /**
     * Wie {@link #acceptVisitor(StructureObjectVisitor)} mit Auswahlmoeglichkeit im Baum von {@link Geometry}-Objekten
     * durch den {@link Geometry.IntersectionChecker}.
     * 
     * @param besucher
     *            Besucher/Sicht auf dieses Objekt.
     * @param pruefer
     *            Ein {@link Geometry.IntersectionChecker}, um nur bestimmte Bereiche zu besuchen.
     * @return <code>true</code>, falls weitere Ebenen oder Objekte besucht werden sollen, andernfalls
     *         <code>false</code>, um die Besuche zu beenden.
     */
    public boolean acceptVisitor(StructureObjectVisitor<T> besucher, Geometry.IntersectionChecker pruefer);
}
