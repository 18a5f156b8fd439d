/*
 * A collection that is also a tree node, with an id, a parent, and subtrees found or removed by
 * id.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Collection;

public interface Tree<I,T> extends Collection<T> {

  I getId();
  Tree<I, T> getTree(I idSearched);
  Tree<I, T> getParent();
  boolean removeSubtree(final I idSearched, boolean operationsFirst);

}
