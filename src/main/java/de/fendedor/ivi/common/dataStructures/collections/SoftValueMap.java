package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Map;

/**
 * Diese {@link Map} speichert die Values als Referenz: {@link java.lang.ref.SoftReference}.<br>
 * Wird eine interne Referenz vom GC freigegeben, so wird der {@link Map.Entry} entfernt.
 *
 * @see ReferenzValueMap
 * @param <K> Typ des Key
 * @param <V> Typ der Values und des Caches
 */
@Deprecated
public class SoftValueMap<K, V> extends ReferenzValueMap<K, V> {
	public SoftValueMap() {
		// A hardSize of 0 means no hard cache, so values are only softly held in a HashMap.
		this(0);
	}

	public SoftValueMap(int hardSize) {
		super(new SoftReferenceMapEntrFactory<K, V>(), hardSize);
	}

	public SoftValueMap(int hardSize, Map<K, ReferenceMapEntry<K, V>> mapImplentation) {
		super(new SoftReferenceMapEntrFactory<K, V>(), hardSize, mapImplentation);
	}
}
