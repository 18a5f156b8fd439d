package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropType;

@PropType
public interface Tuple {

  /**
   * Returns the number of elements that are in this tuple.
   */
  int getElementCount();

  /**
   * Indexes run from 0 to getElementCount() minus one.
   */
  Object getElement(int idx);
  void setElement(int idx, Object v);

}
