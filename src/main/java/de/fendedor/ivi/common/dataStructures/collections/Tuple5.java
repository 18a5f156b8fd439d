/*
 * Holds five independently typed values and exposes them both through typed getters and setters
 * and through the index-based Tuple view, where indexes 0 to 4 map to o1 to o5. Equality and hash
 * code combine all five slots and treat null as an ordinary value. Static helpers copy one slot
 * from each tuple in a collection into a new list, in the collection's iteration order.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;
import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@PropType
public class Tuple5<A,B,C,D,E> implements ProGuardSerializable, Tuple {

  private static final long serialVersionUID = 1L;

  /**
   * Slots o1 to o5 back elements 0 to 4 of the Tuple view, and any of them may be null.
   */
  private A o1;
  private B o2;
  private C o3;
  private D o4;
  private E o5;

  public Tuple5() {}

  public Tuple5(A o1, B o2, C o3, D o4, E o5) {
    this.o1 = o1;
    this.o2 = o2;
    this.o3 = o3;
    this.o4 = o4;
    this.o5 = o5;
  }

  // Modifiers

  @Override
  public int getElementCount() {
    return 5;
  }

  @Override
  public Object getElement(int idx) {
    // Indexes outside 0 to 4 return null instead of throwing, so a null result does not tell an
    // unknown index apart from an empty slot.
    switch(idx){
      case 0:
        return o1;
      case 1:
        return o2;
      case 2:
        return o3;
      case 3:
        return o4;
      case 4:
        return o5;
      default:
        return null;
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void setElement(int idx, Object v) {
    // Writes go through the typed setters, so indexes 0 to 4 behave exactly like setO1 to setO5.
    switch(idx){
      case 0:
        // Generic casts are erased at run time, so a value of the wrong type is stored without
        // error and only fails later, where the result of a typed getter is used as its declared
        // type.
        setO1((A)v);
        break;
      case 1:
        setO2((B)v);
        break;
      case 2:
        setO3((C)v);
        break;
      case 3:
        setO4((D)v);
        break;
      case 4:
        setO5((E)v);
        break;
      // An index outside 0 to 4 changes nothing.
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

  public D getO4() {
    return o4;
  }

  public void setO4(D o4) {
    this.o4 = o4;
  }

  public E getO5() {
    return o5;
  }

  public void setO5(E o5) {
    this.o5 = o5;
  }

  // Object

  @Override
  public String toString() {
    // Produces text such as [1, null, a, b, c], with null slots printed as null by String.valueOf.
    final StringBuilder string = new StringBuilder();
    string.append('[');
    string.append(String.valueOf(o1));
    string.append(", ");
    string.append(String.valueOf(o2));
    string.append(", ");
    string.append(String.valueOf(o3));
    string.append(", ");
    string.append(String.valueOf(o4));
    string.append(", ");
    string.append(String.valueOf(o5));
    string.append(']');

    return string.toString();
  }

  @Override
  public int hashCode() {
    // Folds the five slots with the multiplier 31 and counts a null slot as 0; with all slots null
    // the result is 31 to the fifth power, 28629151.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((o1 == null) ? 0 : o1.hashCode());
    result = prime * result + ((o2 == null) ? 0 : o2.hashCode());
    result = prime * result + ((o3 == null) ? 0 : o3.hashCode());
    result = prime * result + ((o4 == null) ? 0 : o4.hashCode());
    result = prime * result + ((o5 == null) ? 0 : o5.hashCode());
    return result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Type arguments are erased, so any Tuple5 passes this check, and the outcome is decided slot
    // by slot with equals.
    if (!(obj instanceof Tuple5)) {
      return false;
    }
    Tuple5<A,B,C,D,E> other = (Tuple5<A,B,C,D,E>) obj;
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

    if (o4 == null) {
      if (other.o4 != null) {
        return false;
      }
    }
    else
      if (!o4.equals(other.o4)) {
        return false;
      }

    if (o5 == null) {
      if (other.o5 != null) {
        return false;
      }
    }
    else
      if (!o5.equals(other.o5)) {
        return false;
      }

    return true;
  }

  // Utils

  public static <A,B,C,D,E,T extends Tuple5<A,B,C,D,E>> List<A> getO1FromCollection(Collection<T> c) {
    // The list is sized to the collection up front and gets one entry per tuple, null slots
    // included.
    final ArrayList<A> values = new ArrayList<A>(c.size());
    for (T t : c) {
      values.add(t.getO1());
    }
    return values;
  }

  public static <A,B,C,D,E,T extends Tuple5<A,B,C,D,E>> List<B> getO2FromCollection(Collection<T> c) {
    final ArrayList<B> values = new ArrayList<B>(c.size());
    for (T t : c) {
      values.add(t.getO2());
    }
    return values;
  }

  public static <A,B,C,D,E,T extends Tuple5<A,B,C,D,E>> List<C> getO3FromCollection(Collection<T> c) {
    final ArrayList<C> values = new ArrayList<C>(c.size());
    for (T t : c) {
      values.add(t.getO3());
    }
    return values;
  }

  public static <A,B,C,D,E,T extends Tuple5<A,B,C,D,E>> List<D> getO4FromCollection(Collection<T> c) {
    final ArrayList<D> values = new ArrayList<D>(c.size());
    for (T t : c) {
      values.add(t.getO4());
    }
    return values;
  }

  public static <A,B,C,D,E,T extends Tuple5<A,B,C,D,E>> List<E> getO5FromCollection(Collection<T> c) {
    final ArrayList<E> values = new ArrayList<E>(c.size());
    for (T t : c) {
      values.add(t.getO5());
    }
    return values;
  }

}
