/*
 * Growable array backed by one Object[]: set enlarges it to reach any non-negative index, get
 * answers null past the end, and the length methods resize it with or without copying the old
 * content.
 */
package de.fendedor.ivi.common.dataStructures.arrays;

import java.util.Arrays;
import java.util.RandomAccess;

/** ein dynamisches Array */
public class DynamicArray<T> implements RandomAccess, Array<T> {

	Object[] array;
	int growFactor = 2;

	public DynamicArray(int initialSize) {
		array = new Object[initialSize];
	}

	/**
	 * Keeps the length; only the slots are set to null.
	 */
	public void clear() {
		Arrays.fill(array, null);
	}

	public void setLength(int l) {
		setLength(l, true);
	}

	/**
	 * Replaces the backing array with a new one of length l; copying keeps the first min(l, old
	 * length) elements, so shrinking drops the tail.
	 */
	public void setLength(int l, boolean preserveContent) {
		if (array.length == l) {
			return;
		}
		Object[] old = array;
		array = new Object[l];
		if (preserveContent) {
			System.arraycopy(old, 0, array, 0, Math.min(l, old.length));
		}
	}

	@Override
	public int length() {
		return array.length;
	}

	public void ensureMinLength(int l) {
		ensureMinLength(l, true);
	}

	public void ensureMinLength(int l, boolean preserveContent) {
		if (array.length < l) {
			setLength(l, preserveContent);
		}
	}

	public void setMaxLength(int l) {
		setMaxLength(l, true);
	}

	public void setMaxLength(int l, boolean preserveContent) {
		if (array.length > l) {
			setLength(l, preserveContent);
		}
	}

	/**
	 * wächst automatisch wenn größer als die Alloccation
	 */
	@Override
	public void set(int index, T value) {
		if (index >= array.length) {
			growArray(index + 1);
		}
		array[index] = value;
	}

	/**
	 * liefert null wenn index nicht da
	 */
	@Override
	public T get(int index) {
		if (index >= array.length) {
			return null;
		}
		return (T) array[index];
	}

	/**
	 * Grows by at least growFactor; e.g. length 10: set(12) gives length 20, set(50) gives 51.
	 */
	private void growArray(int minSize) {
		setLength(Math.max(array.length * growFactor, minSize));
	}

}
