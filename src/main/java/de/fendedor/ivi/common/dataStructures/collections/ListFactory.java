/*
 * Supplies a new List of any element type on demand, so callers choose the list implementation.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.List;

public interface ListFactory {

    public abstract <T> List<T> createList();

}
