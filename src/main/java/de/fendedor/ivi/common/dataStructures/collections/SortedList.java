package de.fendedor.ivi.common.dataStructures.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * This collection will at last contain the same values as a java core {@link Collection} would.
 * But it additionally has a minimum and maximum value.
 *
 * This Collection implements {@link Queue}; the head of the queue is the minimum value.
 *
 * This collections can have a {@link #setMaxSize(int) max size}.
 *
 * @param <T> the type of elements in this collection
 */
public class SortedList<T extends Comparable<T> > extends AbstractCollection<T> implements Collection<T>, Queue<T> {

  // Fields

  /**
   * Collections with at most this many elements are added one by one in {@link #addAll(Collection)}.
   */
  public static int PARAM_ADD_ALL_ONE_BY_ONE = 1;

  // The collection is sorted and lowest first.
  private final List<T> list;
  /**
   * Read-only view over the same list, so it reflects later changes while blocking outside edits
   * that could break the order.
   */
  private final List<T> listRO;
  /**
   * Integer.MAX_VALUE means no limit; see shrinkToSize for how zero and negative values behave.
   */
  private int maxSize = Integer.MAX_VALUE;
  private final Comparator<T> comparator;

  // Constructor

  public SortedList() {
    // A LinkedList keeps inserts in the middle cheap for add and addAll, while get(index) has to
    // walk the list.
    this(new LinkedList<T>(), (Comparator<T>) null);
  }
  public SortedList(Comparator<T> comparator) {
    this(new LinkedList<T>(), comparator);
  }

  /**
   * Creates a new list and adds all elements in the source collection.
   */
  public SortedList(Collection<T> c) {
    // Goes through addAll, so c is copied and sorted; c itself is not changed.
    this();
    this.addAll(c);
  }

  /**
   * Creates a new list with a certain datastructure. This can be something like
   * a {@link ArrayList} fo arraybased indexed access and so on.
   */
  public SortedList(List<T> list, Comparator<T> c) {
    super();
    this.list = list;
    // Without a comparator a ComparableComparator is used; the comparator alone decides the order
    // and which elements rank equal.
    this.comparator = c == null ? new ComparableComparator<T>() : c;
    this.listRO = Collections.unmodifiableList(list);
  }

  // Accessors

  /**
   * Returns the sorted {@link List} to allow random and indexed access.
   */
  public List<T> asList() {
    return listRO;
  }

  /**
   * Returns the minimum value in this collection or null if the collection is empty.
   */
  public T getMinValue() {
    if (list.isEmpty()) {
      return null;
    }
    return list.get(0);
  }

  /**
   * Returns the maximum value in this collection or null if the collection is empty.
   */
  public T getMaxValue() {
    if (list.isEmpty()) {
      return null;
    }
    return list.get(list.size() - 1);
  }

  // Modifiers

  /**
   * Inserts the specified element at its sorted position in this list.
   *
   * @return always <tt>true</tt>
   */
  @Override
  public boolean add(T e) {
    // If we don't have an element, it is easy.
    if (list.isEmpty()) {
      return list.add(e);
    }

    // See lowest and highest element in this list.
    final T minValue = getMinValue();
    final T maxValue = getMaxValue();
    T curr;
    // Ties: an element equal to the maximum is appended after it; otherwise the new element goes
    // before existing equal ones. For [1,3,5], adding 3 gives [1,3new,3,5] and adding 5 gives
    // [1,3,5,5new].
    if (comparator.compare(maxValue, e) <= 0) {
      // It is so big that it goes into the end of the list.
      list.add(e);
    }
    else if (comparator.compare(minValue, e) < 0) {
      // The element lies between the min and the max.
      ListIterator<T> iter = list.listIterator();
      // The maximum is greater than e here, so the loop always finds a place and returns; it never
      // falls through.
      while (iter.hasNext()) {
        // Check the single peaces to find the correct position.
        curr = iter.next();
        if (comparator.compare(curr, e) >= 0) {
          // This is not smaller than the element that we want to add.
          iter.previous();
          iter.add(e);
          ensureMaxSize();
          return true;
        }
      }
    }
    else { // the element is smaller then all others
      // Add into the front.
      list.add(0, e);
    }
    // Always true, even if the trimming just dropped e again.
    ensureMaxSize();
    return true;
  }

  /**
   * Inserts all elements in this collection into a place inside this list and sorts the items.
   */
  @Override
  public boolean addAll(Collection<? extends T> c) {
    // False only for an empty source; every other case reports a change even if trimming removed
    // the new elements.
    if (c.isEmpty()) {
      return false;
    }
    if (c.size() == 1) {
      // There is only one element so we can call add and quit.
      return add(c.iterator().next());
    }
    else if (c.size() <= PARAM_ADD_ALL_ONE_BY_ONE) {
      // It is cheaper to add all elements by there self.
      for (T t : c) {
        // With the default of 1 this loop only runs once PARAM_ADD_ALL_ONE_BY_ONE is raised above
        // 1.
        this.add(t);
      }
      return true;
    }
    // The source collection has more then one element so lets go on.

    // We need to sort the source collection, f.i. we can use a Arraylist.
    ArrayList<T> l = new ArrayList<T>(c);
    // Sorting a copy leaves c untouched; the merge below needs the source in ascending order.
    Collections.sort(l, comparator);

    // See if we have an empty list.
    if (this.list.isEmpty()) {
      // We add all new elements at the end.
      this.list.addAll(l);
      ensureMaxSize();
      return true;
    }

    // See lowest and highest element in this list.
    final T minValue = getMinValue();
    final T maxValue = getMaxValue();

    // See what the minimum and maximum are in the given collection.
    final T min = l.get(0);
    final T max = l.get(l.size()-1);

    // All new elements are at least the current maximum, so appending keeps the order; the case
    // where all are at most the minimum falls to the prepend below.
    if (comparator.compare(maxValue, min) <= 0) {
      // We can add the whole collection at the end.
      this.list.addAll(l);
    }
    else if (comparator.compare(minValue, max) < 0) {
      // We have to do a real merge of the src and this data.

      ListIterator<T> iter = this.list.listIterator();
      // Cannot fail because the empty case returned above.
      T curr = iter.next();

      Iterator<T> interSrc = l.iterator();

      while (interSrc.hasNext()) {
        final T e = interSrc.next();
        // We need to iterate over this list.
        while (true) {
          // Both lists are ascending, so the walk never goes back and the merge is a single pass.
          if (comparator.compare(curr, e) >= 0) {
            // curr is greater equal the element.
            iter.previous();
            iter.add(e);
            // The next source element is compared with the one just inserted; it is not smaller,
            // so the walk goes on from here.
            curr = e;
            break;
          }
          else if (iter.hasNext()) {
            // Ok we can go on.
            curr = iter.next();
          }
          else {
            // At the end of the list lets add all.
            iter.add(e);
            // This list is exhausted, so the remaining sorted source elements are all larger and
            // are appended in order.
            while (interSrc.hasNext()) {
              iter.add(interSrc.next());
            }
            break;
          }
        }
      }
    }
    else {
      // Insert before all elements
      this.list.addAll(0, l);
    }

    // Now we may have to remove some elements.
    ensureMaxSize();
    return true;
  }

  /**
   * Shrinks the list to a certain size.
   * Elements will be removed at the end of the list.
   * If size is lower 0, elements at the beginning will be removed.
   *
   * @param size the new size (if negative, the elements will be deleted from front (small element first) otherwise from back (big element first))
   */
  public void shrinkToSize(int size) {
    // Example on [1,2,3,4]: size 2 leaves [1,2], size -2 leaves [3,4], and size 0 removes nothing.
    final int s = Math.abs(size);
    // Zero means no limit, since the loop never runs for it.
    while (size != 0 && size() > s) {
      if (size > 0) {
        while (size() > s) {
          list.remove(list.size() - 1);
        }
      }
      else {
        while (size() > s) {
          list.remove(0);
        }
      }
    }
  }

  /**
   * Ensures that the list has a maximum size of {@link #getMaxSize()}.
   */
  protected void ensureMaxSize() {
    // Runs after every add path; a negative maxSize drops the smallest elements instead of the
    // largest.
    this.shrinkToSize(this.maxSize);
  }

  /**
   * Returns the maximum size that is allowed.
   */
  public int getMaxSize() {
    return maxSize;
  }

  /**
   * Sets the maximum size of this collection.
   *
   * @param maxSize the maximum size that is allowed in this collection
   */
  public void setMaxSize(int maxSize) {
    // A smaller limit trims the list at once.
    this.maxSize = maxSize;
    this.ensureMaxSize();
  }

  /**
   * Removes the data
   */
  @Override
  public void clear() {
    list.clear();
  }

  @Override
  public boolean contains(Object o) {
    // Linear search by equals, not by the comparator.
    return list.contains(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    return list.containsAll(c);
  }

  public T get(int index) {
    return list.get(index);
  }

  public int indexOf(Object o) {
    return list.indexOf(o);
  }

  public int lastIndexOf(Object o) {
    return list.lastIndexOf(o);
  }

  @Override
  public boolean isEmpty() {
    return list.isEmpty();
  }

  @Override
  public Iterator<T> iterator() {
    return list.iterator();
  }

  public ListIterator<T> listIterator() {
    return listIterator(0);
  }

  public ListIterator<T> listIterator(final int index) {
    return new ListIterator<T>() {

      // Moves and removal are forwarded, but set and add are rejected because they could put an
      // element out of order.
      final ListIterator<T> iter = list.listIterator(index);

      @Override
      public boolean hasNext() {
        return iter.hasNext();
      }

      @Override
      public T next() {
        return iter.next();
      }

      @Override
      public boolean hasPrevious() {
        return iter.hasPrevious();
      }

      @Override
      public T previous() {
        return iter.previous();
      }

      @Override
      public int nextIndex() {
        return iter.nextIndex();
      }

      @Override
      public int previousIndex() {
        return iter.previousIndex();
      }

      @Override
      public void remove() {
        iter.remove();
      }

      @Override
      public void set(T e) {
        throw new UnsupportedOperationException();
      }

      @Override
      public void add(T e) {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Returns an iterator that also returns the sorting value and so can be used as a {@link SortedIterator}.
   */
  public SortedIterator<T, T> sortedIterator() {
    // lastSortingValue and lastValue return the same element, since each element is its own sort
    // key; both are null before the first next.
    return new SortedIterator<T, T>() {

      T last;
      Iterator<T> iter = list.iterator();

      @Override
      public T lastSortingValue() {
        return last;
      }

      @Override
      public T lastValue() {
        return last;
      }

      @Override
      public boolean hasNext() {
        return iter.hasNext();
      }

      @Override
      public T next() {
        last = iter.next();
        return last;
      }

      @Override
      public void remove() {
        iter.remove();
      }
    };
  }

  @Override
  public boolean remove(Object o) {
    boolean r = list.remove(o);
    return r;
  }

  /**
   * The object {@code o} has changed and the position needs to be re-evaluated.
   * Note: The linear search operation for the item is required first and will
   * be more expensive than the call when the current placement is correct.
   * @param o the changed object
   * @return true when the object o was found in the collection
   */
  public boolean objectChanged(T o) {

    ListIterator<T> iter = list.listIterator();
    T prev = null;

    while(iter.hasNext()) {
      T curr = iter.next();
      // Matches by identity, not equals, so an equal but different instance is not found.
      if(o==curr) {
        T next = null;
        if (iter.hasNext()) {
          next = iter.next();
        }

        // Only the direct neighbours are checked; if o still fits between them, nothing moves.
        boolean reinsert = false;
        if(prev != null) {
          reinsert |= comparator.compare(prev, o) > 0;
        }
        if(next != null) {
          reinsert |= comparator.compare(o, next) > 0;
        }

        if(!reinsert) {
          return true;
        }

        // Roll-back
        if(next != null) {
          iter.previous(); // Step back over next
          iter.previous(); // Step back over curr
        }

        // Removes curr, the element last returned after the roll-back.
        iter.remove();
        // Reinsertion goes through add, so o may be dropped again by the max size while true is
        // still returned.
        add(o);

        return true;
      }

      prev = curr;
    }
    return false;
  }

  public T remove(int index) {
    T r = list.remove(index);
    return r;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    boolean r = list.removeAll(c);
    return r;
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    return list.retainAll(c);
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public Object[] toArray() {
    return list.toArray();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TT> TT[] toArray(TT[] a) {
    return ((List<TT>)list).toArray(a);
  }

  // Override queue

  @Override
  public T element() {
    // Queue contract: element and remove throw on empty, peek and poll return null; the head is
    // always the minimum.
    if (list.isEmpty()) {
      throw new NoSuchElementException();
    }
    return list.get(0);
  }

  @Override
  public boolean offer(T e) {
    // Same as add, so it never returns false, even when the max size pushes the element straight
    // out.
    return add(e);
  }

  @Override
  public T peek() {
    if (list.isEmpty()) {
      return null;
    }
    return list.get(0);
  }

  @Override
  public T poll() {
    if (list.isEmpty()) {
      return null;
    }
    return list.remove(0);
  }

  @Override
  public T remove() {
    if (list.isEmpty()) {
      throw new NoSuchElementException();
    }
    return list.remove(0);
  }

  // The rest.

  public List<T> subList(int fromIndex, int toIndex) {
    return list.subList(fromIndex, toIndex);
  }

}
