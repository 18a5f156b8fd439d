package de.fendedor.ivi.common.dataStructures.geometries;

import de.fendedor.ivi.common.general.ProGuardSerializable;
import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropTransient;

import java.util.Collection;
import java.util.Iterator;

/**
 * Beinhaltet die Grundfunktionen eine Geoemetrie.
 * 
 */
public interface Geometry extends ProGuardSerializable
{
    /**
     * Erzeugt eine neue Geometry-Instanz auf Grundlage dieser Instanz.
     * 
     * @return die neu erzeugte Geometry
     */
    public Geometry createGeometryClone();

    /**
     * Überschneidet sich diese Geometry mit der uebergebenen Geometry.
     * 
     * @param geometrie
     *            mit der geprueft werden soll.
     * @return Das Ergebnis auf das hin geprueft wurde.
     */
    @PropTransient
    public Intersection getIntersection(Geometry geometrie);

    /**
     * Schneidet sich diese Geometry mit der uebergebenen Geometry.
     * 
     * @param geometrie
     *            mit der geprueft werden soll.
     */
    @PropTransient
    public boolean intersects(Geometry geometrie);

    /**
     * Gibt die Entfernung zwischen zwei Geometrien zurueck.
     * 
     * @param geometrie
     *            Geometrie wovon der Abstand ermittelt werden soll.
     */
    @PropTransient
    public double getDistanceTo(Geometry geometrie);

    /**
     * Predicate a Structure can use to limit which parts of a tree it visits.
     */
    @PropTransient
    public static interface IntersectionChecker
    {
        /**
         * Schneidet sich diese Geometry mit der uebergebenen Geometry.
         * 
         * @param geometrie
         *            mit der geprueft werden soll.
         */
        public boolean getIntersection(Geometry geometrie);
    }

    /**
     * Prueft auf Schnitt mit einer festen Geometrie.
     * 
     */
    public static class IntersectionCheckerAny implements IntersectionChecker
    {
        /**
         * Keeps the reference passed in. The geometry is not copied.
         */
        private Geometry geo;

        public IntersectionCheckerAny(final Geometry geometrie)
        {
            geo = geometrie;
        }

        @Override
        public boolean getIntersection(final Geometry geometrie)
        {
            // The candidate is asked for its relation to the fixed geometry. Only isIntersecting
            // is read, so the direction of the result does not matter.
            return geometrie.getIntersection(geo).isIntersecting();
        }
    }

    /**
     * Prueft auf Schnitt mit mindestens einer von mehreren Geometrien.
     * 
     */
    public static class IntersectionCheckerAnyMulti implements IntersectionChecker
    {
        Collection<? extends Geometry> gebiete;

        public IntersectionCheckerAnyMulti(final Collection<? extends Geometry> gebiete)
        {
            this.gebiete = gebiete;
        }

        @Override
        public boolean getIntersection(final Geometry gebiet)
        {
            // Stops at the first intersecting geometry. An empty collection gives false.
            final Iterator<? extends Geometry> iterator = gebiete.iterator();
            while (iterator.hasNext())
            {
                final Geometry a = iterator.next();
                if (gebiet.getIntersection(a).isIntersecting())
                {
                    return true;
                }
            }
            return false;
        }
    }
}
