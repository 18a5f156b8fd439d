/*
 * Implements the multi-value operations on top of a delegate map that holds one collection per
 * key, and leaves createCollection to subclasses. Every plain Map method forwards unchanged to the
 * delegate, so the value-level methods see exactly what was put there. A key may map to null,
 * through addKey or a direct put. putValue and putValues replace such a null with a fresh
 * collection, while removeValue and getKeyOfValue skip it.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class MultiMapImplementation<K, V, C extends Collection<V>> implements MultiMap<K, V, C> {

    private final Map<K, C> delegate;

    public MultiMapImplementation( final Map<K, C> delegate ) {
        this.delegate = delegate;
    }

    @Override
    public int putValue( K key, V value ) {
        // Returns the number of values now under key. Example: with [a, b] stored, putValue(key,
        // c) returns 3. A set-backed C does not count a duplicate twice.
        C l = get( key );
        if ( l == null ) {
            l = createCollection();
            put( key, l );
        }
        l.add( value );
        return l.size();
    }

    @Override
    public int putValues( K key, Collection<? extends V> value ) {
        C l = get( key );
        if ( l == null ) {
            l = createCollection();
            put( key, l );
        }
        // A null value collection still creates the key's collection, so the key ends up present
        // with possibly no values.
        if ( value != null ) {
            l.addAll( value );
        }
        return l.size();
    }

    @Override
    public void putAllValues( MultiMap<K, V, ? extends Collection<V>> m ) {
        // Merges each incoming collection into the existing one under its key, whereas putAll
        // replaces whole collections.
        for ( Map.Entry<K, ? extends Collection<V>> e : m.entrySet() ) {
            putValues( e.getKey(), e.getValue() );
        }
    }

    @Override
    public void putAllValues( Map<K, ? extends V> m ) {
        for ( Map.Entry<K, ? extends V> e : m.entrySet() ) {
            putValue( e.getKey(), e.getValue() );
        }
    }

    @Override
    public boolean removeValue( V value ) {
        // Removes only the first occurrence met in the delegate's value order; a collection left
        // empty stays under its key.
        for ( C c : values() ) {
            if ( c != null ) {
                if ( c.remove( value ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeValue( K key, V value ) {
        C c = get( key );
        if ( c == null ) {
            return false;
        }
        return c.remove( value );
    }

    @Override
    public Collection<V> valuesValues() {
        return new CompositeCollection<V>( values() );
    }

    @Override
    public void addKey( K key ) {
        // Maps the key to null rather than to an empty collection, and discards any collection
        // already stored under it.
        put( key, null );
    }

    @Override
    public K getKeyOfValue( V value ) {
        // Returns the first key, in entry-set order, whose collection holds value. A null result
        // means either no match or that the matching key is itself null.
        for ( Map.Entry<K, C> e : entrySet() ) {
            if ( e.getValue() != null && e.getValue().contains( value ) ) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean containsKey( Object key ) {
        return delegate.containsKey( key );
    }

    @Override
    public boolean containsValue( Object value ) {
        // Compares against whole collections, so a single V is not found here unless it equals
        // one.
        return delegate.containsValue( value );
    }

    @Override
    public C get( Object key ) {
        return delegate.get( key );
    }

    @Override
    public C put( K key, C value ) {
        return delegate.put( key, value );
    }

    @Override
    public C remove( Object key ) {
        return delegate.remove( key );
    }

    @Override
    public void putAll( Map<? extends K, ? extends C> m ) {
        delegate.putAll( m );
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public Set<K> keySet() {
        return delegate.keySet();
    }

    @Override
    public Collection<C> values() {
        return delegate.values();
    }

    @Override
    public Set<java.util.Map.Entry<K, C>> entrySet() {
        return delegate.entrySet();
    }

    @Override
    public boolean equals( Object o ) {
        // Equality and hash come from the delegate, so the result follows the Map contract for
        // entries of key and collection.
        return delegate.equals( o );
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

}
