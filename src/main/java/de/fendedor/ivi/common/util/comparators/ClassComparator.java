package de.fendedor.ivi.common.util.comparators;

import java.util.Comparator;

/**
 * Orders classes by the depth of their superclass chain, then by name, a total order in which a
 * class and its superclasses always come in hierarchy order.
 */
public class ClassComparator implements Comparator<Class<?>> {

	private final boolean superclassesFirst;

	/**
	 * @param superclassesFirst true: superclasses before their subclasses, false: subclasses first,
	 *        so the first assignable class in a sorted collection is the most specific one
	 */
	public ClassComparator(boolean superclassesFirst) {
		this.superclassesFirst = superclassesFirst;
	}

	@Override
	public int compare(Class<?> c1, Class<?> c2) {
		int v = Integer.compare(depth(c1), depth(c2));
		if (v == 0) {
			v = c1.getName().compareTo(c2.getName());
		}
		return superclassesFirst ? v : -v;
	}

	private static int depth(Class<?> c) {
		int d = 0;
		for (Class<?> s = c.getSuperclass(); s != null; s = s.getSuperclass()) {
			d++;
		}
		return d;
	}
}
