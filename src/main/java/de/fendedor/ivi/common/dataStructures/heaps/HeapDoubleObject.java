/*
 * Extends the generic heap with primitive double priority access.
 */
package de.fendedor.ivi.common.dataStructures.heaps;

public interface HeapDoubleObject<T> extends Heap<Double, T>
{
    public double findMinPriorityRaw();

    /**
     * Returns a success flag instead of an element handle.
     */
    public boolean add(final double priority, final T item);
}
