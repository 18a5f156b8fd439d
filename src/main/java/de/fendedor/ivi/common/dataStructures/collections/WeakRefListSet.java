/*
 * Weak-reference list that refuses duplicates, checking contains before every add, so each add
 * costs a linear scan of the list.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class WeakRefListSet<T> extends ReferenceCollection<T, WeakReference<T>, List<WeakReference<T>>> implements Set<T> {
	public WeakRefListSet() {
		super(new LinkedList<>());
	}

	@Override
	protected WeakReference<T> createReference(T e) {
		return new WeakReference<T>(e);
	}

	@Override
	public boolean add(T e) {
		// Returns false without adding when an equal element is already held.
		if (contains(e))
			return false;
		return super.add(e);
	}
}
