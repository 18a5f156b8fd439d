package de.fendedor.ivi.common.dataStructures.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link Map} in Zugriffsreihenfolge, die über ihre Kapazität hinaus den am längsten nicht
 * benutzten Eintrag entfernt.
 *
 * @param <K> Typ der Key
 * @param <V> Typ der Value
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	private final int capacity;

	/**
	 * @param capacity maximale Anzahl der Einträge
	 */
	public LruCache(int capacity) {
		// Access order, so get moves an entry to the end and the eldest is the least recently used.
		super(16, 0.75f, true);
		this.capacity = capacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > capacity;
	}
}
