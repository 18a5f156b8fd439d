/*
 * Navigable multi map that keeps the values of each key in a Set.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Set;

public interface NavigableMultiMapSet<K, V> extends NavigableMultiMap<K, V, Set<V>> {}
