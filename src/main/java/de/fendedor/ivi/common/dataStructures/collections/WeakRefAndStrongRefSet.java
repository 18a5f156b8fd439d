/*
 * Holds elements either weakly, in a WeakRefHashSet, or strongly, in a HashSet, and presents both
 * as one set. The add methods first remove the element from the other backing set, so an element
 * added through them is held only one way. Iteration chains the weak set and then the strong set,
 * and size sums the two.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This set is used as a container for listener, held either via weak or via
 * strong references.
 */
public class WeakRefAndStrongRefSet<T> extends AbstractSet<T> {

	/**
	 * Weakly held elements; these may vanish once nothing else references them.
	 */
	WeakRefHashSet<T> weakRefListener = new WeakRefHashSet<T>();
	/**
	 * Strongly held elements, which stay until removed.
	 */
	HashSet<T> strongRefListener = new HashSet<T>();

	@Override
	public Iterator<T> iterator() {
		return new CompositeIterator<T>(weakRefListener.iterator(), strongRefListener.iterator());
	}

	@Override
	public int size() {
		return weakRefListener.size() + strongRefListener.size();
	}

	/**
	 * Whenever a listener is added, it is strong
	 */
	@Override
	public boolean add(T o) {
		return addViaStrongRef(o);
	}

	public boolean add(T o, boolean strongRef) {
		if (strongRef)
			return addViaStrongRef(o);
		else
			return addViaWeakRef(o);
	}
	
	public boolean addViaStrongRef(T o) {
		// Drops any weak copy so the element is not counted in both sets.
		weakRefListener.remove(o);
		return strongRefListener.add(o);
	}

	public boolean addViaWeakRef(T o) {
		strongRefListener.remove(o);
		return weakRefListener.add(o);
	}
	
	@Override
	public void clear() {
		weakRefListener.clear();
		strongRefListener.clear();
	}

	@Override
	public boolean contains(Object o) {
		if(weakRefListener.contains(o)||strongRefListener.contains(o))
			return true;
		return false;
	}

	@Override
	public boolean isEmpty() {
		if(weakRefListener.isEmpty() && strongRefListener.isEmpty())
			return true;
		return false;
	}

	@Override
	public boolean remove(Object o) {
		// The non-short-circuit |= removes the element from both sets.
		boolean f = weakRefListener.remove(o);
		f |= strongRefListener.remove(o);
		return f;
	}
}
