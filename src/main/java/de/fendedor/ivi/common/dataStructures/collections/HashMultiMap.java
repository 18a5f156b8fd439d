package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * HashMultiMap kann für jeden Key mehrere Values speichern
 * 
 * Die Values werden in einer {@link Collection} Typs <code>C</code>
 * @param K Key
 * @param V Values
 * @param C Collection implementation die verwendet wird (z.B. Set)
 */
public abstract class HashMultiMap<K,V, C extends Collection<V> > extends HashMap<K,C> implements MultiMap<K,V, C> {
	/** Version */
	private static final long serialVersionUID = 1L;

	/** Erzeugt Multi Map mit Standard größe */
	public HashMultiMap() {
		super();
	}

	/**
	 * Erzeugte MultiMap <code>Map</code>
	 * @param initialCapacity
	 * @param loadFactor INFO für Erklärung lesen sie die Java Hilfe von {@link HashMap}
	 */
	public HashMultiMap(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Erzeugte MultiMap <code>Map</code>
	 * @param initialCapacity
	 */
	public HashMultiMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Erzeugt eine MultiMap basierend auf einer <code>Map</code> die schon Werte enthält
	 * @param m Map die im übernommen werden soll
	 */
	public HashMultiMap(Map<? extends K, ? extends C> m) {
		super(m);
	}
	
	/**
	 * Erzeugt eine MultiMap/Set basierend auf Werten
	 * @param keys Liste von Schlüsseln
	 */
	public HashMultiMap(Collection<K> keys) {
		// Keys start out mapped to null, not to an empty collection. The map is sized to the
		// number of keys.
		super(keys.size());
		for (K k : keys)
			put(k, null);
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.MultiMap#putValue(java.lang.Object, java.lang.Object)
	 */
	public int putValue(K key, V value) {
		// null covers both an absent key and a key added without values. Both cases get a new
		// collection.
		C l = get(key);
		if (l == null) {
			l = createCollection();
			put(key, l);
		}
		l.add(value);
		// Returns the size after adding. In a Set, a value already present is not added again, so
		// the size stays the same.
		return l.size();
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.MultiMap#putValues(java.lang.Object, java.util.Collection)
	 */
	public int putValues(K key, Collection<? extends V> value) {
		C l = get(key);
		if (l == null) {
			l = createCollection();
			put(key, l);
		}
		// A null collection still creates the key with an empty collection.
		if (value != null)
			l.addAll(value);
		return l.size();
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.MultiMap#putAllValues(de.fendedor.ivi.common.dataStructures.collections.MultiMap)
	 */
	public void putAllValues(MultiMap<K, V, ? extends Collection<V>> m) {
		for (Map.Entry<K, ? extends Collection<V>> e : m.entrySet()) {
			putValues(e.getKey(), e.getValue());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.MultiMap#putAllValues(java.util.Map)
	 */
	public void putAllValues(Map<K, ? extends V> m) {
		for (Map.Entry<K, ? extends V> e : m.entrySet()) {
			putValue(e.getKey(), e.getValue());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.MultiMap#removeValue(java.lang.Object)
	 */
	public boolean removeValue(V value) {
		// Removes one occurrence from the first collection found, in HashMap order. The key stays
		// even if its collection becomes empty.
		for (C c : values()) {
			if (c != null)
				if (c.remove(value))
					return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.MultiMap#removeValue(java.lang.Object, java.lang.Object)
	 */
	public boolean removeValue(K key, V value) {
		C c = get(key);
		if (c == null)
			return false;
		return c.remove(value);
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.MultiMap#valuesValues()
	 */
	public Collection<V> valuesValues() {
		return new CompositeCollection<V>(values());
	}

	public void addKey(K key) {
		// Maps the key to null, so an existing key loses its values.
		put(key, null);
	}

	/**
	 * Returns the first matching key in HashMap order, or null if none matches.
	 */
	public K getKeyOfValue(V value) {
		for(Map.Entry<K, C> e: entrySet()){
			// Schlüssel ohne Werte (addKey) haben keine Collection
			if(e.getValue() != null && e.getValue().contains(value)) {
				return e.getKey();
			}
		}
		return null;
	}

}
