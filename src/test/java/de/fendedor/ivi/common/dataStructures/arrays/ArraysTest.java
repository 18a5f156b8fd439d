/*
 * Tests the array types. It covers a bounded sorted array that keeps the smallest values and its
 * key-value variant, which only accepts ascending keys. It also covers a big array split into
 * parts, a growing dynamic array and Java serialisation of the soft-reference array.
 */
package de.fendedor.ivi.common.dataStructures.arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class ArraysTest {

	@Test
	void sortedArrayKeepsTheSmallestValuesInOrder() {
		SortedArray<Integer> array = new SortedArray<>(3);
		array.add(5);
		array.add(1);
		array.add(3);
		// Capacity 3 holds 1, 3 and 5; adding 2 pushes 5 out, while 9 is larger than every kept
		// value and is refused.
		assertTrue(array.add(2));
		assertFalse(array.add(9));

		assertEquals(1, array.get(0));
		assertEquals(2, array.get(1));
		assertEquals(3, array.getBiggestElement());
	}

	@Test
	void sortedArrayMappingTakesKeysOnlyInAscendingOrderUntilFull() {
		SortedArrayMapping<Integer, String> mapping = new SortedArrayMapping<>(3);
		assertTrue(mapping.add(1, "one"));
		assertTrue(mapping.add(4, "four"));
		// 2 is below the current biggest key 4 and the second 4 repeats it, so both are refused.
		assertFalse(mapping.add(2, "two"));
		assertFalse(mapping.add(4, "again"));
		// a slot not yet filled reads as empty, as in SortedArray
		assertNull(mapping.get(2));
		assertNull(mapping.getKey(2));
		assertTrue(mapping.add(7, "seven"));
		assertFalse(mapping.add(9, "full"));

		assertEquals("four", mapping.get(1));
		assertEquals(7, mapping.getBiggestKey());
	}

	@Test
	void bigArrayAddressesItsPartsAndUnlinksEmptiedOnes() {
		BigArray<String> array = new BigArray<>(900, 10);
		// Index 123 lands in arrays[1] and 987 in arrays[9], so each part covers 100 indexes and
		// the length 1000 is ten such parts.
		assertEquals(1000, array.length());
		array.set(123, "a");
		array.set(987, "b");
		assertEquals("a", array.get(123));
		assertEquals("b", array.get(987));
		assertNull(array.get(124));

		// Clearing the only element of part 1 unlinks that part, while part 9 still holds "b" and
		// stays.
		array.set(123, null);
		assertNull(array.arrays[1]);
		assertNotNull(array.arrays[9]);
	}

	@Test
	void dynamicArrayGrowsAtLeastTwofoldAndKeepsItsContent() {
		DynamicArray<String> array = new DynamicArray<>(10);
		array.set(1, "a");
		// Index 12 is past length 10 and doubles it to 20; index 45 is past 40, the next doubling,
		// so the length becomes exactly 46.
		array.set(12, "b");
		assertEquals(20, array.length());
		array.set(45, "c");
		assertEquals(46, array.length());

		assertEquals("a", array.get(1));
		assertEquals("b", array.get(12));
		// Reading beyond the length gives null instead of throwing.
		assertNull(array.get(100));
	}

	@Test
	void softRefArraySurvivesSerialisation() throws Exception {
		SoftRefArray<String> array = new SoftRefArray<>(3);
		array.set(0, "a");
		array.set(2, "c");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(array);
		}
		@SuppressWarnings("unchecked")
		SoftRefArray<String> back = (SoftRefArray<String>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(3, back.length());
		assertEquals("a", back.get(0));
		// The unset middle slot still reads as null after the round trip.
		assertNull(back.get(1));
		assertEquals("c", back.get(2));
	}
}
