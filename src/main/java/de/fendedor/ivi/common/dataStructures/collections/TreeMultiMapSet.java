/*
 * A key-sorted multimap that keeps each key's values in a hash set, so adding a value the key
 * already holds leaves that set unchanged. The inherited put methods create a key's set the first
 * time a value is put under that key.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public class TreeMultiMapSet<K,V> extends TreeMultiMap<K,V,Set<V>> implements NavigableMultiMapSet<K,V> {

  private static final long serialVersionUID = 1L;

  // constructor

  public TreeMultiMapSet() {
    super();
  }
  public TreeMultiMapSet(Comparator<? super K> c) {
    super(c);
  }
  public TreeMultiMapSet(Map<? extends K, ? extends Set<V>> m) {
    super(m);
  }
  public TreeMultiMapSet(SortedMap<K, ? extends Set<V>> m) {
    super(m);
  }

  // modifiers

  @Override
  public Set<V> createCollection() {
    // A HashSet keeps no order among a key's values and depends on their equals and hashCode.
    return new HashSet<V>();
  }

}
