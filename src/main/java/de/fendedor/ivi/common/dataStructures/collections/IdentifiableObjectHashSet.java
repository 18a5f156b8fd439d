/*
 * Stores objects keyed by their integer ident in a fastutil int-to-object open hash map, so
 * lookup, membership and removal go by ident rather than by equals. Adding an object whose ident
 * is already stored replaces the earlier object. contains and remove accept any
 * IntegerIdentifiable and compare only idents; any other object counts as absent. Iteration and
 * array conversion run over the map's values.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.dataStructures.IntegerIdentifiable;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Iterator;

public class IdentifiableObjectHashSet<T extends IntegerIdentifiable> implements IdentifiableObjectSet<T> {

    private final Int2ObjectMap<T> map;

    public IdentifiableObjectHashSet( int initialCapacity, float loadFactor ) {
        map = new Int2ObjectOpenHashMap<T>( initialCapacity, loadFactor );
    }

    public IdentifiableObjectHashSet( int initialCapacity ) {
        map = new Int2ObjectOpenHashMap<T>( initialCapacity );
    }

    public IdentifiableObjectHashSet() {
        map = new Int2ObjectOpenHashMap<T>();
    }

    @Override
    public boolean containsIdent( int ident ) {
        return map.containsKey( ident );
    }

    @Override
    public T getObjectByIdent( int ident ) {
        return map.get( ident );
    }

    @Override
    public boolean add( T e ) {
        // Null is refused before getIdent is called; the put overwrites any object with the same
        // ident, so the size can stay unchanged while true is still returned.
        if ( e == null ) {
            throw new IllegalArgumentException( "Null values are not supported!" );
        }
        map.put( e.getIdent(), e );
        return true;
    }

    @Override
    public boolean addAll( Collection<? extends T> c ) {
        // add always returns true, so the result is true for any non-empty c and false only for an
        // empty one.
        boolean f = false;
        for ( T t : c ) {
            f |= add( t );
        }
        return f;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean contains( Object o ) {
        // Only idents are compared, so a different object with a stored ident counts as contained.
        if ( o instanceof IntegerIdentifiable ) {
            return map.containsKey( ( (IntegerIdentifiable)o ).getIdent() );
        }
        return false;
    }

    @Override
    public boolean containsAll( Collection<?> c ) {
        // Every element is checked even after a miss; an empty c yields true.
        boolean f = true;
        for ( Object t : c ) {
            f &= contains( t );
        }
        return f;
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return map.values().iterator();
    }

    @Override
    public boolean remove( Object o ) {
        if ( o instanceof IntegerIdentifiable ) {
            if ( map.remove( ( (IntegerIdentifiable)o ).getIdent() ) != null ) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean removeAll( Collection<?> c ) {
        boolean f = false;
        for ( Object t : c ) {
            f |= remove( t );
        }
        return f;
    }

    @Override
    public boolean retainAll( Collection<?> c ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Object[] toArray() {
        Object[] arr = map.values().toArray();
        return arr;
    }

    @Override
    public <E> E[] toArray( E[] a ) {
        return map.values().toArray( a );
    }

}
