/*
 * Checks a five-element tuple through its typed getters and through a general index-based view,
 * and three item kinds that sort, order or hash by their first element alone.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class TuplesAndItemsTest {

	@Test
	void tuple5IndexesItsFiveElementsAndComparesAllOfThem() {
		Tuple5<Integer, String, Double, Long, String> t = new Tuple5<>(1, "a", 2.0, 3L, "x");
		Tuple asTuple = t;
		// Index 2 is the third slot, which getO3 reads back; index 5 is past the last index 4, so
		// that write is dropped and the read returns null.
		asTuple.setElement(2, 9.0);
		asTuple.setElement(5, "ignored");

		assertEquals(9.0, t.getO3());
		assertEquals("x", asTuple.getElement(4));
		assertNull(asTuple.getElement(5));
		assertEquals(new Tuple5<>(1, "a", 9.0, 3L, "x"), t);
		assertEquals(new Tuple5<>(1, "a", 9.0, 3L, "x").hashCode(), t.hashCode());
		assertNotEquals(new Tuple5<>(1, "a", 9.0, 3L, "y"), t);
		// A default-built tuple yields null, so the extracted list keeps one entry per tuple, in
		// input order.
		assertEquals(Arrays.asList("x", null), Tuple5.getO5FromCollection(Arrays.asList(t, new Tuple5<Integer, String, Double, Long, String>())));
	}

	@Test
	void itemsOrderAndMatchByTheirFirstElementOnly() {
		List<NamedItem<String, Integer>> named = new ArrayList<>(Arrays.asList(new NamedItem<>("c", 1), new NamedItem<>("B", 2), new NamedItem<>("a", 3),
				new NamedItem<>(null, 4)));
		Collections.sort(named);
		// The null name sorts first and prints as empty, and case is ignored, so "B" lands between
		// "a" and "c".
		assertEquals("[, a, B, c]", named.toString());

		TreeMap<Integer, String> map = new TreeMap<>();
		map.put(3, "a");
		map.put(1, "z");
		map.put(2, "m");
		List<ComparableItem<Integer, String>> items = ComparableItem.createComparableItemListOutOfMap(map);
		items.add(new ComparableItem<>(2, "b"));
		// The map hands its entries over in key order and Collections.sort is stable, so with
		// equal keys the added [2, b] stays behind [2, m].
		Collections.sort(items);
		assertEquals("[[1, z], [2, m], [2, b], [3, a]]", items.toString());

		Set<EqualsItem<String, Integer>> set = new HashSet<>();
		set.add(new EqualsItem<>("k", 1));
		set.add(new EqualsItem<>("k", 2));
		set.add(new EqualsItem<>(null, 3));
		set.add(new EqualsItem<>(null, 4));
		// Equal first elements make equal items whatever the second element is, null included, so
		// four adds leave two entries.
		assertEquals(2, set.size());
	}
}
