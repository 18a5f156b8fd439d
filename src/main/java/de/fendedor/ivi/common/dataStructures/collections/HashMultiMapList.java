package de.fendedor.ivi.common.dataStructures.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Map die mehrere Werte zu einem Schlüssel in einer {@link List} speichern kann
 * 
 * @param K Schlüssel
 * @param V List von Werte
 */
public class HashMultiMapList<K, V> extends HashMultiMap<K, V, List<V>> implements MultiMapList<K, V> {
	/** Version */
	private static final long serialVersionUID = 1L;

	/** Erzeugt Multi Map mit Standard größe*/
	public HashMultiMapList() {
		super();
	}
	/**
	 * Erzeugte MultiMap basierend auf einer Liste von Schlüsseln
	 */
	public HashMultiMapList(Collection<K> keys) {
		super(keys);
	}

	/**
	 * Erzeugte MultiMap bassierend auf <code>Map</code>
	 * @param initialCapacity Initiale größe der Map
	 * @param loadFactor beschreibt wie gefüllt bei einer Map werden soll (im Bezug auf nutzbaren Speicher <code>initialCapacity</code>)
	 * bei Überschreiten dieses Wertes wird der Speicher vergrößert
	 */
	public HashMultiMapList(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Erzeugte MultiMap bassierend auf <code>Map</code>
	 * @param initialCapacity Initiale größe der Map
	 */
	public HashMultiMapList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Erzeugt eine MultiMap basierend auf einer <code>Map</code> die schon Werte enthält
	 * @param m Map die im übernommen werden soll
	 */
	public HashMultiMapList(Map<? extends K, ? extends List<V>> m) {
		// The lists are taken over as they are and are shared with m.
		super(m);
	}

	/*
	 * (non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.HashMultiMap#createCollection()
	 */
	@Override
	public List<V> createCollection() {
		// One list per key keeps duplicates and insertion order. putValue always grows the size by
		// one, and removeValue removes the first equal value.
		return new ArrayList<V>();
	}
}
