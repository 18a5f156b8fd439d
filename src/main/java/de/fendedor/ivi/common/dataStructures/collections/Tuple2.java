/*
 * Holds two mutable values that act both as a Map.Entry, with o1 as key and o2 as value, and as a
 * Tuple with index access. getElement and setElement map index 0 to o1 and index 1 to o2, and
 * ignore any other index. equals accepts any Map.Entry and compares key and value null-safely, and
 * hashCode XORs the two hashes, so both follow the Map.Entry rules.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;
import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropType;

import java.util.Map;

/**
 * Mutable pair. As a {@link Map.Entry} the key is o1 and the value is o2.
 */
@PropType
public class Tuple2<A,B> implements ProGuardSerializable, Tuple, Map.Entry<A,B> {

  private static final long serialVersionUID = 1L;

  private A o1;
  private B o2;

  /**
   * Leaves both elements null.
   */
  public Tuple2() {}

  public Tuple2(A o1, B o2) {
    this.o1 = o1;
    this.o2 = o2;
  }

  // Modifiers

  @Override
  public int getElementCount() {
    return 2;
  }

  @Override
  public Object getElement(int idx) {
    // Any index other than 0 or 1 gives null, the same result as a null element.
    switch(idx){
      case 0:
        return o1;
      case 1:
        return o2;
      default:
        return null;
    }
  }

  /**
   * The cast is unchecked, so a value of the wrong type is stored here and fails only where it is
   * read as A or B; other indices are ignored.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void setElement(int idx, Object v) {
    switch(idx){
      case 0:
        setO1((A)v);
        break;
      case 1:
        setO2((B)v);
        break;
      default:
        break;
    }
  }

  // Accessor

  public A getO1() {
    return o1;
  }

  public B getO2() {
    return o2;
  }

  public void setO1(A objectOne) {
    this.o1 = objectOne;
  }

  public void setO2(B objectTwo) {
    this.o2 = objectTwo;
  }

  // Map.Entry

  @Override
  public A getKey() {
    return o1;
  }

  @Override
  public B getValue() {
    return o2;
  }

  /**
   * Changes the hash code, so it must not be called while the tuple is a key in a hash-based
   * collection.
   */
  public void setKey(A key) {
    this.o1 = key;
  }

  /**
   * Returns the previous value.
   */
  @Override
  public B setValue(B value) {
    B old = o2;
    this.o2 = value;
    return old;
  }

  // Object

  @Override
  public String toString() {
    final StringBuilder string = new StringBuilder();
    string.append('[');
    string.append(String.valueOf(o1));
    string.append(", ");
    string.append(String.valueOf(o2));
    string.append(']');

    return string.toString();
  }

  @Override
  public int hashCode() {
    // For example, hashes 5 and 3 give 6, while two halves with equal hashes, such as two equal
    // strings, give 0.
    int result = (o1 == null) ? 0 : o1.hashCode();
    result ^= (o2 == null) ? 0 : o2.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof Map.Entry)) {
      return false;
    }
    Map.Entry<?,?> other = (Map.Entry<?,?>) obj;
    if (o1 == null) {
      if (other.getKey() != null) {
        return false;
      }
    }
    else
      if (!o1.equals(other.getKey())) {
        return false;
      }

    if (o2 == null) {
      if (other.getValue() != null) {
        return false;
      }
    }
    else
      if (!o2.equals(other.getValue())) {
        return false;
      }

    return true;
  }

}
