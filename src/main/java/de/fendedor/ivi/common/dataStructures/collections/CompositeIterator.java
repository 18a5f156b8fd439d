package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Iterator;

/**
 * Iteriert erst über den ersten, dann über den zweiten Iterator.
 *
 * @param <T> Typ der Elemente
 */
public class CompositeIterator<T> implements Iterator<T> {
	private final Iterator<? extends T> first;
	private final Iterator<? extends T> second;
	/**
	 * The iterator that returned the last element, so remove goes to it.
	 */
	private Iterator<? extends T> last;

	public CompositeIterator(Iterator<? extends T> first, Iterator<? extends T> second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean hasNext() {
		return first.hasNext() || second.hasNext();
	}

	@Override
	public T next() {
		last = first.hasNext() ? first : second;
		return last.next();
	}

	@Override
	public void remove() {
		if (last == null) {
			throw new IllegalStateException();
		}
		last.remove();
	}
}
