/*
 * Converts one source value of type S into a target value of type T.
 */
package de.fendedor.ivi.common.dataStructures;

public interface Mapper<S, T> {

	T map(S source);

}
