/*
 * Index-based get, set and length, shared by the array classes in this package.
 */
package de.fendedor.ivi.common.dataStructures.arrays;

import java.util.RandomAccess;

public interface Array<T> extends RandomAccess {

	T get(int index);

	void set(int index, T value);

	int length();
}
