/*
 * Chains comparators: compare asks each one in array order and returns the first nonzero result,
 * so later comparators only break ties, and with no comparators every pair compares equal.
 */
package de.fendedor.ivi.common.util.comparators;

import java.util.Collection;
import java.util.Comparator;

public class CompositeComparator<T> implements Comparator<T> {

	final Comparator<?>[] c;

	@SuppressWarnings("unchecked")
	public CompositeComparator(Comparator<?>... c) {
		this.c = c;
	}

	@SuppressWarnings("unchecked")
	public CompositeComparator(Collection<Comparator<T>> c) {
		this(c.toArray(new Comparator[c.size()]));
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(T o1, T o2) {
		for (int i = 0; i < c.length; i++) {
			Comparator<T> comp = (Comparator<T>) c[i];
			int v = comp.compare(o1, o2);
			if (v != 0) {
				return v;
			}
		}
		return 0;
	}

}
