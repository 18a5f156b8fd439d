package de.fendedor.ivi.common.dataStructures.collections;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * Liste fester Größe als Ring. Index 0 ist das älteste Element.
 *
 * @param <V> Typ der Elemente
 */
public class CircularArrayList<V> extends AbstractList<V> {
	private final Object[] elements;
	private final boolean overwrite;
	/** Position des ältesten Elements */
	private int head;
	private int size;

	/**
	 * @param capacity maximale Anzahl der Elemente
	 * @param overwrite true: add auf eine volle Liste überschreibt das älteste Element, false: add wirft eine {@link IllegalStateException}
	 */
	public CircularArrayList(int capacity, boolean overwrite) {
		this.elements = new Object[capacity];
		this.overwrite = overwrite;
	}

	@Override
	public boolean add(V e) {
		if (size == elements.length) {
			if (!overwrite) {
				throw new IllegalStateException("List is full");
			}
			elements[head] = e;
			head = (head + 1) % elements.length;
		}
		else {
			elements[(head + size) % elements.length] = e;
			size++;
		}
		modCount++;
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return (V) elements[(head + index) % elements.length];
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public void clear() {
		Arrays.fill(elements, null);
		head = 0;
		size = 0;
		modCount++;
	}
}
