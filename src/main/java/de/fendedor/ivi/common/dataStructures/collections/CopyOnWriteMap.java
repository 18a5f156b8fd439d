package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map, bei der jeder Schreibzugriff die interne Tabelle kopiert und die Kopie danach einsetzt
 * 
 * Diese Map ist sortiert oder unsortiert. Schreibzugriffe sind synchronisiert, Lesezugriffe
 * arbeiten ohne Sperre auf der jeweils aktuellen Tabelle.
 * Methoden die die Values Liefern werden als unveräderbare Liste zurückgegeben
 */
public class CopyOnWriteMap<K,V> implements Map<K,V> , Cloneable, ProGuardSerializable {
	/** Version */
	private static final long serialVersionUID = 1L;
	/** Tabelle */
	private volatile Map<K,V> internalMap;
	/** Wenn <code>true</code>  werden {@link LinkedHashMap} sonst {@link HashMap} verwendet */
	private final boolean linkedHashMap;
	/** Buffer für Read-Only Values Funktion */
	private transient Collection<V> valuesRO;
	/** Buffer für Read-Only entrySet Funktion */
	private transient Set<Map.Entry<K,V>> entrySetRO;
	/** Buffer für Read-Only keySet Funktion */
	private transient Set<K> keySetRO;

	/**
	 * Festlegen welchen Map Typ verwendet werden soll
	 * @param linkedHashMap Wenn <code>true</code> wird {@link LinkedHashMap} sonst {@link HashMap} verwendet
	 */
	public CopyOnWriteMap(boolean linkedHashMap) {
		// Must be assigned before createMap, which reads it to choose the map type.
		this.linkedHashMap = linkedHashMap;
		internalMap = createMap();
	}

	/** Standard Konstruktor erzeugt ungeordnete Liste */
	public CopyOnWriteMap() {
		this.linkedHashMap = false;
		internalMap = createMap();
	}

	/** Standard Konstruktor erzeugt ungeordnete Liste
	 * @param initialCapacity Größe beim Erzeugen
	 */
	public CopyOnWriteMap(int initialCapacity) {
		this.linkedHashMap = false;
		internalMap = createMap(initialCapacity);
	}

	/** Standard Konstruktor erzeugt ungeordnete Liste
	 * @param data Daten mit denen die Liste initialisiert werden soll
	 */
	public CopyOnWriteMap(Map<K,V> data) {
		this.linkedHashMap = false;
		// The given map is copied, so later changes to it do not show here.
		internalMap = createMap(data);
	}

	/**
	 * Erzeugt als Internen Map typ einer mit einer intitalen Größe
	 * @return Neue Tabelle
	 */
	private Map<K,V> createMap(int initialCapacity) {
		if(linkedHashMap) {
			return new LinkedHashMap<K, V>(initialCapacity);
		} else {
			return new HashMap<K, V>(initialCapacity);
		}
	}

	/**
	 * Erzeugt als Internen Map typ einer mit eingehängten anderen Map Typ
	 * @return Neue Tabelle
	 */
	private Map<K,V> createMap(Map<K,V> internalMap) {
		if(linkedHashMap) {
			return new LinkedHashMap<K, V>(internalMap);
		} else {
			return new HashMap<K, V>(internalMap);
		}
	}

	/**
	 * Erzeugt als Internen Map typ einer in dem man hinzufügen kann
	 * @return Neue Tabelle
	 */
	private Map<K,V> createMap() {
		if(linkedHashMap) {
			return new LinkedHashMap<K, V>();
		} else {
			return new HashMap<K, V>();
		}
	}

	/** Löscht den Buffer bei veränderung der internen Tabelle*/
	private void clearCache() {
		valuesRO = null;
		entrySetRO = null;
		keySetRO = null;
	}
	/*
	(non-Javadoc)
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V put(K key, V value) {
		synchronized (this) {
			// Copy, change the copy, then publish it. Readers see either the old table or the new
			// one, never one that is half changed.
			Map<K, V> newMap = createMap(internalMap);
			V val = newMap.put(key, value);
			// A volatile write, and it must come after the change, so that unlocked readers get
			// the finished table.
			internalMap = newMap;
			// The cached views wrap the old table. Clearing them makes the next call wrap the new
			// one.
			clearCache();
			return val;
		}
	}

	/*
	(non-Javadoc)
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	@Override
	public V remove(Object key) {
		synchronized (this) {
			Map<K,V> newMap = createMap(internalMap);
			V val = newMap.remove(key);
			internalMap = newMap;
			clearCache();
			return val;
		}
	}
	/*
	(non-Javadoc)
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	@Override
	public void putAll(Map<? extends K,? extends V> newData) {
		synchronized (this) {
			Map<K,V> newMap = createMap(internalMap);
			newMap.putAll(newData);
			internalMap = newMap;
			clearCache();
		}
	}
	/*
	(non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	@Override
	public void clear() {
		synchronized (this) {
			// Nothing needs copying, because a fresh empty table replaces the old one.
			internalMap = createMap();
			clearCache();
		}
	}
	/*
	 * Die folgenden Funktionen müssen für das Interface implementiert werden 
	(non-Javadoc)
	 * @see java.util.Map#size()
	 * 
	 */
	@Override
	public int size() {
		// Reads take no lock. Each call works on whichever table is current at that moment.
		return internalMap.size();
	}
	@Override
	public boolean isEmpty() {
		return internalMap.isEmpty();
	}
	@Override
	public boolean containsKey(Object key) {
		return internalMap.containsKey(key);
	}
	@Override
	public boolean containsValue(Object value) {
		return internalMap.containsValue(value);
	}
	@Override
	public V get(Object key) {
		return internalMap.get(key);
	}
	@Override
	public Set<K> keySet() {
		// A view handed out earlier stays bound to the table it was created on and does not see
		// later writes.
		synchronized (this) {
			if(keySetRO == null)
				keySetRO = Collections.unmodifiableSet(internalMap.keySet());
			return keySetRO;
		}
	}
	@Override
	public Collection<V> values() {
		synchronized (this) {
			if(valuesRO == null)
				valuesRO = Collections.unmodifiableCollection(internalMap.values());
			return valuesRO;
		}
	}
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		synchronized (this) {
			if(entrySetRO == null)
				entrySetRO = Collections.unmodifiableSet(internalMap.entrySet());
			return entrySetRO;
		}
	}
	
	/**
	 * Erzeugt eine Kopie (geht schnell da interne Tabelle nicht verändert werden kann)
	 */
	@Override
	public Object clone() {
		try {
			// Shallow copy: both instances share the current table. Writes replace the table
			// instead of changing it, so a write on one instance does not reach the other. Each
			// instance locks on itself.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen here, because the class implements Cloneable.
			throw new InternalError();
		}
	}

	@Override
	public String toString() {
		return internalMap.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o == this || internalMap.equals(o);
	}

	@Override
	public int hashCode() {
		return internalMap.hashCode();
	}
	
}
