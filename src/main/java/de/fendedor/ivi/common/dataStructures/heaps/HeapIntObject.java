package de.fendedor.ivi.common.dataStructures.heaps;

/**
 * The interface for heaps that store objects and allow the access to their
 * int value which specifies the sort order.
 */
public interface HeapIntObject<T> extends Heap<Integer, T> {
  
  /**
   * returns the minimal int value.<br/>
   * if the heap is empty Integer.MAX_VALUE is returned.
   * 
   * @return int minimal int-sort value
   */
  public int findMinPriorityRaw();
  
  /**
   * adds an element into this heap.
   * 
   * @param priority
   *            The priority of the new element.
   * @return true, if the item could be added to the heap.
   */
  public boolean add(final int priority, final T item);
  
}
