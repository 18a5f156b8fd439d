package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Iterator;

/**
 * Besides the elements, reports the sort key and the value of the element last returned by next.
 */
public interface SortedIterator<T, S extends Comparable<S>> extends Iterator<T> {
	/**
	 * @return der Wert nach dem sortiert wurde
	 */
	S lastSortingValue();

	/**
	 * @return der Wert des Eintrags
	 */
	T lastValue();
}
