package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator ohne Elemente.
 *
 * @param <T> Typ der Elemente
 */
public class EmptyIterator<T> implements Iterator<T> {

	/** Singleton instance des Iteratos */
	@SuppressWarnings("rawtypes")
	private static final EmptyIterator EMPTY_ITERATOR = new EmptyIterator();

	/**
	 * Empty Iterator mit generic Type
	 * @return Ein Singleton instance des EmptyIterators mit dem Type <T>
	 */
	@SuppressWarnings("unchecked")
	public static <T> EmptyIterator<T> getEmptyIterator() {
		return EMPTY_ITERATOR;
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public T next() {
		throw new NoSuchElementException();
	}
}
