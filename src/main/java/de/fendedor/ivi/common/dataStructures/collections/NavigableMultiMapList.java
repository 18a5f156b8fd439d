/*
 * Navigable multi map that keeps the values of each key in a List.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.List;

public interface NavigableMultiMapList<K, V> extends NavigableMultiMap<K, V, List<V>> {}
