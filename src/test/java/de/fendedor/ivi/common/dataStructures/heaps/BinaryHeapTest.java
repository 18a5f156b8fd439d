/*
 * Checks a binary heap through the element handles that add returns: priority decreases, deletes,
 * refused increases, removal through the values view, and a refused null priority, each judged by
 * the order that poll yields.
 */
package de.fendedor.ivi.common.dataStructures.heaps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BinaryHeapTest {

	@Test
	void pollsInPriorityOrderAfterDecreasePriority() {
		BinaryHeap<Integer, String> heap = new BinaryHeap<>(2);
		heap.add(5, "e");
		heap.add(2, "b");
		HeapElement<Integer, String> d = heap.add(9, "d");
		heap.add(3, "c");
		heap.add(1, "a");
		// Dropping d from 9 to 0 makes it the minimum, so polls give d and then a, b, c, e by
		// priorities 1, 2, 3, 5.
		d.decreasePriority(0);

		StringBuilder order = new StringBuilder();
		while (!heap.isEmpty()) {
			order.append(heap.poll());
		}
		assertEquals("dabce", order.toString());
	}

	@Test
	void rejectsIncreaseAndHandlesOutsideTheHeap() {
		BinaryHeap<Integer, String> heap = new BinaryHeap<>();
		HeapElement<Integer, String> e = heap.add(4, "x");
		// 7 is above the current 4, so it is refused; after the poll the handle is outside the
		// heap and any decrease is refused too.
		assertThrows(IllegalStateException.class, () -> e.decreasePriority(7));
		heap.poll();
		assertThrows(IllegalStateException.class, () -> e.decreasePriority(1));
	}

	@Test
	void deleteSiftsTheMovedElementUp() {
		BinaryHeap<Integer, Integer> heap = new BinaryHeap<>();
		HeapElement<Integer, Integer> e28 = null;
		// Each value is at least its parent when added, so the array stays [3, 19, 12, 28, 19, 24,
		// 14]; deleting 28 moves 14 into its slot, below 19, and 14 must then rise past it.
		for (int p : new int[] { 3, 19, 12, 28, 19, 24, 14 }) {
			HeapElement<Integer, Integer> e = heap.add(p, p);
			e28 = p == 28 ? e : e28;
		}
		e28.delete();
		StringBuilder order = new StringBuilder();
		while (!heap.isEmpty()) {
			order.append(heap.poll()).append(' ');
		}
		assertEquals("3 12 14 19 19 24 ", order.toString());
	}

	@Test
	void removeAllReachesAnElementThatAnEarlierRemovalLifted() {
		BinaryHeap<Integer, Integer> heap = new BinaryHeap<>();
		// Each value is at least its parent when added, so the array stays in insertion order [1,
		// 10, 2, 11, 12, 3, 4].
		for (int p : new int[] { 1, 10, 2, 11, 12, 3, 4 }) {
			heap.add(p, p);
		}
		// removing 11 moves the last element 4 into its slot and up past 10
		heap.values().removeAll(Arrays.asList(11, 4));
		StringBuilder order = new StringBuilder();
		while (!heap.isEmpty()) {
			order.append(heap.poll()).append(' ');
		}
		// Only if the lifted 4 is still found does the heap end with 1, 2, 3, 10 and 12.
		assertEquals("1 2 3 10 12 ", order.toString());
	}

	@Test
	void refusedNullPriorityLeavesTheHeapUnchanged() {
		BinaryHeap<Integer, String> heap = new BinaryHeap<>();
		// The failed add must leave the size at 0.
		assertThrows(NullPointerException.class, () -> heap.add(null, "x"));
		assertEquals(0, heap.size());
	}
}
