/*
 * Multi map that keeps the values of each key in a Set, so repeated values under one key collapse
 * into one.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Set;

public interface MultiMapSet<K, V> extends MultiMap<K, V, Set<V>> {}
