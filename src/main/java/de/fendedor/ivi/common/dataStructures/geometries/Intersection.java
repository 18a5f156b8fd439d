package de.fendedor.ivi.common.dataStructures.geometries;

/**
 * Definiert Werte die das Ergebnis einer Schnittberechnung aufzeigen.
 * 
 */
public enum Intersection
{
    /** Erste Geometrie liegt voellig in der zweiten. */
    A_FULLY_INSIDE_B(true, false, true, false),
    /** Zweite Geometrie liegt voellig in der ersten. */
    B_FULLY_INSIDE_A(true, true, false, false),
    /** Beide Geometrien sind gleich. */
    EQUAL(true, true, true, true),
    /** Teilweiser Schnitt. */
    PARTLY(true, false, false, false),
    /** Keine Ueberlappung zwischen beiden Bereichen. */
    NONE(false, false, false, false);

    private final boolean intersecting;
    private final boolean disjoint;
    private final boolean enveloping;
    private final boolean inside;
    private final boolean equal;
    private final boolean unequal;

    /**
     * Arguments are intersecting, enveloping, inside and equal. Disjoint and unequal are stored as
     * negations, so each pair is always an exact complement. EQUAL counts as both enveloping and
     * inside.
     */
    private Intersection(final boolean ueberschneidend, final boolean umschliesend, final boolean innerhalb, final boolean gleich)
    {
        intersecting = ueberschneidend;
        disjoint = !ueberschneidend;
        enveloping = umschliesend;
        inside = innerhalb;
        equal = gleich;
        unequal = !gleich;
    }

    /** Schneiden sich die Geometries. */
    public boolean isIntersecting()
    {
        return intersecting;
    }

    /** Sind die Geometries im Raum disjunkt. */
    public boolean isDisjoint()
    {
        return disjoint;
    }

    /** Umschließt die erste Geometrie die zweite vollständig. */
    public boolean isEnveloping()
    {
        return enveloping;
    }

    /** Liegt die erste Geometrie innerhalb der zweiten. */
    public boolean isInside()
    {
        return inside;
    }

    /** Sind die Geometrien gleich. */
    public boolean isEqual()
    {
        return equal;
    }

    /** Sind die Geometrien ungleich. */
    public boolean isUnequal()
    {
        return unequal;
    }

    /**
     * Ermittelt die Umkehrung der Richtung.
     */
    public static Intersection getInverse(final Intersection u)
    {
        // Swapping the operands only swaps the two containment values. EQUAL, PARTLY and NONE are
        // symmetric and are returned unchanged.
        switch (u)
        {
            case A_FULLY_INSIDE_B:
                return B_FULLY_INSIDE_A;
            case B_FULLY_INSIDE_A:
                return A_FULLY_INSIDE_B;
            default:
                return u;
        }
    }
}
