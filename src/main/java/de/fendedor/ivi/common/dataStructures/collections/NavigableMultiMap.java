/*
 * Multi map whose keys are also ordered and navigable, like a NavigableMap of collections.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.NavigableMap;

public interface NavigableMultiMap<K, V, C extends Collection<V>> extends MultiMap<K, V, C>, NavigableMap<K, C> {}
