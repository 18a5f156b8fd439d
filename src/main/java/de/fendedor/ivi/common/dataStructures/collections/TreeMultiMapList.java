/*
 * A key-sorted multimap that keeps each key's values in a list, so one key can hold the same value
 * more than once, in the order added. The inherited putValue and putValues create a key's list the
 * first time a value is put under that key.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class TreeMultiMapList<K,V> extends TreeMultiMap<K,V,List<V>> implements NavigableMultiMapList<K,V>, MultiMapList<K,V> {

  private static final long serialVersionUID = 1L;

  // constructor

  public TreeMultiMapList() {
    super();
  }
  public TreeMultiMapList(Comparator<? super K> c) {
    super(c);
  }
  public TreeMultiMapList(Map<? extends K, ? extends List<V>> m) {
    super(m);
  }
  public TreeMultiMapList(SortedMap<K, ? extends List<V>> m) {
    super(m);
  }

  // modifiers

  @Override
  public List<V> createCollection() {
    // Each call returns a new, empty list, so no two keys share a value container.
    return new ArrayList<V>();
  }

}
