/*
 * Wraps a sorted iterator and converts each element it yields with a Mapper, while the sorting
 * values still come from the wrapped iterator.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.dataStructures.Mapper;

public class SortedIteratorMapped<S, T, C extends Comparable<C>> implements SortedIterator<T, C> {
	private final SortedIterator<S, C> iter;
	private final Mapper<S, T> mapper;
	private T lastValue;

	public SortedIteratorMapped(SortedIterator<S, C> iter, Mapper<S, T> mapper) {
		super();
		this.iter = iter;
		this.mapper = mapper;
	}

	@Override
	public C lastSortingValue() {
		return iter.lastSortingValue();
	}

	@Override
	public T lastValue() {
		return lastValue;
	}

	@Override
	public boolean hasNext() {
		return iter.hasNext();
	}

	@Override
	public T next() {
		// The mapped result is stored so lastValue returns it without mapping again; before the
		// first next it is null.
		return lastValue = mapper.map(iter.next());
	}

	@Override
	public void remove() {
		iter.remove();
	}
}
