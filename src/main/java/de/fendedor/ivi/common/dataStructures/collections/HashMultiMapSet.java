package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map die mehrere Werte zu einem Schlüssel speichern kann
 * 
 * Diese Klasse speichert die Values in Sets
 * @param K Schlüssel
 * @param V Werte
 */
public class HashMultiMapSet< K, V > extends HashMultiMap< K, V, Set< V > > implements MultiMapSet< K, V > {
	/** Version */
	private static final long serialVersionUID = 1L;

	/** Erzeugt Multi Map mit Standard größe*/
	public HashMultiMapSet() {
		super();
	}
	/**
	 * Erzeugte MultiMap basierend auf einer Liste von Schlüsseln
	 */
	public HashMultiMapSet(Collection<K> keys) {
		super(keys);
	}

	/**
	 * Erzeugte MultiMap bassierend auf <code>Map</code>
	 * @param initialCapacity Initiale größe der Map
	 * @param loadFactor beschreibt wie gefüllt bei einer Map werden soll (im Bezug auf nutzbaren Speicher <code>initialCapacity</code>)
	 * bei Überschreiten dieses Wertes wird der Speicher vergrößert
	 */
	public HashMultiMapSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Erzeugte MultiMap bassierend auf <code>Map</code>
	 * @param initialCapacity Initiale größe der Map
	 */
	public HashMultiMapSet(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Erzeugt eine MultiMap basierend auf einer <code>Map</code> die schon Werte enthält
	 * @param m Map die im übernommen werden soll
	 */
	public HashMultiMapSet(Map<? extends K, ? extends Set<V>> m) {
		// The sets are taken over as they are and are shared with m.
		super(m);
	}
	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.HashMultiMap#createCollection()
	 */
	@Override
	public Set<V> createCollection() {
		// One HashSet per key has no order and ignores repeated values.
		return new HashSet<V>();
	}
}
