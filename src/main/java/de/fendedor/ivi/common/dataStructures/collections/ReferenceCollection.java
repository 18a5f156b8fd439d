/*
 * Holds its elements only through java.lang.ref references, so an element can vanish once the
 * garbage collector clears its reference. Subclasses choose the reference kind in createReference,
 * and the backing collection of references is passed to the constructor. Before working on the
 * live referents, which are compared with equals, most operations call removeClearedRefs. Clearing
 * can happen at any moment, so a size or array taken here may include elements that disappear
 * right after.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.lang.ref.Reference;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

@SuppressWarnings( "unchecked" )
public abstract class ReferenceCollection<T, R extends Reference<T>, C extends Collection<R>> implements Collection<T> {

    /**
     * Package-private, so equals reads another instance's backing collection directly.
     */
    C collection;

    protected ReferenceCollection( C colImpl ) {
        this.collection = colImpl;
    }

    // drops references whose referents have already been collected
    protected void removeClearedRefs() {
        Iterator<R> iter = collection.iterator();
        while ( iter.hasNext() ) {
            if ( iter.next().get() == null ) {
                iter.remove();
            }
        }
    }

    @Override
    public boolean add( T e ) {
        // Null is refused because a null referent is how a cleared reference is recognised
        // everywhere else.
        if ( e == null ) {
            throw new IllegalArgumentException( "Null Referenzen können nicht in die Referenz-Collection eingefügt werden!" );
        }
        removeClearedRefs();
        // Each add wraps the element in a new reference; unless R overrides the identity equality
        // of Reference, adding the same element twice stores it twice, even in a set-backed
        // collection.
        return collection.add( createReference( e ) );
    }

    protected abstract R createReference( T e );

    @Override
    public boolean addAll( Collection<? extends T> c ) {
        boolean r = false;
        for ( T x : c ) {
            r |= add( x );
        }
        return r;
    }

    @Override
    public void clear() {
        this.collection.clear();
    }

    @Override
    public boolean contains( Object o ) {
        removeClearedRefs();
        for ( R x : collection ) {
            T y = x.get();
            if ( y != null ) {
                if ( y.equals( o ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean containsAll( Collection<?> c ) {
        boolean r = true;
        for ( Object x : c ) {
            r &= contains( x );
        }
        return r;
    }

    @Override
    public boolean equals( Object o ) {
        removeClearedRefs();
        if ( o instanceof ReferenceCollection ) {
            // Compares the backing reference collections themselves, not the referents, so the
            // result depends on how R defines equality.
            return collection.equals( ( (ReferenceCollection)o ).collection );
        }
        return false;
    }

    @Override
    public int hashCode() {
        removeClearedRefs();
        return this.collection.hashCode();
    }

    @Override
    public boolean isEmpty() {
        removeClearedRefs();
        return this.collection.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        removeClearedRefs();
        return new Iterator<T>() {

            Iterator<R> iter;
            T nextValue;

            {
                iter = collection.iterator();
            }

            @Override
            public boolean hasNext() {
                // Skips references cleared since the iterator was made and caches the next live
                // referent in nextValue. This keeps the referent strongly reachable until next
                // hands it out, and repeated hasNext calls do not advance.
                while ( nextValue == null && iter.hasNext() ) {
                    nextValue = iter.next().get();
                }

                if ( nextValue != null ) {
                    return true;
                }

                return false;
            }

            @Override
            public T next() {
                if ( !hasNext() ) {
                    throw new NoSuchElementException();
                }
                T r = nextValue;
                nextValue = null;
                return r;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

        };
    }

    @Override
    public boolean remove( Object o ) {
        removeClearedRefs();
        Iterator<R> iter = collection.iterator();
        while ( iter.hasNext() ) {
            R r = iter.next();
            T e = r.get();
            if ( e != null ) {
                if ( e.equals( o ) ) {
                    iter.remove();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean removeAll( Collection<?> c ) {
        boolean r = false;
        for ( Object x : c ) {
            r |= remove( x );
        }
        return r;
    }

    @Override
    public boolean retainAll( Collection<?> c ) {
        boolean changed = false;
        // References that are already cleared are left in place here; only live referents that c
        // does not contain are removed.
        removeClearedRefs();
        Iterator<R> iter = collection.iterator();
        while ( iter.hasNext() ) {
            R r = iter.next();
            if ( r.get() != null ) {
                if ( !c.contains( r.get() ) ) {
                    iter.remove();
                    changed = true;
                }
            }
        }
        return changed;

    }

    @Override
    public int size() {
        removeClearedRefs();
        return this.collection.size();
    }

    @Override
    public Object[] toArray() {
        removeClearedRefs();
        // The array is sized after the purge, but a reference cleared during the copy leaves a
        // null slot.
        Object[] o = new Object[this.size()];
        int i = 0;
        for ( R ref : collection ) {
            o[i++] = ref.get();
        }
        return o;
    }

    @Override
    public <TT> TT[] toArray( TT[] a ) {
        removeClearedRefs();
        int size = this.size();
        // A new array of a's component type is allocated only when a is too short; otherwise a is
        // filled from index 0, and slots past the size keep their earlier contents.
        if ( a.length < size ) {
            a = (TT[])Array.newInstance( a.getClass().getComponentType(), size );
        }
        int i = 0;
        // Writing through an Object[] alias lets T referents go into the TT array; an incompatible
        // component type fails at run time with ArrayStoreException.
        Object[] o = a;
        for ( R ref : this.collection ) {
            o[i++] = ref.get();
        }
        return a;
    }

}
