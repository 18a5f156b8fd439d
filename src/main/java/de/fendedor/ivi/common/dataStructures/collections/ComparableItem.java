package de.fendedor.ivi.common.dataStructures.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A simple Tuple of a comparable Datatype and an arbitrary other Datatype. The compareTo
 * method compares the first and not the combined data.
 */
public class ComparableItem<A extends Comparable<A>, B> extends Tuple2<A, B> implements Comparable<ComparableItem<A, B>> {
	private static final long serialVersionUID = 1L;

	public ComparableItem(A o1, B o2) {
		super(o1, o2);
	}

	/**
	 * Just compares to the first not the combined objects. 
	 */
	@Override
	public int compareTo(ComparableItem<A, B> o) {
		// The second value is ignored, so items with equal first values compare as 0.
		return getO1().compareTo(o.getO1());
	}

	/**
	 * Adds all map entries to a collection. All map entries will converted to {@link ComparableItem}.
	 * 
	 * @param src
	 * @param dst
	 */
	public static <A extends Comparable<A>, B> void mapEntriesToComparableItem(Collection<Map.Entry<A, B>> src, Collection<ComparableItem<A, B>> dst) {
		// Adds to dst without clearing it. Each key and value is wrapped in a new item.
		for (Map.Entry<A, B> e : src) {
			dst.add(new ComparableItem<>(e.getKey(), e.getValue()));
		}
	}

	public static <A extends Comparable<A>, B> List<ComparableItem<A, B>> createComparableItemListOutOfMap(Map<A, B> map) {
		// The list order follows the iteration order of the map's entry set.
		List<ComparableItem<A, B>> l = new ArrayList<>();
		mapEntriesToComparableItem(map.entrySet(), l);
		return l;
	}
}
