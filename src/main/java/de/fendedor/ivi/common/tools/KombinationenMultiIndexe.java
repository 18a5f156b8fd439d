package de.fendedor.ivi.common.tools;

/**
 * Iterator über alle Indexkombinationen, bei denen jede Position ihren eigenen Bereich von minIndex[i] bis maxIndex[i] durchläuft.
 * <p>
 * Der Unterschied zum KombinationenIndexe ist, das sich die Bereiche alle unterscheiden können.
 * 
 * @see KombinationenIndexe
 */
public class KombinationenMultiIndexe {

    /** Aktueller Cursor */
    final int      ar[];
    /** Index Bereich */
    final int      minIndex[], maxIndex[];

    /**
     * Erzeugt einen Iterator, bei dem alle unteren Grenzen 0 sind.
     * 
     * @param maxIndex
     *            Obere Grenzen je Position
     */
    public KombinationenMultiIndexe(final int... maxIndex) {
        // A new int array is all zeros, so every lower bound is 0.
        this(new int[maxIndex.length], maxIndex);
    }

    /**
     * Erzeugt einen Iterator mit eigenen Grenzen je Position.
     * 
     * @param minIndex
     *            Untere Grenzen (Integer.MIN_VALUE wird nicht unterstützt)
     * @param maxIndex
     *            Obere Grenzen
     * @see KombinationenIndexe
     */
    public KombinationenMultiIndexe(final int[] minIndex, final int[] maxIndex) {
        if (minIndex.length != maxIndex.length) { throw new IllegalArgumentException("Arrays minIndex[] und maxIndex[] müssen die selbe Länge haben"); }

        // The arrays are kept as given, so later changes by the caller alter the iteration.
        for (int i = 0; i < minIndex.length; i++) {
            // The reason is the same as in KombinationenIndexe: the marker minIndex[0] - 1 must
            // not wrap.
            if (minIndex[i] == Integer.MIN_VALUE) { throw new IllegalArgumentException("minIndex muss größer als Integer.MIN_VALUE sein"); }
            if (maxIndex[i] < minIndex[i]) { throw new IllegalArgumentException("maxIndex muss größer gleich als minIndex sein"); }
        }

        // At least one position is required, because ar[0] is written as the marker below.
        ar = new int[minIndex.length];
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        // Markiert, dass beim ersten next() initialisiert werden muss
        ar[0] = minIndex[0] - 1;

    }

    /**
     * Initialisierung der Werte
     */
    private void init() {
        for (int i = 0; i < ar.length; i++) {
            ar[i] = minIndex[i];
        }
    }

    /**
     * Erzeuge die nächste Kombination und gib es zurück
     * <p>
     * Beim ersten Aufruf wird init() aufgerufen und dann das Array zurückgegeben
     * 
     * @return null, wenn keine weitere Kombination vorhanden ist.
     */
    public int[] next() {

        // This is true only before the first call; afterwards ar[0] never drops below minIndex[0].
        if (ar[0] < minIndex[0]) {
            init();
            return ar;
        }

        int[] arr = ar;

        int r, target;
        r = arr.length;
        target = r - 1;
        // This works like an odometer with its own range per position, with the last position
        // moving fastest. For min {0,0} and max {1,2} it gives 00,01,02,10,11,12, then null.
        arr[target]++;
        if (arr[target] > maxIndex[target]) {
            do {
                if (arr[target] > maxIndex[target] - 1) {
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
                // Positions right of the carried one restart at their own lower bound.
                arr[target] = minIndex[target];
            }
        }
        return arr;
    }

}
