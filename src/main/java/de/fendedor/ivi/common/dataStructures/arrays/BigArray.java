/*
 * Keeps a sparse array of fixed capacity as a tree of Object[] nodes, each dimensionSize wide. get
 * and set use the same descent: at each level the index is split into a child slot and a remainder
 * within that child, until a node covers at most dimensionSize elements. removeEmptyParts does
 * over the whole tree the pruning that set does along one path.
 */
package de.fendedor.ivi.common.dataStructures.arrays;

import java.util.ArrayList;
import java.util.Random;

/**
 * Array, dessen Elemente in einem Baum aus Teil-Arrays der Länge dimensionSize
 * liegen. Teil-Arrays werden erst bei Bedarf angelegt und beim Setzen von null
 * wieder entfernt, sobald sie leer sind.
 * 
 * @see DynamicArray
 *
 * @param <T>
 */
public class BigArray<T> implements Array<T> {

	Object[] arrays;

	boolean deleteEmptyArrays = true;

	final int length;
	final int dimensionSize;

	final int height;

	/**
	 * Capacity is the smallest power of dimensionSize not below minSize; e.g. minSize 1000000 with
	 * dimensionSize 100 steps 100, 10000, 1000000, giving length 1000000 and height 3.
	 */
	public BigArray(int minSize, int dimensionSize) {
		this.dimensionSize = dimensionSize;
		int l = dimensionSize;
		while (l < minSize) {
			l *= dimensionSize;
		}
		this.length = l;
		if (length < dimensionSize) {
			dimensionSize = length;
		}
		this.arrays = new Object[dimensionSize];

		this.height = (int) Math.round(Math.log(length) / Math.log(dimensionSize));
	}

	@Override
	public T get(int index) {
		Object[] ar = this.arrays;
		int s = this.length;
		while (ar != null) {
			if (s <= dimensionSize) {
				return (T) ar[index];
			}
			// Each child covers s / ar.length elements; e.g. length 1000000, width 100, index
			// 123456: child 12 remainder 3456, then child 34 remainder 56, then leaf slot 56. A
			// missing child ends the loop, so get answers null.
			int newSize = s / ar.length;
			int newArrayElement = index / newSize;
			ar = (Object[]) ar[newArrayElement];
			// der Rest von index / newSize
			index -= newArrayElement * newSize;
			s = newSize;
		}
		return null;
	}

	@Override
	public void set(int index, T value) {
		Object[] ar = this.arrays;
		// Anzahl der Elemente im aktuell betrachteten Teilbaum
		int s = this.length;

		class StackElement {
			Object[] array;
			int indexOfElement;

			public StackElement(Object[] array, int indexOfElement) {
				this.array = array;
				this.indexOfElement = indexOfElement;
			}
		}

		ArrayList<StackElement> stack = null;

		// Only clearing a slot records the path, so the walk back up knows which parent slot
		// points to each array.
		if (value == null && deleteEmptyArrays) {
			stack = new ArrayList<>(height);
		}

		while (true) {
			if (s <= dimensionSize) {
				ar[index] = value;
				if (stack != null) {
					// Climbs from the leaf, unlinking each all-null array from its parent, and
					// stops at the first array that still holds anything; the root is never
					// unlinked.
					while (stack.size() > 0) {
						for (int i = 0; i < dimensionSize; i++) {
							if (ar[i] != null) {
								return;
							}
						}
						StackElement se = stack.remove(stack.size() - 1);
						se.array[se.indexOfElement] = null;
						ar = se.array;
					}

					return;
				} else {
					return;
				}
			}

			int newSize = s / ar.length;
			int newArrayElement = index / newSize;
			Object[] newAr = (Object[]) ar[newArrayElement];
			if (newAr == null) {
				newAr = new Object[dimensionSize];
				ar[newArrayElement] = newAr;
			}
			if (stack != null) {
				stack.add(new StackElement(ar, newArrayElement));
			}
			ar = newAr;
			// der Rest von index / newSize
			index -= newArrayElement * newSize;
			s = newSize;
		}
	}

	@Override
	public int length() {
		return length;
	}

	public void removeEmptyParts() {
		removeEmptyParts(arrays);
	}

	private boolean removeEmptyParts(Object[] ar) {
		boolean empty = true;
		int l = ar.length;
		for (int i = 0; i < l; i++) {
			if (ar[i] == null) {
				continue;
			}
			if (ar[i] instanceof Object[]) {
				if (removeEmptyParts((Object[]) ar[i])) {
					ar[i] = null;
				} else {
					empty = false;
				}
			} else {
				// A stored element means this array is not empty; the scan of this array stops
				// here, so its later siblings are not visited.
				return false;
			}
		}
		return empty;
	}

	public static void main(String[] args) {
		int SIZE = 1000000;
		int D = 100;

		// The fixed seed makes the self-test repeatable; each round fills 100 unused random slots,
		// checks them, then clears them, which exercises the pruning in set.
		Random r = new Random(1);
		int[] ii = new int[D];
		Integer[] vv = new Integer[D];
		BigArray<Integer> ba = new BigArray<>(SIZE, D);
		if (ba.height != 3) {
			throw new RuntimeException();
		}

		for (int x = 0; x < 10000; x++) {
			for (int a = 0; a < D; a++) {
				int i;
				do {
					i = r.nextInt(SIZE);
				} while (ba.get(i) != null);
				Integer v = r.nextInt();
				ba.set(i, v);
				ii[a] = i;
				vv[a] = v;
			}
			for (int a = 0; a < D; a++) {
				int i = ii[a];
				Integer v = vv[a];
				Integer v2 = ba.get(i);
				if (!v.equals(v2)) {
					throw new RuntimeException();
				}
				ba.set(i, null);
			}
		}
	}
}
