package de.fendedor.ivi.common.dataStructures.collections;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This Map implements a Map containing weak and strong referenz values. It
 * should help to enable the usage of weak references in Maps. For more details
 * read the documentation of java.util.WeakHashMap. The usage of this Map
 * depends on the user. If a value is hold as an weak referene, it
 * could disapear silently (when the Grabage Collector deletes it). If the value
 * is stored with strong reference, it blocks the Garbage Collection.
 */
public class WeakRefAndStrongRefMap<K, V> extends AbstractMap<K, V> {

	/**
	 * WeakHashMap holds its keys weakly, so a weak entry vanishes once its key is unreachable
	 * elsewhere. Each key lives in at most one of the two maps, because both put paths remove it
	 * from the other map first.
	 */
	private final WeakHashMap<K, V> weakRefMap = new WeakHashMap<>();
	private final HashMap<K, V> strongRefMap = new HashMap<>();

	private final InternalEntySet internalEntySet = new InternalEntySet();
	private final InternalKeySet internalKeySet = new InternalKeySet();
	private final InternalValueCollection internalValueCollection = new InternalValueCollection();

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return internalEntySet;
	}

	@Override
	public Set<K> keySet() {
		return internalKeySet;
	}

	@Override
	public Collection<V> values() {
		return internalValueCollection;
	}

	@Override
	public int size() {
		// A plain sum is correct because no key is in both maps. Weak entries may drop at any
		// time, so the result can shrink between calls.
		return weakRefMap.size() + strongRefMap.size();
	}

	/**
	 * This method always uses a strong references
	 */
	@Override
	public V put(K k, V v) {
		return putViaStrongRef(k, v);
	}

	/**
	 * This method choose to use a weak or strong refernce, by the tag
	 * strongRef
	 */
	public V put(K k, boolean strongRef, V v) {
		if (strongRef)
			return putViaStrongRef(k, v);
		else
			return putViaWeakRef(k, v);
	}

	/**
	 * This listener is removed, if it was already registered as a weak
	 * reference and then the same valued is pushed in again.
	 */
	public V putViaStrongRef(K k, V v) {
		V old = weakRefMap.remove(k);
		V old2 = strongRefMap.put(k,v);
		// Since a key is in at most one map, at most one of old and old2 is non-null.
		return (old != null) ? old : old2;
	}

	/**
	 * This listener is removed, if it was already registered as a strong
	 * reference and then the same valued is pushed in again.
	 */
	public V putViaWeakRef(K k, V v) {
		V old = strongRefMap.remove(k);
		V old2 = weakRefMap.put(k,v);
		return (old != null) ? old : old2;
	}

	@Override
	public void clear() {
		weakRefMap.clear();
		strongRefMap.clear();
	}

	@Override
	public boolean isEmpty() {
		if (weakRefMap.isEmpty() && strongRefMap.isEmpty())
			return true;
		return false;
	}

	@Override
	public V remove(Object o) {
		V old = weakRefMap.remove(o);
		V old2 = strongRefMap.remove(o);
		// Both maps are tried, so the key is gone whichever way it was held.
		return (old != null) ? old : old2;
	}

	/**
	 * Returns -1 if the key is held weakly, 1 if it is held strongly and 0 if
	 * it is not contained.
	 */
	public int containsKeyWeakOrStrong(K key)
	{
		if (weakRefMap.containsKey(key))
			return -1;
		if (strongRefMap.containsKey(key))
			return 1;
		return 0;
	}
	
	@Override
	public boolean containsKey(Object o) {
		if (weakRefMap.containsKey(o) || strongRefMap.containsKey(o))
			return true;
		return false;
	}

	@Override
	public boolean containsValue(Object o) {
		if (weakRefMap.containsValue(o) || strongRefMap.containsValue(o))
			return true;
		return false;
	}

	private class InternalEntySet extends AbstractSet<Map.Entry<K, V>> {

		@Override
		public Iterator<java.util.Map.Entry<K, V>> iterator() {
			return new CompositeIterator<>(weakRefMap.entrySet().iterator(), strongRefMap.entrySet().iterator());
		}

		@Override
		public boolean contains(Object o) {
			if (o instanceof Map.Entry<?, ?>) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				
				// containsKey is checked before get so that a key mapped to null matches an entry
				// with a null value, while an absent key does not.
				if (weakRefMap.containsKey(e.getKey())){
					return Objects.equals(e.getValue(),
							weakRefMap.get(e.getKey()));
				}

				if (strongRefMap.containsKey(e.getKey())){
					return Objects.equals(e.getValue(),
							strongRefMap.get(e.getKey()));
				}
			} else {
				return false;
			}
			return false;
		}

		@Override
		public int size() {
			return WeakRefAndStrongRefMap.this.size();
		}

		@Override
		public void clear() {
			WeakRefAndStrongRefMap.this.clear();
		}

		@Override
		public boolean remove(Object o) {
			// The entry is removed only when both key and value match; removal then goes by key.
			if (!(o instanceof Map.Entry<?, ?>) || !contains(o))
				return false;
			WeakRefAndStrongRefMap.this.remove(((Map.Entry<?, ?>) o).getKey());
			return true;
		}

		@Override
		public boolean isEmpty() {
			return WeakRefAndStrongRefMap.this.isEmpty();
		}

	}

	private class InternalKeySet extends AbstractSet<K> {

		@Override
		public Iterator<K> iterator() {
			return new CompositeIterator<>(weakRefMap.keySet().iterator(), strongRefMap.keySet().iterator());
		}

		@Override
		public boolean contains(Object o) {
			return WeakRefAndStrongRefMap.this.containsKey(o);
		}

		@Override
		public int size() {
			return WeakRefAndStrongRefMap.this.size();
		}

		@Override
		public void clear() {
			WeakRefAndStrongRefMap.this.clear();
		}

		@Override
		public boolean remove(Object o) {
			if (WeakRefAndStrongRefMap.this.remove(o) != null)
				return true;
			else return false;
		}

		@Override
		public boolean isEmpty() {
			return WeakRefAndStrongRefMap.this.isEmpty();
		}
	}

	private class InternalValueCollection extends AbstractCollection<V> {

		@Override
		public Iterator<V> iterator() {
			return new CompositeIterator<>(weakRefMap.values().iterator(), strongRefMap.values().iterator());
		}

		@Override
		public boolean contains(Object o) {
			return WeakRefAndStrongRefMap.this.containsValue(o);
		}

		@Override
		public int size() {
			return WeakRefAndStrongRefMap.this.size();
		}

		@Override
		public void clear() {
			WeakRefAndStrongRefMap.this.clear();
		}

		@Override
		public boolean remove(Object o) {
			// Only the first matching value is removed, with the weak map tried first.
			return weakRefMap.values().remove(o) || strongRefMap.values().remove(o);
		}

		@Override
		public boolean isEmpty() {
			return WeakRefAndStrongRefMap.this.isEmpty();
		}
	}

}
