/*
 * Tests the soft-value LRU map's eviction, removal through a big list's iterator, and a set
 * holding some elements weakly and others strongly. It also checks that named items sort their
 * digit runs by numeric value.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	@Test
	void lruCacheMapDropsTheLeastRecentlyUsedKey() {
		Map<String, String> map = ReferenzValueMap.createSoftValueLruCache(2, 2);
		map.put("a", "A");
		map.put("b", "B");
		// Reading a makes b the least recently used key, so adding c evicts b and the size stays
		// at 2.
		assertEquals("A", map.get("a"));
		map.put("c", "C");

		assertFalse(map.containsKey("b"));
		assertEquals("A", map.get("a"));
		assertEquals("C", map.get("c"));
		assertEquals(2, map.size());
	}

	@Test
	void bigListIteratorRemoveLowersTheSize() {
		BigList<String> list = new BigList<>();
		list.addAll(Arrays.asList("a", "b", "c"));
		Iterator<String> iter = list.iterator();
		iter.next();
		iter.remove();
		assertEquals(2, list.getSize());
		assertEquals("c", list.removeLast());
	}

	@Test
	void weakAndStrongSetIteratesBothPartsAndRemovesThroughTheIterator() {
		// new String keeps both objects distinct from the interned literals.
		String weak = new String("weak");
		String strong = new String("strong");
		WeakRefAndStrongRefSet<String> set = new WeakRefAndStrongRefSet<>();
		set.add(weak, false);
		set.add(strong, true);

		List<String> seen = new ArrayList<>();
		for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
			seen.add(iter.next());
			// The removal happens at the last element, the strongly held one, so only the weak
			// element remains.
			if (!iter.hasNext()) {
				iter.remove();
			}
		}
		assertEquals(Arrays.asList("weak", "strong"), seen);
		assertEquals(Collections.singleton(weak), new HashSet<>(set));
	}

	@Test
	void namedItemsSortNumbersByValue() {
		List<NamedItem<String, Integer>> items = new ArrayList<>();
		for (String name : new String[] { "Datei 10", "Datei 9", "datei 2", "Datei 010b", "Datei" }) {
			items.add(new NamedItem<>(name, 0));
		}
		NamedItem.sortWithAlphanumComparator(items);

		// "Datei" sorts before "Datei 9" because it is shorter. "010b" equals 10 as a number, and
		// then "Datei 10" wins because it has nothing left over. The lower-case "datei 2" falls
		// among the others by its number.
		assertEquals("[Datei, datei 2, Datei 9, Datei 10, Datei 010b]", items.toString());
	}
}
