/*
 * Multi map that keeps the values of each key in a List.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.List;

public interface MultiMapList<K, V> extends MultiMap<K, V, List<V>> {}
