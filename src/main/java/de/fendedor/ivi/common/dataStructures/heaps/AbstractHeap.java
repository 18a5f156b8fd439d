/*
 * Holds an optional upper bound on priorities and offers live collection views of a heap's user
 * data and priorities, built on the heap's element iterator, size and clear. Removing through a
 * view removes the whole element from the heap, and removeValue and removePriorityValue rely on
 * this, returning false when the heap's iterator refuses removal.
 */
package de.fendedor.ivi.common.dataStructures.heaps;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractHeap<P extends Comparable<P>, T> implements Heap<P, T> {

	/**
	 * Null means no bound; the add methods of the subclasses reject any priority greater than this
	 * one.
	 */
	protected P maxAllowedPriority;

	public void setMaxAllowedPriority(P maxAllowedPriority) {
		this.maxAllowedPriority = maxAllowedPriority;
	}

	public P getMaxAllowedPriority() {
		return maxAllowedPriority;
	}



	@Override
	public Collection<T> values() {
		return new AbstractCollection<T>() {

			@Override
			public void clear() {
				AbstractHeap.this.clear();
			}

			@Override
			public Iterator<T> iterator() {
				return new Iterator<T>() {

					// Each view iterator wraps its own heap iterator, so remove deletes the
					// element just returned.
					Iterator<de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement<P,T>> iter = AbstractHeap.this.iterator();

					public boolean hasNext() {
						return iter.hasNext();
					}

					public T next() {
						return iter.next().getUserData();
					}

					public void remove() {
						iter.remove();
					}

				};
			}

			@Override
			public int size() {
				return AbstractHeap.this.size();
			}

		};
	}

	@Override
	public Collection<P> priorityValues() {
		return new AbstractCollection<P>() {

			@Override
			public void clear() {
				AbstractHeap.this.clear();
			}

			@Override
			public Iterator<P> iterator() {
				return new Iterator<P>() {

					Iterator<de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement<P,T>> iter = AbstractHeap.this.iterator();

					public boolean hasNext() {
						return iter.hasNext();
					}

					public P next() {
						return iter.next().getPriority();
					}

					public void remove() {
						iter.remove();
					}

				};
			}

			@Override
			public int size() {
				return AbstractHeap.this.size();
			}

		};
	}


	public boolean removeValue(T value)
	{ 
		// Removes only the first element, in iteration order, whose user data equals value;
		// returns false if there is none or the heap does not support the removal.
		try {
			return values().remove(value);
		} catch (UnsupportedOperationException e) {
			return false;
		}
	}


	/**
	 * Removes only the first element, in iteration order, whose priority equals value; false if
	 * none or removal is unsupported.
	 */
	public boolean removePriorityValue(P value)
	{
		try {
			return priorityValues().remove(value);
		} catch (UnsupportedOperationException e) {
			return false;
		}
	}


}
