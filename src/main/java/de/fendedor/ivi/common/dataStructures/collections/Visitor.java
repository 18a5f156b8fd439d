package de.fendedor.ivi.common.dataStructures.collections;

/**
 * This is any Visitor to visit elements in containers such as {@link MultiMap}.
 *
 * @param <T> the type of elements in this collection
 */
public interface Visitor<T> {
  /**
   * Returns <tt>true</tt> if the visiting should be continued, <tt>false</tt> otherwise.
   */
  boolean visit(T value);
}
