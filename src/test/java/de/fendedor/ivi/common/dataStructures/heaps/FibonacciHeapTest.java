/*
 * Checks a Fibonacci heap with its object cache off and then on: ordered polls after decreases and
 * a delete, a priority ceiling, handles outside the heap, and removal by value that reports false.
 */
package de.fendedor.ivi.common.dataStructures.heaps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FibonacciHeapTest {

	@Test
	void pollsInPriorityOrderAfterDecreasesAndDeletes() {
		for (boolean cached : new boolean[] { false, true }) {
			FibonacciHeap<Integer, Integer> heap = new FibonacciHeap<>(Integer.MIN_VALUE);
			heap.enableObjectCache(cached);
			List<HeapElement<Integer, Integer>> handles = new ArrayList<>();
			for (int i = 0; i < 40; i++) {
				// 17 and 40 share no factor, so the 40 handles hold each priority 0 to 39 once; 17
				// * 33 = 561 leaves 1 modulo 40, which is why 33 maps a priority back to its
				// handle.
				int priority = (i * 17) % 40;
				handles.add(heap.add(priority, priority));
			}
			assertEquals(0, heap.poll());
			assertEquals(1, heap.poll());
			// handle i holds priority i * 17 % 40, so priority p is at p * 33 % 40; the polls linked
			// the roots into trees, so the decreases cut nodes from their parents
			int[] decreased = { 39, 38, 30, 25, 24 };
			for (int priority : decreased) {
				// The new priorities are 17, 16, 8, 3 and 2, each a duplicate of one still in the
				// heap.
				handles.get(priority * 33 % 40).decreasePriority(priority - 22);
			}
			handles.get(10 * 33 % 40).delete();
			// 20 to 21 is an increase, so it is refused and priority 20 stays.
			assertThrows(IllegalStateException.class, () -> handles.get(20 * 33 % 40).decreasePriority(21));

			List<Integer> order = new ArrayList<>();
			while (!heap.isEmpty()) {
				// The minimum is read before each poll, so the list records the full poll order.
				order.add(heap.findMinPriority());
				heap.poll();
			}
			// The expected list is 2 to 39 with the five decreased values swapped in, 10 removed
			// and the result sorted, duplicates included.
			List<Integer> expected = new ArrayList<>();
			for (int p = 2; p < 40; p++) {
				expected.add(p);
			}
			for (int priority : decreased) {
				expected.set(expected.indexOf(priority), priority - 22);
			}
			expected.remove(Integer.valueOf(10));
			expected.sort(null);
			assertEquals(expected, order);
		}
	}

	@Test
	void rejectsPrioritiesAboveTheLimitAndHandlesOutsideTheHeap() {
		FibonacciHeap<Integer, String> heap = new FibonacciHeap<>(Integer.MIN_VALUE);
		heap.setMaxAllowedPriority(5);
		// Above the ceiling of 5, add returns null and stores nothing, so only the later add
		// counts toward the size.
		assertNull(heap.add(6, "too big"));
		HeapElement<Integer, String> e = heap.add(5, "x");
		assertEquals(1, heap.size());
		heap.poll();
		assertFalse(e.isInHeap());
		assertThrows(IllegalStateException.class, () -> e.decreasePriority(1));
	}

	@Test
	void removeValueReportsUnsupportedRemovalWithFalse() {
		FibonacciHeap<Integer, String> heap = new FibonacciHeap<>(Integer.MIN_VALUE);
		heap.add(1, "a");
		// Both removals report false and the size stays at 1.
		assertFalse(heap.removeValue("a"));
		assertFalse(heap.removePriorityValue(1));
		assertEquals(1, heap.size());
	}
}
