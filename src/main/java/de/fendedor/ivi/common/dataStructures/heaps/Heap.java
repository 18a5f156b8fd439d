package de.fendedor.ivi.common.dataStructures.heaps;

import java.util.Collection;

/**
 * A heap that has a sort order and is able to 'pull' the item with the smallest
 * priority. Like a queue.
 * It allows the retrieval of the element in O(1), times and an item can be added
 * in the average case in O(log(n) + 1) time.
 * 
 * Depending on the implementation you can also remove elements in the average case
 * in O(log(n) + 1) or update an elements in a similar way.
 *
 * The type of the priorities is given by the type P. The type of the data items
 * by T.
 * 
 * @param <T> Type of the user data.
 * @param <P> The priority of the user data.
 * 
 */
public interface Heap<P extends Comparable<P>, T> extends Iterable<Heap.HeapElement<P, T>> {
    
    /**
     * Removes all elements from the heap.
     */
    public void clear();
    
    /**
     * Removes the front object from the heap and returns it.
     * @return The removed element or null if no element is in the heap anymore.
     */
    public T poll();
    
    /**
     * Returns the size of this heap.
     * 
     * @return An integer representing the number of items in this queue.
     */
    public int size();

    /**
     * Tests whether this heap is empty.
     * 
     * @return true if the list contains no elements
     */
    public boolean isEmpty();

    /**
     * returns the minimum element or null if no minimum could be found.
     * 
     * @return The minimum sort order element T or null.
     */
    public T peek();

    /**
     * Returns the minimal priority value. <BR>
     * null is returned if there are no elements in this heap.
     * 
     * @return object of P or null.
     */
    public P findMinPriority();

    /**
     * adds an element into this heap.
     * 
     * @param priority
     *            The priority of the new element.
     */
    public HeapElement<P, T> add(final P priority, final T item);
    
    /**
     * A Collection view that allows the access and removal of the priority
     * values to the contained elements.
     * 
     * @return
     *         A handle that allows the access to the data values.
     */
    public Collection<P> priorityValues();
    
    /**
     * A Collection view that allows the access and removal of the contained
     * elements.
     * 
     * @return A handle that allows the access to the data values.
     */
    public Collection<T> values();
    
    /**
     * Removes one given value from the heap.<br/>
     *
     * This method is used to find and remove one particular value.
     * If you want to remove the element that is on top of the heap, use
     * {@link #poll()} instead, which has less overhead.
     *
     * This method exists to support the
     * {@link #values()} mapping.
     *
     * @param value
     *            A user value of one of the heap elements. The first entry
     *            found with this value is removed.
     * @return Normally returns true. Returns false if this method is not
     *         supported by this heap or the removal wasn't possible.
     */
    public boolean removeValue(final T value);

    /**
     * Removes the element that matches the given priority value.
     * 
     * @param priority
     *            The priority value which is the identifier of the heap element
     *            which should be removed.
     * @return Normally returns true. Returns false if this method is not
     *         supported by this heap or the removal wasn't possible.
     */
    public boolean removePriorityValue(final P priority);
    
  /**
   * Sets the maximal allowed priority. Whenever an element is added that violates this restriction
   * {@link #add(Comparable, Object)} does not add it and returns null.
   * 
   * @param maxPriority
   *            maximal priority that is allowed.  set to null to disable this feature.
   */
  public void setMaxAllowedPriority(final P maxPriority);
  
  /**
   * Returns the currently set maximal priority value or null if no upper
   * bound has been set.
   * 
   * @return the maximal priority value allowed for adding objects to this
   *         heap.
   */
  public P getMaxAllowedPriority();
  
  /**
   * Interface to heap element that allows the decrease of the elements
   * priority.
   * 
   * @param <P>
   *            The priority type.
   * @param <T>
   *            The element data type
   */
  public interface HeapElement<P extends Comparable<P>, T> {
    
    /**
     * decreases the priority of the given heap element. If the new priority
     * is bigger then the current priority an exception might be thrown.
     * 
     * @param newPriority
     *            The new priority.
     */
    public void decreasePriority(P newPriority);

    /**
     * Removes this element from the heap. Key and data-value is not available
     * anymore.
     * 
     */
    public void delete();

    /**
     * Returns true if this element is still in heap.
     * 
     * @return True if this element is still in heap, false otherwise.
     */
    public boolean isInHeap();

    /**
     * Returns the priority the element is ordered by; decreasePriority changes it. delete may
     * itself change the priority in some implementations, so the value means nothing once
     * isInHeap() is false.
     */
    public P getPriority();

    /**
     * Implementations that pool elements can reuse a handle after its element is removed, so a
     * removed element's data may later change.
     */
    public T getUserData();

    /**
     * Replaces only the data. The element keeps its place, because ordering depends on the
     * priority alone.
     */
    public void setUserData(T data);

  }

  
}
