package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class is a map that contains keys with one or more values.
 * The key is used to find the values inside the tree.
 *
 * Add  keys with {@link #addKey(Object)} and values with {@link #putValue(Object, Object)}
 *
 * @param <K> type of the keys
 * @param <V> type of the values
 * @param <C> type of the collection to store the values in automatically created containers
 */
public abstract class TreeMultiMap<K,V,C extends Collection<V>> extends TreeMap<K,C> implements NavigableMultiMap<K,V,C> {

  private static final long serialVersionUID = 1L;

  // constructor

  public TreeMultiMap() {
    super();
  }
  public TreeMultiMap(Comparator<? super K> c) {
    super(c);
  }
  public TreeMultiMap(Map<? extends K, ? extends C> m) {
    super(m);
  }
  public TreeMultiMap(SortedMap<K, ? extends C> m) {
    super(m);
  }

  // modifiers

  @Override
  public int putValue(K key, V value) {
    // A key added by addKey maps to null, so it also gets a new container here.
    C l = get(key);
    if( l == null) {
      l = createCollection();
      put(key, l);
    }

    l.add(value);
    // Size of this key's container after the add; a set container does not grow on a duplicate.
    return l.size();
  }

  @Override
  public int putValues(K key, Collection<? extends V> value) {
    C l = get(key);
    if( l == null) {
      l = createCollection();
      put(key, l);
    }

    // A null source still creates an empty container for the key.
    if(value != null) {
      l.addAll(value);
    }

    return l.size();
  }
  @Override
  public void putAllValues(MultiMap<K,V,? extends Collection<V>> m) {
    for(Map.Entry<K,? extends Collection<V>> e : m.entrySet()) {
      putValues(e.getKey(), e.getValue());
    }
  }
  @Override
  public void putAllValues(Map<K,? extends V> m) {
    for(Map.Entry<K,? extends V> e : m.entrySet()) {
      putValue(e.getKey(), e.getValue());
    }
  }

  @Override
  public boolean removeValue(V value) {
    // Removes from the first container in key order that holds the value, and only once; emptied
    // containers stay in the map.
    Iterator<C> iterator = values().iterator();
    while(iterator.hasNext()) {
      C c = iterator.next();
      if(c != null && c.remove(value)) {
        return true;
      }
    }
    return false;
  }
  @Override
  public boolean removeValue(K key, V value) {
    C c = get(key);
    if(c == null) {
      return false;
    }
    return c.remove(value);
  }

  @Override
  public Collection<V> valuesValues() {
    return new CompositeCollection<V>(values());
  }

  @Override
  public void addKey(K key) {
    // The key maps to null until the first value is put, so callers reading get(key) must allow
    // for null.
    this.put(key, null);
  }

  @Override
  public K getKeyOfValue(V value) {
    // Keys are visited in ascending order, so the smallest key holding the value wins.
    for(Map.Entry<K, C> e : entrySet()) {
      // Keys added by addKey have no collection.
      if(e.getValue() != null && e.getValue().contains(value)) {
        return e.getKey();
      }
    }
    return null;
  }
}
