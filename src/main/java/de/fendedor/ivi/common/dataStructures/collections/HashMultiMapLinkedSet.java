package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map die mehrere Werte zu einem Schlüssel speichern kann
 * 
 * Diese Klasse speichert die Values in {@link LinkedHashSet}
 * @param K Schlüssel
 * @param V Werte
 */
public class HashMultiMapLinkedSet< K, V > extends HashMultiMap< K, V, Set< V > > implements MultiMapSet< K, V > {
	/** Version */
	private static final long serialVersionUID = 1L;

	/** Erzeugt Multi Map mit Standard größe*/
	public HashMultiMapLinkedSet() {
		super();
	}
	/**
	 * Erzeugte MultiMap basierend auf einer Liste von Schlüsseln
	 */
	public HashMultiMapLinkedSet(Collection<K> keys) {
		// Keys start without a set. Each set is created on the first value for its key.
		super(keys);
	}

	/**
	 * Erzeugte MultiMap bassierend auf <code>Map</code>
	 * @param initialCapacity Initiale größe der Map
	 * @param loadFactor beschreibt wie gefüllt bei einer Map werden soll (im Bezug auf nutzbaren Speicher <code>initialCapacity</code>)
	 * bei Überschreiten dieses Wertes wird der Speicher vergrößert
	 */
	public HashMultiMapLinkedSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Erzeugte MultiMap bassierend auf <code>Map</code>
	 * @param initialCapacity Initiale größe der Map
	 */
	public HashMultiMapLinkedSet(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Erzeugt eine MultiMap basierend auf einer <code>Map</code> die schon Werte enthält
	 * @param m Map die im übernommen werden soll
	 */
	public HashMultiMapLinkedSet(Map<? extends K, ? extends Set<V>> m) {
		// HashMap copies the mappings but not the sets, so the sets are shared with m and need not
		// be LinkedHashSet.
		super(m);
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.HashMultiMap#createCollection()
	 */
	@Override
	public Set<V> createCollection() {
		// One set per key keeps values in insertion order. A repeated value is ignored, so
		// putValue then returns an unchanged size.
		return new LinkedHashSet<V>();
	}
}
