/*
 * Checks CollectionsTools: permuteArray, which steps an int array in place to its next order, and
 * helpers that remove nulls, filter lists, test lists for shared elements, compare by reference
 * and build maps from key-value arguments.
 */
package de.fendedor.ivi.common.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CollectionsToolsTest {

	@Test
	void permuteArrayStepsThroughAllOrdersLexicographically() {
		int[] a = { 1, 2, 2 };
		List<String> seen = new ArrayList<>();
		// The do-while records the starting order before the first step. With the duplicate 2s
		// there are only 3 distinct orders, not 6. After the last one permuteArray returns false
		// and leaves the array in that order.
		do {
			seen.add(Arrays.toString(a));
		} while (CollectionsTools.permuteArray(a));

		assertEquals(Arrays.asList("[1, 2, 2]", "[2, 1, 2]", "[2, 2, 1]"), seen);
		assertArrayEquals(new int[] { 2, 2, 1 }, a);
	}

	@Test
	void collectionHelpersFilterCompareAndPair() {
		List<Integer> numbers = new ArrayList<>(Arrays.asList(1, null, 2, 3, null, 4));
		assertEquals(2, CollectionsTools.removeNullValues(numbers));
		// After removing the two nulls the list is [1, 2, 3, 4]; keeping the even numbers removes
		// 1 and 3, and the returned 2 is that count.
		assertEquals(2, CollectionsTools.filterCollection(i -> i % 2 == 0, numbers));
		assertEquals(Arrays.asList(2, 4), numbers);

		// 3 is in both the first and the third list, so it is returned; null means no element is
		// shared.
		assertEquals(Integer.valueOf(3), CollectionsTools.areDisjunct(Arrays.asList(Arrays.asList(1, 3), Arrays.asList(2), Arrays.asList(3))));
		assertNull(CollectionsTools.areDisjunct(Arrays.asList(Arrays.asList(1), Arrays.asList(2))));
		// new String("a") equals "a" but is another object, so a reference check finds nothing.
		assertFalse(CollectionsTools.containsReference(Arrays.asList(new String("a")), "a"));

		assertEquals("b", CollectionsTools.createMap("a", "b", "c", "d").get("a"));
		// With three arguments the last key has no value, so the call throws.
		assertThrows(IllegalArgumentException.class, () -> CollectionsTools.createMap("a", "b", "c"));
	}
}
