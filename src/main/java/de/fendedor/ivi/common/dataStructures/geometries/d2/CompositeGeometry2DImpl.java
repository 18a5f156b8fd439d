/*
 * Stores the members of a composite geometry in an ArrayList and keeps the cached envelope in step
 * with changes. add checks each geometry against the declared member class and grows the envelope.
 * A nested composite passed to add is flattened into its members. removeReference and clear drop
 * the cached envelope, so getEnvelope rebuilds it on the next call.
 */
package de.fendedor.ivi.common.dataStructures.geometries.d2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class CompositeGeometry2DImpl<T extends Geometry2D> extends CompositeGeometry2D<T> {
  private static final long serialVersionUID = 0x00000001;
  private final ArrayList<T> geometries;
  private final Class<T> geometryClass;

  @SafeVarargs
  public CompositeGeometry2DImpl(final Class<T> geometrieKlasse, final T ... objs) {
    super(geometrieKlasse);
    geometryClass = geometrieKlasse;
    if (objs != null && objs.length > 0) {
      geometries = new ArrayList<>(objs.length);
      geometries.addAll(Arrays.asList(objs));
    } else {
      geometries = new ArrayList<>();
    }
  }

  /**
   * A composite argument is accepted only if its member class fits this composite's member class.
   * Its members are then added one at a time, so nesting is flattened.
   */
  public void add(final T geometrie) {
    if (geometrie instanceof CompositeGeometry2D<?>) {
      final CompositeGeometry2D<T> cg = (CompositeGeometry2D<T>) geometrie;
      if (!geometryClass.isAssignableFrom(cg.getGeometryClass()))
        throw new IllegalArgumentException("Der Typ der Geometrie '" + geometrie
            + "' passt nicht in die CompositeGeometrie vom Typ '" + geometryClass + "'!");
      final Iterator<T> iter = cg.iteratorGeometries();
      while (iter.hasNext()) {
        add(iter.next());
      }
    } else {
      if (!geometryClass.isAssignableFrom(geometrie.getClass()))
        throw new IllegalArgumentException("Der Typ der Geometrie '" + geometrie
            + "' passt nicht in die CompositeGeometrie vom Typ '" + geometryClass + "'!");
      // Grows the cached envelope by the new member before the member is stored.
      super.extendEnvelope(geometrie.getEnvelope());
      geometries.add(geometrie);
    }
  }

  @Override
  public T getGeometry(final int idx) {
    // Direct list access, replacing the base class's iterator walk. An index out of range throws
    // IndexOutOfBoundsException.
    return geometries.get(idx);
  }

  public void addAll(final Collection<? extends T> c) {
    for (final T g : c) {
      add(g);
    }
  }

  /**
   * Matches by identity (==), not by equals, and removes every occurrence. Returns true if
   * anything was removed. For a composite argument, each of its members is removed in turn.
   */
  public boolean removeReference(final T geometry) {
    boolean result = false;
    if (geometry instanceof CompositeGeometry2D<?>) {
      final CompositeGeometry2D<T> cg = (CompositeGeometry2D<T>) geometry;
      final Iterator<T> iter = cg.iteratorGeometries();
      while (iter.hasNext()) {
        result |= removeReference(iter.next());
      }
    } else {
      final Iterator<T> iter = geometries.iterator();
      while (iter.hasNext()) {
        if (iter.next() == geometry) {
          iter.remove();
          // Drops the cache, because a shrunk envelope cannot be derived from the old one.
          super.clearEnvelope();
          result = true;
        }
      }
    }
    return result;
  }

  public void clear() {
    super.clearEnvelope();
    geometries.clear();
  }

  @Override
  public int size() {
    return geometries.size();
  }

  @Override
  public boolean isEmpty() {
    return geometries.isEmpty();
  }

  /**
   * Returns the backing list itself, so changes made through it skip add's type check and the
   * cached envelope.
   */
  public ArrayList<T> getGeometries() {
    return geometries;
  }

  @Override
  protected Iterator<T> iteratorGeometries() {
    return geometries.iterator();
  }

  @Override
  public Rectangle getEnvelope() {
    // An empty composite throws here instead of returning the null envelope left by the base
    // class.
    if (isEmpty()) throw new IllegalStateException("Keine Geometrien eingefügt");
    return super.getEnvelope();
  }

  @Override
  public Class<T> getGeometryClass() {
    return geometryClass;
  }

  @Override
  public String toString() {
    // Prints null for the envelope when empty, because getEnvelope would throw in that case.
    return "CompositeGeometrie2D (" + (isEmpty() ? null : getEnvelope()) + ")[Size: " + size() + "]";
  }

}
