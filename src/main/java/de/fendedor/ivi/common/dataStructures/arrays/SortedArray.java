package de.fendedor.ivi.common.dataStructures.arrays;

/**
 * sorgt dafür dass die einspeichrten Daten immer in sortierter Reihenfolge
 * liegen. Eignet sich daher nicht zum ändern, löschen und einfügen einzelner
 * Werte, sondern nur als eine Art Queue, wenn wirklich ein Array benutzt werden
 * soll
 * 
 */
public class SortedArray<T extends Comparable<T>> implements Array<T> {

	private T[] array;

	public SortedArray(int length) {
		array = (T[]) new Comparable[length];
	}

	@Override
	public T get(int index) {
		return array[index];
	}

	@Override
	public int length() {
		return array.length;
	}

	/**
	 * fügt den Wert an seiner sortierten Position ein; das letzte Element fällt
	 * dabei ggf. heraus. Liefert false, wenn der Wert hinter allen Elementen eines
	 * vollen Arrays läge.
	 */
	public boolean add(T value) {
		int x = 0;
		// The new value goes after equal elements, and nulls sit only at the tail.
		while (x < array.length && array[x] != null && array[x].compareTo(value) <= 0) {
			x++;
		}
		// The array is full and the value is not smaller than any element, so it is rejected.
		if (x >= array.length) {
			return false;
		}
		// Shifting overwrites the last slot, so a full array drops its biggest element.
		for (int i = array.length - 1; i > x; i--) {
			array[i] = array[i - 1];
		}
		array[x] = value;
		return true;
	}

	/**
	 * liefert null wenn das Array leer ist
	 */
	public T getBiggestElement() {
		// Scanning from the end finds the last non-null slot, which holds the biggest element.
		int i = array.length - 1;
		do {
			if (array[i] != null) {
				return array[i];
			}
		} while (--i >= 0);
		return null;
	}

	@Override
	public void set(int index, T value) {
		throw new UnsupportedOperationException("Reihenfolge wird vom SortedArray bestimmt. Bitte add() nutzen");
	}

}
