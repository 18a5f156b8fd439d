/*
 * Tests multi-maps that hold several values per key: a list-valued hash map, a set-valued hash map
 * and a list-valued tree map.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class MultiMapTest {

	@Test
	void multiMapsCollectSeveralValuesPerKey() {
		HashMultiMapList<String, Integer> list = new HashMultiMapList<>(Arrays.asList("empty"));
		// A key given to the constructor still reads as null until a value is put.
		assertNull(list.get("empty"));
		assertEquals(1, list.putValue("a", 1));
		// putValue returns the value count for the key; the list variant keeps the duplicate 1, so
		// the count is 2.
		assertEquals(2, list.putValue("a", 1));
		assertEquals(1, list.putValues("empty", Arrays.asList(2)));
		assertEquals("a", list.getKeyOfValue(1));
		assertTrue(list.removeValue(1));
		assertEquals(Arrays.asList(1), list.get("a"));
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(list.valuesValues()));

		HashMultiMapSet<String, Integer> set = new HashMultiMapSet<>();
		set.putValue("a", 1);
		// The set variant drops the duplicate, so the count stays 1.
		assertEquals(1, set.putValue("a", 1));

		TreeMultiMapList<Integer, String> tree = new TreeMultiMapList<>();
		tree.putValue(5, "x");
		tree.putValue(2, "x");
		tree.addKey(1);
		// The value sits under 5 and 2, and the smaller key 2 is returned; removeValue then
		// removes only that occurrence, leaving an empty list under 2.
		assertEquals(2, tree.getKeyOfValue("x"));
		tree.removeValue("x");
		assertEquals(List.of(), tree.get(2));
		assertEquals(List.of("x"), tree.get(5));
	}
}
