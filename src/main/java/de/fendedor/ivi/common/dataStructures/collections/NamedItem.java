/*
 * Pairs a name-like key with a value and orders such pairs by the key's text, compared with the
 * default locale's Collator. toString gives that text, or an empty string for a null key, and
 * every comparison here works on it. The two static helpers sort a list in place: one by plain
 * collation, the other through AlphanumComparator built on the same kind of collator.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.util.comparators.AlphanumComparator;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NamedItem<A, B> extends Tuple2<A, B> implements Comparable<NamedItem<?, ?>> {

    private static final long serialVersionUID = 1L;

    public NamedItem( A o1, B o2 ) {
        super( o1, o2 );
    }

    @Override
    public String toString() {
        if ( getKey() == null ) {
            return "";
        }
        return getKey().toString();
    }

    @Override
    public int compareTo( NamedItem o ) {
        // A fresh collator is fetched on each call; the sort helpers create one per sort instead.
        return Collator.getInstance().compare( toString(), o.toString() );
    }

    public static <A, B> void sortWithCollator( List<NamedItem<A, B>> items ) {
        Collections.sort( items, new Comparator<NamedItem<A, B>>() {

            private Collator collator = Collator.getInstance();

            @Override
            public int compare( NamedItem<A, B> o1, NamedItem<A, B> o2 ) {
                return collator.compare( o1.toString(), o2.toString() );
            }

        } );
    }

    public static <A, B> void sortWithAlphanumComparator( List<NamedItem<A, B>> items ) {
        Collections.sort( items, new Comparator<NamedItem<A, B>>() {

            private AlphanumComparator anc = new AlphanumComparator( Collator.getInstance() );

            @Override
            public int compare( NamedItem<A, B> o1, NamedItem<A, B> o2 ) {
                return anc.compare( o1.toString(), o2.toString() );
            }

        } );
    }

}
