/*
 * Holds three mutable values with index access for the Tuple interface: index 0 is o1, 1 is o2 and
 * 2 is o3. Any other index reads as null and is ignored on write. Equality compares each element
 * null-safely, and only against another Tuple3. hashCode combines the three hashes in order.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;
import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropType;

@PropType
public class Tuple3<A,B,C> implements ProGuardSerializable, Tuple {

  private static final long serialVersionUID = 1L;

  private A o1;
  private B o2;
  private C o3;

  /**
   * Leaves all three elements null.
   */
  public Tuple3() {}

  public Tuple3(A o1, B o2, C o3) {
    this.o1 = o1;
    this.o2 = o2;
    this.o3 = o3;
  }

  // Modifiers

  @Override
  public int getElementCount() {
    return 3;
  }

  @Override
  public Object getElement(int idx) {
    switch(idx){
      case 0:
        return o1;
      case 1:
        return o2;
      case 2:
        return o3;
      default:
        return null;
    }
  }

  /**
   * The cast is unchecked, so a value of the wrong type is stored and fails only where it is read
   * through a typed getter.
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
      case 2:
        setO3((C)v);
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

  public C getO3() {
    return o3;
  }

  public void setO3(C o3) {
    this.o3 = o3;
  }

  // Object

  @Override
  public String toString() {
    final StringBuilder string = new StringBuilder();
    string.append('[');
    string.append(String.valueOf(o1));
    string.append(", ");
    string.append(String.valueOf(o2));
    string.append(", ");
    string.append(String.valueOf(o3));
    string.append(']');

    return string.toString();
  }

  @Override
  public int hashCode() {
    // Unlike the XOR in Tuple2, order matters here: hashes 1, 2 and 3 give ((31 + 1) * 31 + 2) *
    // 31 + 3 = 30817, and three null elements give 29791.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((o1 == null) ? 0 : o1.hashCode());
    result = prime * result + ((o2 == null) ? 0 : o2.hashCode());
    result = prime * result + ((o3 == null) ? 0 : o3.hashCode());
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
    // Subclasses of Tuple3 can compare equal, but a Tuple2 never does, even when its two elements
    // match.
    if (!(obj instanceof Tuple3)) {
      return false;
    }
    Tuple3<?,?,?> other = (Tuple3<?,?,?>) obj;
    // Two null elements count as equal, but a null against a non-null element does not.
    if (o1 == null) {
      if (other.o1 != null) {
        return false;
      }
    }
    else
      if (!o1.equals(other.o1)) {
        return false;
      }

    if (o2 == null) {
      if (other.o2 != null) {
        return false;
      }
    }
    else
      if (!o2.equals(other.o2)) {
        return false;
      }

    if (o3 == null) {
      if (other.o3 != null) {
        return false;
      }
    }
    else
      if (!o3.equals(other.o3)) {
        return false;
      }

    return true;
  }

}
