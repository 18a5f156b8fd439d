package de.fendedor.ivi.common.dataStructures.heaps;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This is an implementation of the heap interface that allows the easy storage
 * of one object that is on top of the heap.
 * 
 * @param <P>
 *            The type of the priority.
 * @param <T>
 *            The type of the user data.
 */
public class OnlyMinimun<P extends Comparable<P>, T> extends AbstractHeap<P, T> implements Heap<P, T> {

    /**
     * The single stored element, or null when empty, so size is always 0 or 1.
     */
    OnlyMinimunElement theMinimun;

    class OnlyMinimunElement implements HeapElement<P, T> {

        T item;
        P priority;

        private OnlyMinimunElement(final T item, final P priority) {
            this.item = item;
            this.priority = priority;
        }

        /**
         * Sets the priority with no check against the old one; there is nothing else to reorder
         * against.
         */
        public void decreasePriority(final P newPriority) {
            priority = newPriority;
        }

        public void delete() {
            if (theMinimun == this) {
                theMinimun = null;
            }
        }

        public P getPriority() {
            return priority;
        }

        public T getUserData() {
            return item;
        }

        public boolean isInHeap() {
            if (theMinimun == this) {
                return true;
            } else {
                return false;
            }
        }

        public void setUserData(final T data) {
            item = data;
        }

    }

    /**
     * This add element ignores whether an element with the same priority and
     * another item was already in this heap. The elder element is kept in the
     * heap in this case.
     */
    @Override
    public HeapElement<P, T> add(final P priority, final T item) {
        // A priority above the limit is rejected with null.
        if ((maxAllowedPriority != null) && (maxAllowedPriority.compareTo(priority) < 0)) {
            return null;
        }
        // A handle is returned even when the new element is not kept; its isInHeap then answers
        // false.
        final OnlyMinimunElement r = new OnlyMinimunElement(item, priority);
        // Only a strictly smaller priority replaces the stored element, so on a tie the older one
        // stays.
        if ((theMinimun == null) || (theMinimun.priority.compareTo(priority) > 0)) {
            theMinimun = r;
        }
        return r;
    }

    @Override
    public void clear() {
        theMinimun = null;
    }

    @Override
    public T poll() {
        if (theMinimun == null) {
            return null;
        } else {
            final OnlyMinimunElement r = theMinimun;
            theMinimun = null;
            return r.item;
        }
    }

    @Override
    public P findMinPriority() {
        if (theMinimun == null) {
            return null;
        } else {
            return theMinimun.priority;
        }
    }

    @Override
    public T peek() {
        if (theMinimun == null) {
            return null;
        } else {
            return theMinimun.item;
        }
    }

    @Override
    public boolean isEmpty() {
        if (theMinimun == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int size() {
        return theMinimun == null ? 0 : 1;
    }

    @Override
    public Iterator<HeapElement<P, T>> iterator() {
        return new Iterator<HeapElement<P, T>>() {

            // Single pass: the element is returned at most once, and remove is allowed only after
            // next.
            boolean start = true;

            public boolean hasNext() {
                return start && theMinimun != null;
            }

            public HeapElement<P, T> next() {
                if (start) {
                    start = false;
                    return theMinimun;
                } else {
                    throw new NoSuchElementException();
                }
            }

            public void remove() {
                if (!start) {
                    theMinimun = null;
                } else {
                    throw new NoSuchElementException();
                }
            }
        };
    }
}
