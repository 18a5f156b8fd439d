package de.fendedor.ivi.common.dataStructures.heaps;

import de.fendedor.ivi.common.dataStructures.collections.SortedIterator;

/**
 * An iterator that presents the elements of a heap to the user.
 * This iterator destroys the heap while it's used.
 * If this is not wanted you have to clone the heap!
 * 
 * @param <P> The type of the sort value. (Priority)
 * @param <T> The type of the stored user data.
 */
public class HeapReadIterator<P extends Comparable<P>, T> implements SortedIterator<T, P> {

    Heap<P, T> heap;
    P lastSortingValue;
    T lastValue;

    /**
     * Create a new HeapReadIterator
     * 
     * @param heap
     *            The heap from which the elements should be read.
     */
    public HeapReadIterator(final Heap<P, T> heap) {
        this.heap = heap;
    }

    @Override
    public P lastSortingValue() {
        // Null before the first next and after next on an empty heap.
        if (lastSortingValue == null) {
            throw new IllegalStateException("next was not called");
        }
        return lastSortingValue;
    }

    @Override
    public T lastValue() {
        return lastValue;
    }

    @Override
    public boolean hasNext() {
        return !heap.isEmpty();
    }

    @Override
    public T next() {
        // Read before poll, because poll removes the minimum. On an empty heap both values become
        // null.
        lastSortingValue = heap.findMinPriority();
        return (lastValue = heap.poll());
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
