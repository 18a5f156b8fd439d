package de.fendedor.ivi.common.dataStructures.collections;

public class EmptySortedIterator<T, S extends Comparable<S>> extends EmptyIterator<T> implements SortedIterator<T, S> {
	
	/** Singleton instance des Iteratos */

	@SuppressWarnings("rawtypes")
	private static final EmptySortedIterator EMPTY_SORTED_ITERATOR = new EmptySortedIterator();

	/**
	 * Empty Iterator mit generic Type
	 * @return Ein Singleton instance des EmptyIterators mit dem Type <T>
	 */
	@SuppressWarnings("unchecked")
	public static <T, S extends Comparable<S>> EmptySortedIterator<T,S> getEmptySortedIterator() {
		// One shared raw instance serves every type pair. Its lastValue and lastSortingValue
		// always return null, so the type arguments are never used.
		return EMPTY_SORTED_ITERATOR;
	}

	@Override
	public S lastSortingValue() {
		// Always null, because no element has ever been returned.
		return null;
	}

	@Override
	public T lastValue() {
		return null;
	}
}
