package de.fendedor.ivi.common.dataStructures.heaps;

/**
 * A simple Heap that only holds one object at time.
 * 
 * @param <T>
 *            Type of the items.
 */
public class OnlyMinimunIntObject<T> extends OnlyMinimun<Integer, T> implements HeapIntObject<T> {

    @Override
    public int findMinPriorityRaw() {
        final Integer i = findMinPriority();
        if (i == null) {
            // An empty heap reports Integer.MAX_VALUE, so raw comparisons treat it as the largest
            // priority.
            return Integer.MAX_VALUE;
        } else {
            return i;
        }
    }

    @Override
    public boolean add(final int priority, final T item) {
        // true only means the limit accepted the priority; the item may still not be the one
        // stored.
        if (add(new Integer(priority), item) != null) {
            return true;
        } else {
            return false;
        }
    }
}
