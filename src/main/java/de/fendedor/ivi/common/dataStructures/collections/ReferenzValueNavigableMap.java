/*
 * Adds NavigableMap lookups to the reference-valued map by backing it with a sorted map, a TreeMap
 * unless one is passed in. Each query first drains the reference queue, so mappings whose values
 * the collector cleared and enqueued are gone before the sorted lookup runs. Entry lookups go
 * through entry(): it drops a key whose value is found cleared and puts a live value into the hard
 * cache. Key-only lookups and the poll methods skip that step.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.TreeMap;

public class ReferenzValueNavigableMap<K, V> extends ReferenzValueMap<K, V> implements NavigableMap<K, V> {
	public static <K, V> NavigableMap<K, V> createWeakValueNavigableMap(int hardSize) {
		return new ReferenzValueNavigableMap<K, V>(new WeakReferenceMapEntrFactory<K, V>(), hardSize);
	}

	public static <K, V> NavigableMap<K, V> createSoftValueNavigableMap(int hardSize) {
		return new ReferenzValueNavigableMap<K, V>(new SoftReferenceMapEntrFactory<K, V>(), hardSize);
	}

	/**
	 * Every constructor routes through this one, so the base class always holds a NavigableMap and
	 * the cast in getMap cannot fail.
	 */
	protected ReferenzValueNavigableMap(ReferenceMapEntrFactory<K, V> factory, int hardSize, NavigableMap<K, ReferenceMapEntry<K, V>> mapImplentation) {
		super(factory, hardSize, mapImplentation);
	}

	protected ReferenzValueNavigableMap(ReferenceMapEntrFactory<K, V> factory, int hardSize) {
		// TreeMap sorts by natural order here, so keys must be Comparable and non-null.
		this(factory, hardSize, new TreeMap<K, ReferenceMapEntry<K, V>>());
	}

	protected ReferenzValueNavigableMap(ReferenceMapEntrFactory<K, V> factory) {
		this(factory, 0);
	}

	@Override
	protected NavigableMap<K, ReferenceMapEntry<K, V>> getMap() {
		return (NavigableMap<K, ReferenceMapEntry<K, V>>) super.getMap();
	}

	@Override
	public Comparator<? super K> comparator() {
		// This is null for the default TreeMap, which means natural ordering.
		return getMap().comparator();
	}

	@Override
	public K firstKey() {
		// The key methods never read the value, so a value that is cleared but not yet enqueued
		// still leaves its key visible.
		processQueue();
		return getMap().firstKey();
	}

	@Override
	public K lastKey() {
		processQueue();
		return getMap().lastKey();
	}

	@Override
	public Entry<K, V> lowerEntry(K key) {
		processQueue();
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().lowerEntry(key);
		// The reference entry itself is returned, and its getValue reads the reference again, so
		// it yields null once the value is cleared. Example: floorEntry(5) over keys 3 and 7 finds
		// key 3 and caches its live value.
		return entry(ref == null ? null : ref.getKey(), ref);
	}

	@Override
	public K lowerKey(K key) {
		processQueue();
		// The value is not read, so nothing is added to the hard cache.
		return getMap().lowerKey(key);
	}

	@Override
	public Entry<K, V> floorEntry(K key) {
		processQueue();
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().floorEntry(key);
		return entry(ref == null ? null : ref.getKey(), ref);
	}

	@Override
	public K floorKey(K key) {
		processQueue();
		return getMap().floorKey(key);
	}

	@Override
	public Entry<K, V> ceilingEntry(K key) {
		processQueue();
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().ceilingEntry(key);
		return entry(ref == null ? null : ref.getKey(), ref);
	}

	@Override
	public K ceilingKey(K key) {
		processQueue();
		return getMap().ceilingKey(key);
	}

	@Override
	public Entry<K, V> higherEntry(K key) {
		processQueue();
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().higherEntry(key);
		return entry(ref == null ? null : ref.getKey(), ref);
	}

	@Override
	public K higherKey(K key) {
		processQueue();
		return getMap().higherKey(key);
	}

	@Override
	public Entry<K, V> firstEntry() {
		processQueue();
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().firstEntry();
		return entry(ref == null ? null : ref.getKey(), ref);
	}

	@Override
	public Entry<K, V> lastEntry() {
		processQueue();
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().lastEntry();
		return entry(ref == null ? null : ref.getKey(), ref);
	}

	@Override
	public Entry<K, V> pollFirstEntry() {
		processQueue();
		// The mapping is removed without passing through entry(), so its value is not placed in
		// the hard cache and may already be null.
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().pollFirstEntry();
		if (ref == null) {
			return null;
		}
		return ref.getValue();
	}

	@Override
	public Entry<K, V> pollLastEntry() {
		processQueue();
		Entry<K, ReferenceMapEntry<K, V>> ref = getMap().pollLastEntry();
		if (ref == null) {
			return null;
		}
		return ref.getValue();
	}

	/**
	 * This view and those below drain the queue, then throw UnsupportedOperationException.
	 */
	@Override
	public NavigableMap<K, V> descendingMap() {
		processQueue();
		throw new UnsupportedOperationException();
		
	}

	@Override
	public NavigableSet<K> navigableKeySet() {
		processQueue();
		throw new UnsupportedOperationException();
	}

	@Override
	public NavigableSet<K> descendingKeySet() {
		processQueue();
		throw new UnsupportedOperationException();
	}

	@Override
	public NavigableMap<K, V> subMap(K fromKey, boolean fromInclusive, K toKey, boolean toInclusive) {
		processQueue();
		throw new UnsupportedOperationException();
	}

	@Override
	public NavigableMap<K, V> headMap(K toKey, boolean inclusive) {
		processQueue();
		throw new UnsupportedOperationException();
	}

	@Override
	public NavigableMap<K, V> tailMap(K fromKey, boolean inclusive) {
		processQueue();
		throw new UnsupportedOperationException();
	}

	@Override
	public SortedMap<K, V> subMap(K fromKey, K toKey) {
		processQueue();
		throw new UnsupportedOperationException();
	}

	@Override
	public SortedMap<K, V> headMap(K toKey) {
		processQueue();
		throw new UnsupportedOperationException();
	}

	@Override
	public SortedMap<K, V> tailMap(K fromKey) {
		processQueue();
		throw new UnsupportedOperationException();
	}
}
