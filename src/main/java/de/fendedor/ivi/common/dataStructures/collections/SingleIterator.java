package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Dieser Iterator kann nur über eine Menge von max. 1 Element iterieren.<br>
 *
 * @param <E> Typ des Elements
 */
public class SingleIterator<E> implements Iterator<E> {
	/**
	 * True until next has returned the element; after that hasNext is false and next throws.
	 */
	protected boolean start = true;
	protected final E element;

	/**
	 * A null element is returned once like any other.
	 */
	public SingleIterator(E element) {
		this.element = element;
	}

	@Override
	public boolean hasNext() {
		return start;
	}

	@Override
	public E next() {
		if (start) {
			start = false;
			return element;
		}
		throw new NoSuchElementException();
	}

	/**
	 * Wird generell nicht unterstützt
	 */
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
