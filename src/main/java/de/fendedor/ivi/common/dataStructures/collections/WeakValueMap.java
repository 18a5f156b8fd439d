/*
 * Map whose values are held through the weak-reference entry factory given to the parent; hardSize
 * defaults to zero here.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Map;

@Deprecated
public class WeakValueMap<K, V> extends ReferenzValueMap<K, V> {

	public WeakValueMap() {
		this(0);
	}

	public WeakValueMap(int hardSize) {
		super(new WeakReferenceMapEntrFactory(), hardSize);
	}

	public WeakValueMap(int hardSize, Map<K, ReferenceMapEntry<K, V>> mapImplentation) {
		super(new WeakReferenceMapEntrFactory(), hardSize, mapImplentation);
	}

}
