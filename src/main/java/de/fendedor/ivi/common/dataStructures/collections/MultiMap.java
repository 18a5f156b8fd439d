/*
 * Maps each key to a collection of values and adds operations that insert, remove and find single
 * values across those collections. Implementations choose the collection type C through
 * createCollection.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.Map;

public interface MultiMap<K, V, C extends Collection<V>> extends Map<K, C> {

    public int putValue( K key, V value );

    public int putValues( K key, Collection<? extends V> value );

    public void putAllValues( MultiMap<K, V, ? extends Collection<V>> m );

    public void putAllValues( Map<K, ? extends V> m );

    public boolean removeValue( V value );

    public boolean removeValue( K key, V value );

    public Collection<V> valuesValues();

    public void addKey( K key );

    public K getKeyOfValue( V value );

    public C createCollection();

}
