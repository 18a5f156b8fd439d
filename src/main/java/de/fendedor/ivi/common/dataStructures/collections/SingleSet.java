package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Diese Menge kann maximal ein Element aufnehmen.
 *
 * @param <E> Typ des Elements
 */
public class SingleSet<E> extends AbstractSet<E> implements ProGuardSerializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept apart from element so that null can be the one member.
	 */
	protected boolean filled;
	protected E element;

	public SingleSet(E element) {
		this.element = element;
		this.filled = true;
	}

	public SingleSet() {
		this.element = null;
		this.filled = false;
	}

	/**
	 * Fügt das Element hinzu. Ist bereits ein anderes Element enthalten, so wird eine {@link IllegalStateException} geworfen.
	 */
	@Override
	public boolean add(E e) {
		if (filled) {
			// Adding the contained element again, including null, reports no change instead of
			// throwing.
			if (e == element || (e != null && e.equals(element))) {
				return false;
			}
			throw new IllegalStateException("Only One Element in Set supportet!");
		}
		filled = true;
		element = e;
		return true;
	}

	@Override
	public boolean remove(Object e) {
		if (filled && (e == element || (e != null && e.equals(element)))) {
			clear();
			return true;
		}
		return false;
	}

	@Override
	public Iterator<E> iterator() {
		if (filled) {
			return new SingleIterator<E>(element) {
				@Override
				public void remove() {
					// Removal is only accepted after next has returned the element; before that it
					// throws NoSuchElementException.
					if (start) {
						throw new NoSuchElementException();
					}
					SingleSet.this.clear();
				}
			};
		}
		return EmptyIterator.getEmptyIterator();
	}

	@Override
	public int size() {
		return filled ? 1 : 0;
	}

	@Override
	public void clear() {
		filled = false;
		element = null;
	}

	/**
	 * @return das Element aus der Menge. Wenn kein Element hinterlegt ist, dann wird eine {@link NoSuchElementException} geworfen.
	 */
	public E getElement() {
		if (filled) {
			return element;
		}
		throw new NoSuchElementException();
	}

	/**
	 * Setzt das Element in die Menge und ersetzt ein vorhandenes Element.
	 *
	 * @param element neues Element der Menge
	 */
	public void setElement(E element) {
		// Unlike add, this replaces any element without the equality check.
		filled = true;
		this.element = element;
	}
}
