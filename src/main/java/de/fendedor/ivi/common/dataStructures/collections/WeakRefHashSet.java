package de.fendedor.ivi.common.dataStructures.collections;

import java.util.HashSet;
import java.util.Set;

/**
 * This is a {@link HashSet} replacement that contains weak references.
 *
 * @param <T>
 */
public class WeakRefHashSet<T> extends ReferenceCollection<T, HashableWeakRef<T>, Set<HashableWeakRef<T>>> implements Set<T> {

	/**
	 * Set view of the references, used by contains() and remove()
	 */
	Set<HashableWeakRef<T>> set = collection;

	public WeakRefHashSet() {
		super(new HashSet<>());
	}

	@Override
	protected HashableWeakRef<T> createReference(T e) {
		return new HashableWeakRef<T>(e);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean contains(Object o) {
		removeClearedRefs();
		// Lookup wraps o in a temporary HashableWeakRef, so matching depends on HashableWeakRef's
		// equals and hashCode. Cleared references are purged first.
		return set.contains(new HashableWeakRef<T>((T) o));
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object o) {
		removeClearedRefs();
		return set.remove(new HashableWeakRef<T>((T) o));
	}

}
