package de.fendedor.ivi.common.dataStructures.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Diese {@link Map} speichert die Values als Referenzen, {@link WeakReference} oder {@link SoftReference}.<br>
 * Wird eine interne Referenz vom GC freigegeben, so wird der {@link Map.Entry} entfernt.
 *
 * @see SoftValueMap
 * @param <K> Typ des Key
 * @param <V> Typ der Values und des Caches
 */
public class ReferenzValueMap<K, V> extends AbstractMap<K, V> {
	/**
	 * Creates the reference that serves both as the held value and as the map entry. It must be
	 * registered with the given queue, or processQueue cannot drop the key once the value is
	 * collected.
	 */
	protected interface ReferenceMapEntrFactory<K, V> {
		ReferenceMapEntry<K, V> createReferenceMapEntry(K key, V value, ReferenceQueue<V> queue);
	}

	/**
	 * A reference object that is its own Map.Entry. getKey gives the stored key, while get and
	 * getValue give the referent, or null after collection.
	 */
	protected interface ReferenceMapEntry<K, V> extends Map.Entry<K, V> {
		V get();
	}

	/**
	 * Hands out the internal reference entries directly, so getValue can be null once a value is
	 * collected. Iterating neither drains the queue nor fills the hard cache.
	 */
	private final class EntryIterator implements Iterator<Map.Entry<K, V>> {
		Iterator<Map.Entry<K, ReferenceMapEntry<K, V>>> iter;

		private EntryIterator() {
			this.iter = map.entrySet().iterator();
		}

		@Override
		public Map.Entry<K, V> next() {
			Map.Entry<K, ReferenceMapEntry<K, V>> n = iter.next();
			if (n == null) {
				return null;
			}
			return n.getValue();
		}

		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public void remove() {
			iter.remove();
		}
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link WeakReference} Values.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createWeakValueMap(int hardSize) {
		return new ReferenzValueMap<K, V>(new WeakReferenceMapEntrFactory<K, V>(), hardSize);
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link SoftReference} Values.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createSoftValueMap(int hardSize) {
		return new ReferenzValueMap<K, V>(new SoftReferenceMapEntrFactory<K, V>(), hardSize);
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link WeakReference} Values mit einer {@link CopyOnWriteMap} als interner Map.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createWeakValueCowMap(int hardSize) {
		return new ReferenzValueMap<K, V>(new WeakReferenceMapEntrFactory<K, V>(), hardSize, new CopyOnWriteMap<K, ReferenceMapEntry<K, V>>());
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link WeakReference} Values mit einer {@link ConcurrentHashMap} als interner Map.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createWeakValueConcurentMap(int hardSize) {
		return new ReferenzValueMap<K, V>(new WeakReferenceMapEntrFactory<K, V>(), hardSize, new ConcurrentHashMap<K, ReferenceMapEntry<K, V>>());
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link SoftReference} Values mit einer {@link CopyOnWriteMap} als interner Map.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createSoftValueCowMap(int hardSize) {
		return new ReferenzValueMap<K, V>(new SoftReferenceMapEntrFactory<K, V>(), hardSize, new CopyOnWriteMap<K, ReferenceMapEntry<K, V>>());
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link SoftReference} Values mit einer {@link ConcurrentHashMap} als interner Map.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createSoftValueConcurentMap(int hardSize) {
		return new ReferenzValueMap<K, V>(new SoftReferenceMapEntrFactory<K, V>(), hardSize, new ConcurrentHashMap<K, ReferenceMapEntry<K, V>>());
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link WeakReference} Values mit einer {@link LinkedHashMap} als interner Map.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createWeakValueLinkedHashMap(int hardSize) {
		return new ReferenzValueMap<K, V>(new WeakReferenceMapEntrFactory<K, V>(), hardSize, new LinkedHashMap<K, ReferenceMapEntry<K, V>>());
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link SoftReference} Values mit einem {@link LruCache} als interner Map.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param cacheCapacity Größe des zu benutztenden {@link LruCache}
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createSoftValueLruCache(int hardSize, int cacheCapacity) {
		return new ReferenzValueMap<K, V>(new SoftReferenceMapEntrFactory<K, V>(), hardSize, new LruCache<K, ReferenceMapEntry<K, V>>(cacheCapacity));
	}

	/**
	 * Erstellt eine {@link Map} basierend auf {@link WeakReference} Values mit einem {@link LruCache} als interner Map.
	 *
	 * @param hardSize Anzahl der zu bewahrenden Referencen
	 * @param cacheCapacity Größe des zu benutztenden {@link LruCache}
	 * @param <K> Typ der Key
	 * @param <V> Typ der Value
	 * @return die {@link Map}
	 */
	public static <K, V> Map<K, V> createWeakValueLruCache(int hardSize, int cacheCapacity) {
		return new ReferenzValueMap<K, V>(new WeakReferenceMapEntrFactory<K, V>(), hardSize, new LruCache<K, ReferenceMapEntry<K, V>>(cacheCapacity));
	}

	/**
	 * The reference itself is the entry. It is registered with the map's queue so the key can be
	 * found again after the value is collected. setValue always throws.
	 */
	protected static class WeakValue<K, V> extends WeakReference<V> implements ReferenceMapEntry<K, V> {
		private final K key;

		protected WeakValue(V value, K key, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}

		@Override
		public K getKey() {
			return key;
		}

		@Override
		public V getValue() {
			return get();
		}

		@Override
		public V setValue(V value) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Same as WeakValue, but the referent is held softly.
	 */
	protected static class SoftValue<K, V> extends SoftReference<V> implements ReferenceMapEntry<K, V> {
		private final K key;

		protected SoftValue(V value, K key, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}

		@Override
		public K getKey() {
			return key;
		}

		@Override
		public V getValue() {
			return get();
		}

		@Override
		public V setValue(V value) {
			throw new UnsupportedOperationException();
		}
	}

	protected static class WeakReferenceMapEntrFactory<K, V> implements ReferenceMapEntrFactory<K, V> {
		@Override
		public ReferenceMapEntry<K, V> createReferenceMapEntry(K key, V value, ReferenceQueue<V> queue) {
			return new WeakValue<K, V>(value, key, queue);
		}
	}

	protected static class SoftReferenceMapEntrFactory<K, V> implements ReferenceMapEntrFactory<K, V> {
		@Override
		public ReferenceMapEntry<K, V> createReferenceMapEntry(K key, V value, ReferenceQueue<V> queue) {
			return new SoftValue<K, V>(value, key, queue);
		}
	}

	private final Map<K, ReferenceMapEntry<K, V>> map;
	private final ReferenceMapEntrFactory<K, V> factory;
	/**
	 * Holds strong references to values handed out by reads so they stay reachable. It is null
	 * when hardSize is 0 or less.
	 */
	private final CircularArrayList<V> hardCache;
	/**
	 * Collected WeakValue and SoftValue entries are enqueued here, and processQueue removes their
	 * keys.
	 */
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	/**
	 * 
	 * @param factory Fabrik für den {@link ReferenceMapEntry}
	 */
	protected ReferenzValueMap(ReferenceMapEntrFactory<K, V> factory) {
		this(factory, 0);
	}

	/**
	 * Anlage einer neuen {@link ReferenzValueMap}
	 * 
	 * @param factory Fabrik für den {@link ReferenceMapEntry}
	 * @param hardSize Anzahl der fest zu haltenden Referenzen oder 0.
	 */
	protected ReferenzValueMap(ReferenceMapEntrFactory<K, V> factory, int hardSize) {
		this(factory, hardSize, new HashMap<K, ReferenceMapEntry<K, V>>());
	}

	/**
	 * Anlage einer neuen {@link ReferenzValueMap}
	 * 
	 * @param factory Fabrik für den {@link ReferenceMapEntry}
	 * @param hardSize Anzahl der fest zu haltenden Referenzen oder 0.
	 * @param mapImplentation Referenez einer {@link Map}
	 */
	protected ReferenzValueMap(ReferenceMapEntrFactory<K, V> factory, int hardSize, Map<K, ReferenceMapEntry<K, V>> mapImplentation) {
		this.map = mapImplentation;
		this.factory = factory;
		// A hardSize of 0 or less means no hard cache, so every use below checks for null.
		if (hardSize > 0) {
			this.hardCache = new CircularArrayList<V>(hardSize, true);
		}
		else {
			this.hardCache = null;
		}
	}

	protected Map<K, ReferenceMapEntry<K, V>> getMap() {
		return map;
	}

	/**
	 * Liefert einen neuen {@link java.util.Map.Entry}
	 * 
	 * @param key Key
	 * @param ref {@link java.util.Map.Entry} mit Reference als Value
	 * @return {@link java.util.Map.Entry} oder null
	 */
	protected Map.Entry<K, V> entry(K key, Map.Entry<K, ReferenceMapEntry<K, V>> ref) {
		if (ref == null) {
			return null;
		}
		entryValue(key, ref);
		// Returns the reference entry itself. If its value was already collected, entryValue has
		// removed the key, but the entry is still returned and its getValue gives null.
		return ref.getValue();
	}

	/**
	 * Holt den Wert und legt diesen in die {@link CircularArrayList}
	 * 
	 * @param key Key
	 * @param ref {@link java.util.Map.Entry} mit Reference als Value
	 * @return der Wert oder null
	 */
	protected V entryValue(K key, Map.Entry<K, ReferenceMapEntry<K, V>> ref) {
		if (ref == null) {
			return null;
		}
		return entryValue(key, ref.getValue());
	}

	/**
	 * Holt den Wert und legt diesen in die {@link CircularArrayList}
	 * 
	 * @param key Key
	 * @param ref Reference auf den Wert
	 * @return der Wert oder null
	 */
	protected V entryValue(K key, ReferenceMapEntry<K, V> ref) {
		V result = null;
		if (ref != null) {
			result = ref.get();
			// A cleared reference found on read removes its key at once instead of waiting for the
			// queue.
			if (result == null) {
				// Wert wurde durch GC geloescht
				map.remove(key);
			}
			else {
				// Only reads put values into the hard cache; put does not. A value that is never
				// read can therefore be collected right after it is stored.
				if (hardCache != null) {
					hardCache.add(result);
				}
			}
		} 
		return result;
	}

	@Override
	public boolean containsKey(Object key) {
		processQueue();
		// AbstractMap walks entrySet here, so the check is linear in the map size even when the
		// internal map is hashed.
		return super.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		processQueue();
		return super.containsValue(value);
	}

	@Override
	public V get(Object key) {
		processQueue();
		// The unchecked cast only serves to pass the key on for removal of a collected value.
		return entryValue((K) key, map.get(key));
	}

	protected void processQueue() {
		ReferenceMapEntry<K, V> sv;
		// Each enqueued reference carries its key; the mapping is removed only while it still
		// holds that same reference.
		while ((sv = (ReferenceMapEntry<K, V>) queue.poll()) != null) {
			map.remove(sv.getKey(), sv);
		}
	}

	@Override
	public V put(K key, V value) {
		processQueue();
		// Every put wraps the value in a new reference. The previous value is returned only if it
		// has not been collected yet.
		ReferenceMapEntry<K, V> v = map.put(key, factory.createReferenceMapEntry(key, value, queue));
		if (v == null) {
			return null;
		}
		return v.get();
	}

	@Override
	public V remove(Object key) {
		processQueue();
		ReferenceMapEntry<K, V> v = map.remove(key);
		if (v == null) {
			return null;
		}
		return v.get();
	}

	@Override
	public void clear() {
		// The hard cache is cleared first so its values become collectable, and the queue is
		// drained before the map is emptied.
		if (hardCache != null) {
			hardCache.clear();
		}
		processQueue();
		map.clear();
	}

	@Override
	public int size() {
		processQueue();
		return map.size();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new EntrySet();
	}

	@Override
	public Set<K> keySet() {
		// The internal key set is returned without draining the queue, so it can hold keys whose
		// values were collected. Removing a key from it removes the mapping.
		return map.keySet();
	}

	@Override
	public Collection<V> values() {
		return new ValueCollection();
	}

	private final class ValueIterator implements Iterator<V> {
		Iterator<ReferenceMapEntry<K, V>> iter;

		private ValueIterator() {
			this.iter = map.values().iterator();
		}

		@Override
		public V next() {
			ReferenceMapEntry<K, V> n = iter.next();
			if (n == null) {
				return null;
			}
			// Yields null for a value collected during iteration.
			return n.get();
		}

		@Override
		public boolean hasNext() {
			return iter.hasNext();
		}

		@Override
		public void remove() {
			iter.remove();
		}
	}

	private final class ValueCollection extends AbstractCollection<V> {
		@Override
		public Iterator<V> iterator() {
			return new ValueIterator();
		}

		@Override
		public int size() {
			return ReferenzValueMap.this.size();
		}
	}

	private final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
		@Override
		public Iterator<Map.Entry<K, V>> iterator() {
			return new EntryIterator();
		}

		@Override
		public boolean contains(Object o) {
			if (!(o instanceof Map.Entry)) {
				return false;
			}
			Map.Entry<K, V> e = (Map.Entry<K, V>) o;
			// This goes through get, so a successful check also adds the value to the hard cache
			// and drops a collected entry. A null candidate, whether absent or collected, never
			// matches.
			V candidate = get(e.getKey());
			if (candidate == null)
			{
				return false;
			}
			return candidate.equals(e.getValue());
		}

		@Override
		public boolean remove(Object o) {
			if (!contains(o)) {
				return false;
			}
			Map.Entry<K, V> e = (Map.Entry<K, V>) o;
			// Removes by key only after contains has confirmed the value.
			ReferenzValueMap.this.remove(e.getKey());
			return true;
		}

		@Override
		public int size() {
			return ReferenzValueMap.this.size();
		}

		@Override
		public void clear() {
			ReferenzValueMap.this.clear();
		}
	}
}
