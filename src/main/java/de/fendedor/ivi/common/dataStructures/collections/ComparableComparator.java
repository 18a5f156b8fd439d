package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Comparator;

/**
 * Utility Comparator which compares arbitrary Objects which extend Comparable.
 */
public class ComparableComparator<T extends Comparable<T>> implements Comparator<T> {
	private final boolean ascending;
	
	/**
	 * Creates a comparator which compares objects ascending.
	 */
	public ComparableComparator() {
		this(true);
	}
	
	/**
	 * Creates a new comparator.
	 * @param ascending Whether the ordering should be ascending or descending
	 */
	public ComparableComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(T o1, T o2) {
		int cmp;
		// Nulls sort after every non-null value. Descending mode negates the whole result, so
		// nulls then come first.
		if (o1 == null) {
			if (o2 == null) {
				cmp = 0;
			} else {
				cmp = 1;
			}
		} else if (o2 == null) {
			cmp = -1;
		} else {
			cmp = o1.compareTo(o2);
		}
		return ascending ? cmp : -cmp;
	}
}
