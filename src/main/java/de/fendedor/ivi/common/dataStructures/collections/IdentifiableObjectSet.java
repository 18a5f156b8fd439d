/*
 * A Set of IntegerIdentifiable objects that can also be tested and looked up directly by integer
 * ident.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.dataStructures.IntegerIdentifiable;

import java.util.Set;

public interface IdentifiableObjectSet<T extends IntegerIdentifiable> extends Set<T> {

    public boolean containsIdent( int ident );

    public T getObjectByIdent( int ident );

}
