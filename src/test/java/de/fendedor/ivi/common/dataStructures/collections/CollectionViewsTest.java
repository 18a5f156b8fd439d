/*
 * Tests collection views that stay live over their sources. These are composite collections and
 * lists spread over several lists, sorted iterators merged from several sources and then filtered,
 * and filtered list and map views. It also covers the sorted list with its size limit, the
 * single-element set and the composite visitor, which stops early.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.filter.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CollectionViewsTest {

	private static final Filter<Integer> EVEN = i -> i % 2 == 0;

	@Test
	void compositeCollectionIsALiveViewOfItsParts() {
		List<Integer> first = new ArrayList<>(Arrays.asList(1, 2));
		List<Integer> second = new ArrayList<>(Arrays.asList(3));
		// The empty middle part must be skipped by size and iteration.
		CompositeCollection<Integer> all = new CompositeCollection<>(first, new ArrayList<Integer>(), second);
		all.add(0);
		// Growing a part after construction shows through the view at once.
		second.add(4);

		assertEquals(Arrays.asList(0, 1, 2, 3, 4), new ArrayList<>(all));
		Iterator<Integer> iter = all.iterator();
		while (iter.next() != 2) {
			// up to the last element of the first list
		}
		// 2 ends the first part, yet hasNext is true because the iterator continues into the later
		// parts; remove then deletes 2 from first and the size drops from 5 to 4.
		assertTrue(iter.hasNext());
		iter.remove();
		assertEquals(Arrays.asList(1), first);
		assertEquals(4, all.size());
	}

	@Test
	void compositeListIndexesAcrossItsPartsAndFailsFast() {
		List<String> first = new ArrayList<>(Arrays.asList("a", "b"));
		List<String> second = new ArrayList<>(Arrays.asList("c"));
		CompositeList<String> list = new CompositeList<>();
		list.addLists(first, second);
		// Index 2 is the end of first, and the insert goes to the start of second, which becomes x
		// followed by c.
		list.add(2, "x");
		// Index 3 is the second element of second, so c is replaced by C.
		list.set(3, "C");

		assertEquals(Arrays.asList("x", "C"), second);
		assertEquals(3, list.indexOf("C"));
		assertEquals("b", list.get(1));
		// The list now holds a, b, x and C, so index 4 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> list.get(4));
		Iterator<String> iter = list.iterator();
		iter.next();
		// A structural change after the iterator was created makes its next call throw.
		list.add("d");
		assertThrows(ConcurrentModificationException.class, iter::next);
	}

	@Test
	void compositeSortedIteratorMergesSortedSourcesAndFilteringKeepsTheSortValues() {
		List<SortedIterator<Integer, Integer>> sources = new ArrayList<>();
		sources.add(new SortedList<>(Arrays.asList(1, 4, 7)).sortedIterator());
		// An empty source among the merged ones must not end the merge.
		sources.add(EmptySortedIterator.getEmptySortedIterator());
		// The sorted list orders its input, so this source yields 2, 2, 6, 8.
		sources.add(new SortedList<>(Arrays.asList(8, 2, 2, 6)).sortedIterator());
		SortedIterator<Integer, Integer> even = FilteredCollections.filteredSortedIterator(new CompositeSortedIterator<>(sources), EVEN);

		List<Integer> seen = new ArrayList<>();
		while (even.hasNext()) {
			int value = even.next();
			// Filtering passes through the sort value of each kept element, which here equals the
			// element itself.
			assertEquals(value, even.lastSortingValue());
			seen.add(value);
		}
		// Both 2s are kept, and the odd values 1 and 7 are dropped.
		assertEquals(Arrays.asList(2, 2, 4, 6, 8), seen);
	}

	@Test
	void filteredViewsFollowTheDelegate() {
		List<Integer> numbers = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
		List<Integer> even = FilteredCollections.filteredList(numbers, EVEN);
		numbers.add(6);

		assertEquals(Arrays.asList(2, 4, 6), even);
		assertEquals(4, even.get(1));
		// Index 3 counts within the filtered view of three elements, not within the five-element
		// delegate.
		assertThrows(IndexOutOfBoundsException.class, () -> even.get(3));

		Map<String, Integer> map = new LinkedHashMap<>();
		map.put("one", 1);
		map.put("two", 2);
		// The map filter receives entries, so this one tests the value.
		Map<String, Integer> evenValues = FilteredCollections.filteredMap(map, e -> EVEN.isOk(e.getValue()));
		assertEquals(Collections.singletonMap("two", 2), evenValues);
		assertFalse(evenValues.containsKey("one"));
	}

	@Test
	void sortedListKeepsOrderAndTrimsToItsMaximumSize() {
		SortedList<Integer> list = new SortedList<>(Arrays.asList(5, 1, 3));
		list.add(3);
		list.addAll(Arrays.asList(6, 0, 4));
		assertEquals(Arrays.asList(0, 1, 3, 3, 4, 5, 6), list.asList());

		list.setMaxSize(4);
		assertEquals(Arrays.asList(0, 1, 3, 3), list.asList());
		// A negative maximum keeps elements from the end: -2 leaves the largest two of 0, 1, 3, 3,
		// that is 3 and 3.
		list.setMaxSize(-2);
		assertEquals(Arrays.asList(3, 3), list.asList());
		assertEquals(3, list.poll());

		Date a = new Date(1);
		SortedList<Date> dates = new SortedList<>(Arrays.asList(a, new Date(2), new Date(3)));
		a.setTime(10);
		// Changing a's time changes its sort key without the list noticing; objectChanged re-sorts
		// it from the front to the end.
		dates.objectChanged(a);
		assertEquals(Arrays.asList(new Date(2), new Date(3), a), dates.asList());
	}

	@Test
	void singleSetHoldsOneElementAndCompositeVisitorStopsAtTheFirstRefusal() {
		SingleSet<String> set = new SingleSet<>("a");
		// Adding the element already held returns false; a different one throws, since the set
		// holds at most one element.
		assertFalse(set.add("a"));
		assertThrows(IllegalStateException.class, () -> set.add("b"));
		Iterator<String> iter = set.iterator();
		// remove before next throws NoSuchElementException here.
		assertThrows(NoSuchElementException.class, iter::remove);
		iter.next();
		iter.remove();
		assertEquals(0, set.size());

		List<Integer> visited = new ArrayList<>();
		// The second visitor returns false, so visit returns false right after the first has run
		// and the third is never called.
		CompositeVisitor<Integer> visitor = new CompositeVisitor<>(v -> visited.add(1), v -> false, v -> visited.add(3));
		assertFalse(visitor.visit(0));
		assertEquals(Arrays.asList(1), visited);
	}
}
