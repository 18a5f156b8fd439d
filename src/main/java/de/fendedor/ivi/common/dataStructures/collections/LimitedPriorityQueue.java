/*
 * Priority queue capped at limit elements that keeps the greatest ones by its ordering, because
 * the smallest sits at the head and is evicted first.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.PriorityQueue;

public class LimitedPriorityQueue<T> extends PriorityQueue<T> {

    private static final long serialVersionUID = 1L;

    private int limit;

    public LimitedPriorityQueue( int limit, Comparator<T> comparator ) {
        // The capacity of limit + 1 leaves room for the one extra element held between the insert
        // and the poll in offer.
        super( limit + 1, comparator );
        this.limit = limit;
    }

    public LimitedPriorityQueue( int limit ) {
        super( limit + 1 );
        this.limit = limit;
    }

    @Override
    public boolean add( T e ) {
        return offer( e );
    }

    @Override
    public boolean addAll( Collection<? extends T> c ) {
        boolean modified = false;
        for ( T a : c ) {
            modified |= offer( a );
        }
        return modified;
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public boolean offer( T e ) {

        // when full, only elements greater than the current head are accepted
        if ( size() >= limit ) {
            if ( comparator() != null ) {
                if ( comparator().compare( e, peek() ) <= 0 ) {
                    return false;
                }
            }
            else {
                if ( ( (Comparable<T>)e ).compareTo( peek() ) <= 0 ) {
                    return false;
                }
            }
        }

        boolean b = super.offer( e );
        // The loop rather than a single poll also trims a queue that grew past a lowered limit.
        while ( size() > limit ) {
            poll();
        }
        return b;

    }

    /**
     * Lowering the limit polls nothing here; the excess is removed at the next successful offer.
     */
    public void setLimit( int limit ) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

}
