package de.fendedor.ivi.common.tools;

import java.math.BigInteger;

/**
 * Iterator zur Erzeugung aller Kombinationen von Indizes aus einem Indexbereich, wahlweise mit oder ohne Wiederholung.
 * <p>
 * Diese Klasse erzeugt nur soviele Kombinationen, wie von next() abgefragt wird. Sie geht nicht alle kombinationen durch, um z.B. die Menge
 * festzustellen.
 */
public class KombinationenIndexe {

    /** Aktueller Cursor */
    final int      ar[];
    /** Mehrfache Auswahl eines Index erlaubt */
    final boolean  mitWiederholung;
    /** Index Bereich */
    final int      minIndex, maxIndex;

    /**
     * Erzeugt einen Iterator für alle Kombinationen von anzahl Elementen aus dem Indexbereich.
     * 
     * @param anzahl
     *            Anzahl der ausgewählten Elemente
     * @param minIndex
     *            Untere Grenze (Integer.MIN_VALUE wird nicht unterstützt)
     * @param maxIndex
     *            Obere Grenze
     * @param mitWiederholung
     *            erlaubt, dass ein Index mehrfach ausgewählt wird.
     */
    public KombinationenIndexe(final int anzahl, final int minIndex, final int maxIndex, final boolean mitWiederholung) {

        // The first-call marker is minIndex - 1. For Integer.MIN_VALUE it would wrap to
        // Integer.MAX_VALUE, and next() would never initialise.
        if (minIndex == Integer.MIN_VALUE) { throw new IllegalArgumentException("minIndex muss größer als Integer.MIN_VALUE sein"); }
        if (maxIndex < minIndex) { throw new IllegalArgumentException("maxIndex muss größer gleich als minIndex sein"); }

        this.mitWiederholung = mitWiederholung;

        // anzahl must be at least 1, because ar[0] is written right below and every next() reads
        // it as the marker.
        ar = new int[anzahl];
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        // Markiert, dass beim ersten next() initialisiert werden muss
        ar[0] = minIndex - 1;
        if (!mitWiederholung) {
            // Without repetition each index is used at most once, so anzahl cannot exceed the
            // range size; 4 out of 0..2 is rejected.
            if ((maxIndex - minIndex + 1) < anzahl) { throw new IllegalArgumentException(
                    "Anzahl der Ausgewählten Elemente muss kleiner gleich sein als die gesammt Anzahl"); }
        }

    }

    /**
     * Initialisierung der Werte
     */
    private void init() {
        // With repetition all positions start at minIndex (0,0,0); without it they start strictly
        // increasing (0,1,2).
        int v = minIndex;
        for (int i = 0; i < ar.length; i++) {
            if (mitWiederholung) {
                ar[i] = v;
            } else {
                ar[i] = v++;
            }

        }
    }

    /**
     * Erzeuge die nächste Kombination und gib es zurück
     * <p>
     * Beim ersten Aufruf wird init() aufgerufen und dann das Array zurückgegeben
     * <p>
     * Es wird bei jedem Aufruf dasselbe Array zurückgegeben.
     * 
     * @return null, wenn keine weitere Kombination vorhanden ist.
     */
    public int[] next() {

        // The returned array is the internal cursor and the following call overwrites it, so copy
        // it to keep a combination.
        if (mitWiederholung) {
            return nextMitWiederholung();
        } else {
            return nextOhneWiederholung();
        }

    }

    /**
     * Erzeugt die nächste Kombination mit Wiederholung.
     */
    private int[] nextMitWiederholung() {

        // This only holds before the first call; afterwards ar[0] is always at least minIndex.
        if (ar[0] < minIndex) {
            init();
            return ar;
        }

        int[] arr = ar;

        int n, r, target;
        n = maxIndex;
        r = arr.length;
        target = r - 1;
        // Combinations come in lexicographic order with non-decreasing positions. For anzahl 2
        // over 0..2 this gives 00,01,02,11,12,22, then null.
        arr[target]++;
        if (arr[target] > n) {
            do {
                // A position already at maxIndex cannot grow, so the carry moves one position
                // left.
                if (arr[target] > n - 1) {
                    target--;
                    // Are we at the end?
                    if (target < 0) {
                        return null;
                    }
                } else {
                    break;
                }
            } while (true);
            arr[target]++;
            while (target < r - 1) {
                target++;
                // Positions right of the increased one restart at its value, which keeps the order
                // non-decreasing.
                arr[target] = arr[target - 1];
            }
        }
        return arr;
    }

    /**
     * Erzeugt die nächste Kombination ohne Wiederholung.
     */
    private int[] nextOhneWiederholung() {
        if (ar[0] < minIndex) {
            init();
            return ar;
        }

        int[] arr = ar;

        int n, r, target;
        n = maxIndex;
        r = arr.length;
        target = r - 1;
        arr[target]++;
        // Position target may reach at most maxIndex - (anzahl - 1 - target), which leaves room
        // for the larger values to its right. For anzahl 2 over 0..3, position 0 stops at 2:
        // 01,02,03,12,13,23.
        if (arr[target] > (n - (r - target) + 1)) {
            do {
                if (arr[target] > (n - (r - target))) {
                    target--;
                    // Are we at the end?
                    if (target < 0) {
                        return null;
                    }
                } else {
                    break;
                }
            } while (true);
            arr[target]++;
            while (target < r - 1) {
                target++;
                // Each position restarts one above its left neighbour, so the values stay strictly
                // increasing.
                arr[target] = arr[target - 1] + 1;
            }
        }
        return arr;

    }

    /**
     * Ermittelt die Anzahl der Kombinationen für den Indexbereich von minIndex bis maxIndex.
     */
    public static BigInteger getAnzahlKombinationen(final int anzahl, final int minIndex, final int maxIndex, final boolean mitWiederholung) {
        return getAnzahlKombinationen(anzahl, maxIndex - minIndex + 1, mitWiederholung);
    }

    /**
     * Ermittel die Anzahl der kombinationen basierend auf den Parametern ohne das der Iterator gestartet wird.
     */
    public static BigInteger getAnzahlKombinationen(final int anzahl, final int gesamt, final boolean mitWiederholung) {

        // With repetition the count is C(gesamt + anzahl - 1, anzahl); 3 indices with 2 picks give
        // C(4,2) = 6. Without repetition it is C(gesamt, anzahl), here C(3,2) = 3. The sum is
        // computed in int before conversion.
        if (mitWiederholung) {
            // n=gesamt, r=anzahl
            return MathTools.nCr(new BigInteger(Integer.toString(gesamt + anzahl - 1)), new BigInteger(Integer.toString(anzahl)));
        } else {
            // n=gesamt, k=anzahl
            return MathTools.nCr(new BigInteger(Integer.toString(gesamt)), new BigInteger(Integer.toString(anzahl)));
        }
    }

    /**
     * Berechne aus den Konfigurierten Parametern die Anzahl verschiedener kombinationen.
     */
    public BigInteger getAnzahlKombinationen() {
        return getAnzahlKombinationen(ar.length, minIndex, maxIndex, mitWiederholung);
    }

}
