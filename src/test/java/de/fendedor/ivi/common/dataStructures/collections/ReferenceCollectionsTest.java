/*
 * Tests collections that hold elements or values through weak or soft references. Clearing by the
 * garbage collector is not deterministic, so gcUntil repeats collection until a condition holds.
 * putUnreferenced leaves a value that only the map and a returned weak reference can reach, and
 * the test uses that reference to wait for the value's collection.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class ReferenceCollectionsTest {

	/** Runs the garbage collector until the condition holds (at most about 5 s). */
	private static void gcUntil(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds with a 50 ms sleep each give the bound of about 5 seconds.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "garbage collector did not clear the weak references");
	}

	/** Adds an object that nothing else references and returns a weak reference to it. */
	private static <K> WeakReference<Object> putUnreferenced(Map<K, Object> map, K key) {
		// Once this method returns, only the map and the returned weak reference reach the value.
		Object value = new Object();
		map.put(key, value);
		return new WeakReference<>(value);
	}

	@Test
	void weakSetsDropCollectedElementsAndKeepSetSemantics() throws InterruptedException {
		WeakRefHashSet<String> set = new WeakRefHashSet<>();
		// new String makes the elements distinct from interned literals; kept stays strongly
		// reachable through the local variable.
		String kept = new String("kept");
		set.add(kept);
		set.add(new String("dropped"));
		// contains matches by equals, not by identity.
		assertTrue(set.contains(new String("kept")));
		gcUntil(() -> set.size() == 1);
		// The surviving element is the very object that was added.
		assertSame(kept, set.iterator().next());

		WeakRefListSet<String> list = new WeakRefListSet<>();
		assertTrue(list.add(kept));
		// An equal but distinct string is refused, so the list keeps set semantics by equals.
		assertFalse(list.add(new String("kept")));
		assertThrows(IllegalArgumentException.class, () -> list.add(null));
	}

	@Test
	void weakValueMapDropsCollectedValuesButKeepsRecentlyReadOnes() throws InterruptedException {
		Map<String, Object> map = ReferenzValueMap.createWeakValueMap(1);
		putUnreferenced(map, "read");
		putUnreferenced(map, "unread");
		// This read makes "read" recently read, which is what keeps its value through the
		// collections below.
		assertNotNull(map.get("read"));

		gcUntil(() -> !map.containsKey("unread"));
		assertNotNull(map.get("read"));
	}

	@Test
	void weakValueMapKeepsTheNewValueWhenTheReplacedOneIsCollected() throws InterruptedException {
		Map<String, Object> map = ReferenzValueMap.createWeakValueMap(0);
		putUnreferenced(map, "k");
		// The entry is taken before the replacement; its value reads null once the first value has
		// been collected.
		Map.Entry<String, Object> replaced = map.entrySet().iterator().next();
		Object newer = new Object();
		map.put("k", newer);
		gcUntil(() -> replaced.getValue() == null);
		// Repeated reads over about 200 ms check that clearing the old value never removes the
		// newer one under the same key.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			assertSame(newer, map.get("k"));
		}
	}

	@Test
	void softValueMapReplacesAndRemovesEntriesByValue() {
		Map<String, String> map = new SoftValueMap<>();
		assertNull(map.put("k", "v1"));
		assertEquals("v1", map.put("k", "v2"));

		// Removing by entry needs the current value, so the stale v1 pair leaves the map
		// unchanged.
		assertFalse(map.entrySet().remove(new SimpleEntry<>("k", "v1")));
		assertTrue(map.entrySet().remove(new SimpleEntry<>("k", "v2")));
		assertTrue(map.isEmpty());
	}

	@Test
	void navigableMapFindsNeighboursAndDropsOnlyTheCollectedOnes() throws InterruptedException {
		// references that are not enqueued keep a collected value in the map until it is read
		NavigableMap<Integer, Object> map = new ReferenzValueNavigableMap<Integer, Object>(
				(k, v, queue) -> new ReferenzValueMap.WeakValue<>(v, k, null), 0);
		// String literals stay strongly reachable, so these values are never collected.
		Object ten = "ten";
		Object thirty = "thirty";
		map.put(10, ten);
		map.put(30, thirty);
		assertEquals(30, map.higherEntry(10).getKey());
		assertSame(ten, map.floorEntry(20).getValue());

		WeakReference<Object> twenty = putUnreferenced(map, 20);
		WeakReference<Object> forty = putUnreferenced(map, 40);
		gcUntil(() -> twenty.get() == null && forty.get() == null);
		// The entries for keys 20 and 40 are still found, each with a null value, because each is
		// read here for the first time since its collection.
		assertNull(map.ceilingEntry(15).getValue());
		assertNull(map.higherEntry(30).getValue());
		// Both collected entries have been read by now, and only the keys 10 and 30 remain.
		assertEquals(new TreeSet<>(Arrays.asList(10, 30)), map.keySet());
		assertSame(thirty, map.get(30));
	}

	@Test
	void weakAndStrongMapMovesKeysBetweenTheTwoWaysAndLosesOnlyWeakOnes() throws InterruptedException {
		WeakRefAndStrongRefMap<String, String> map = new WeakRefAndStrongRefMap<>();
		String key = new String("key");
		map.put(key, false, "weak");
		// A weakly held key reports -1, and a strongly held one reports 1 below.
		assertEquals(-1, map.containsKeyWeakOrStrong(key));
		// put without the flag moves the existing key to the strong side and returns the previous
		// value.
		assertEquals("weak", map.put(key, "strong"));
		assertEquals(1, map.containsKeyWeakOrStrong(key));
		// The "gone" key is held only weakly and has no other reference, so it can be collected;
		// key stays reachable through the local.
		map.put(new String("gone"), false, "v");

		gcUntil(() -> map.size() == 1);
		assertEquals("strong", map.get(key));
	}
}
