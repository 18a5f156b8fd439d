package de.fendedor.ivi.common.dataStructures.heaps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement;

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
		assertThrows(IllegalStateException.class, () -> e.decreasePriority(7));
		heap.poll();
		assertThrows(IllegalStateException.class, () -> e.decreasePriority(1));
	}
}
