package de.fendedor.ivi.common.dataStructures.heaps;

/**
 * A simple Heap that only holds one object at time.
 * 
 * @param <T>
 *            Type of the items.
 */
public class OnlyMinimunDoubleObject<T> extends OnlyMinimun<Double, T> implements HeapDoubleObject<T> {

    @Override
    public double findMinPriorityRaw() {
        final Double i = findMinPriority();
        if (i == null) {
            // An empty heap reports Double.MAX_VALUE, so raw comparisons treat it as the largest
            // priority.
            return Double.MAX_VALUE;
        } else {
            return i;
        }
    }

    @Override
    public boolean add(final double priority, final T item) {
        // true only means the limit accepted the priority; the item may still not be the one
        // stored.
        if (add(new Double(priority), item) != null) {
            return true;
        } else {
            return false;
        }
    }
}
