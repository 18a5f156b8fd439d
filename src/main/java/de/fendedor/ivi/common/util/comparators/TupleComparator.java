/*
 * Orders tuples by the single element at a fixed index, either through a supplied comparator or,
 * when none is given, through the elements' own compareTo, in which case null elements sort after
 * all non-null ones.
 */
package de.fendedor.ivi.common.util.comparators;

import de.fendedor.ivi.common.dataStructures.collections.Tuple;

import java.util.Comparator;

public class TupleComparator<T extends Tuple> implements Comparator<T> {
	private final int elementToCompare;
	private final Comparator comparator;

	public TupleComparator(int elementToCompare) {
		this(elementToCompare, null);
	}

	public TupleComparator(int elementToCompare, Comparator comparator) {
		this.elementToCompare = elementToCompare;
		this.comparator = comparator;
	}

	@Override
	public int compare(T o1, T o2) {
		if (comparator == null) {
			return compareByComparables(o1, o2);
		} else {
			return compareByCoparator(o1, o2);
		}
	}

	@SuppressWarnings("unchecked")
	private int compareByCoparator(T o1, T o2) {
		Object c1 = o1.getElement(elementToCompare);
		Object c2 = o2.getElement(elementToCompare);
		return comparator.compare(c1, c2);
	}

	@SuppressWarnings({ "unchecked" })
	private int compareByComparables(T o1, T o2) {
		Comparable c1 = (Comparable) o1.getElement(elementToCompare);
		Comparable c2 = (Comparable) o2.getElement(elementToCompare);

		// The same reference, including both null, counts as equal; for elements (null, "a") the
		// result is 1, which puts the null last.
		if (c1 == c2) {
			return 0;
		} else if (c1 == null) {
			return 1;
		} else if (c2 == null) {
			return -1;
		} else {
			return c1.compareTo(c2);
		}
	}
}
