/*
 * Static helpers for collections, lists and arrays: filtering and removing in place through
 * iterators, searching by equals or by reference identity, comparing groups of collections, boxing
 * and unboxing primitive arrays, reversing, summing, building maps from alternating key/value
 * arguments, stepping an int array to its next permutation, and copying arrays while keeping null.
 * The methods share no state, and the in-place ones change the caller's collection or array
 * directly.
 */
package de.fendedor.ivi.common.tools;

import de.fendedor.ivi.common.filter.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CollectionsTools {
	/**
	 * The private constructor prevents instances.
	 */
	private CollectionsTools() {}
	
	/**
	 * Works on a new ArrayList, so original is left unchanged; removeAll drops every element equal
	 * to any element of toRemove, duplicates included.
	 */
	public static <T> Collection<T> remainingElements(final Collection<T> original, final Collection<T> toRemove) {
		ArrayList<T> l = new ArrayList<T>(original);
		l.removeAll(toRemove);
		return l;
	}

	/**
	 * Entfernt aus einer Collection alle Elemente, die nicht die Filterbedingungen erfüllen
	 * @param filter Filter
	 * @param col Collection
	 * @return Anzahl an Elementen, die entfernt wurden
	 */
	public static <T> int filterCollection(Filter<T> filter, Collection<T> col) {
		// Removes through the iterator, so col must support Iterator.remove; calling col.remove
		// inside a for-each would instead throw ConcurrentModificationException.
		int c = 0;
		Iterator<T> iter = col.iterator();
		while (iter.hasNext()) {
			if (!filter.isOk(iter.next())) {
				c++;
				iter.remove();
			}
		}
		return c;
	}

	/**
	 * Entfernt alle <code>null</code> Werte aus einer Collection
	 * @param col Collection
	 * @return Anzahl an Elementen, die entfernt wurden
	 */
	public static int removeNullValues(Collection<?> col) {
		int removed = 0;
		Iterator<?> iter = col.iterator();
		while (iter.hasNext()) {
			if (iter.next() == null) {
				iter.remove();
				removed++;
			}
		}
		return removed;
	}

	/**
	 * Starts the iterator at size() and walks back, so for src [1,2,3] dest gets 3, 2, 1 appended
	 * after its existing elements.
	 */
	public static <T> void addAllReverse(List<T> dest, List<T> src) {
		ListIterator<T> iter = src.listIterator(src.size());
		
		while(iter.hasPrevious()) {
			dest.add(iter.previous());
		}
	}

	/**
	 * Sums the sizes first so the result is allocated once; with no arguments it returns an empty
	 * list.
	 */
	public static <T> List<T> append(@SuppressWarnings("unchecked") List<T> ... lists) {
		int size = 0;
		for (List<T> list : lists) {
			size += list.size();
		}
		List<T> result = new ArrayList<T>(size);
		for (List<T> list : lists) {
			result.addAll(list);
		}
		
		return result;
	}

	/**
	 * Walks the collection in iteration order, so the cost grows with index; null means either out
	 * of range or a null element.
	 */
	@SuppressWarnings("boxing")
	public static <T> T elementAtInCollection(Collection<T> col, int index) {
		if(index < 0 || index >= col.size()) {
			return null;
		}
		int i = 0;
		for(T o : col) {
			if(i == index) {
				return o;
			}
			i++;
		}
		return null;
	}
	
	/**
	 * The identity test lets a null search find null entries, and null entries are skipped before
	 * equals to avoid a NullPointerException; for [a, null, b] a search for b returns 2, and a
	 * search for something absent returns -1.
	 */
	@SuppressWarnings("boxing")
	public static <T> int indexOfInArray(T[] col, T search) {
		int i = 0;
		for(T o : col) {
			if(o == search) {
				return i;
			}
			if(null == o) {
				i++;
				continue;
			}
			if(o.equals(search)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * Same search as indexOfInArray, counted in the collection's iteration order.
	 */
	@SuppressWarnings("boxing")
	public static <T> int indexOfInCollection(Collection<T> col, T search) {
		int i = 0;
		for(T o : col) {
			if(o == search) {
				return i;
			}
			if(null == o) {
				i++;
				continue;
			}
			if(o.equals(search)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	
	/**
	 * Compares with ==, unlike Collection.contains, which uses equals.
	 */
	public static <T> boolean containsReference(Collection<T> col, T ref) {
		for (T o : col) {
			if (o == ref) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses col.contains, so matching is by equals; an empty suchElemente gives false.
	 */
	public static <T> boolean containsAny(Collection<T> col, Collection<T> suchElemente) {
		for (T o : suchElemente) {
			if (col.contains(o)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes only the first identical occurrence.
	 */
	public static <T> boolean removeReference(Collection<T> col, T ref) {
		Iterator<T> iter = col.iterator();
		while(iter.hasNext()) {
			if(iter.next() == ref) {
				iter.remove();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * An empty refs gives true; each ref scans all of col.
	 */
	public static <T> boolean containsAllReference(Collection<T> col, Collection<T> refs) {

		for (T ref : refs) {
			if (!containsReference(col, ref)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns the first element that another collection also contains, or null when none is
	 * shared. A shared null element also yields null, and an instance listed twice is skipped, not
	 * compared with itself.
	 */
	@SuppressWarnings("boxing")
	public static <T> T areDisjunct(Collection<? extends Collection<? extends T>> cols) {
		for (Collection<? extends T> col : cols) {
			for (T o : col) {
				for (Collection<? extends T> colx : cols) {
					if (colx == col) {
						continue;
					}
					if (colx.contains(o)) {
						return o;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks containsAll for every ordered pair, so counts are ignored: [a,a,b] and [a,b] give
	 * true; zero or one collection also gives true.
	 */
	@SuppressWarnings("boxing")
	public static <T> boolean containSameElements(Collection<? extends Collection<? extends T>> cols) {
		for (Collection<? extends T> col : cols) {
			for (Collection<? extends T> another : cols) {
				if (another == col) {
					continue;
				}
				if (!another.containsAll(col)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Tests non-decreasing order: [1,2,2,3] gives true, [2,1] false.
	 */
	public static boolean arrayIsSorted(int... ar) {
		if(ar.length <= 1) {
			return true;
		}
		int v = ar[0];
		for(int i=1; i<ar.length; i++) {
			if(v > ar[i]) {
				return false;
			}
			v = ar[i];
		}
		return true;
	}
	
	public static double[] intToDoubleArray(int ... ar) {
		if (ar == null) {
			return null;
		}
		double[] r = new double[ar.length];
		for (int i=0; i<ar.length; i++) {
			r[i] = ar[i];
		}
		return r;
	}

	/**
	 * Like the other asXList and toArray helpers, null maps to null; unboxing a list with a null
	 * element throws NullPointerException.
	 */
	public static List<Boolean> asBoolList(boolean ... ar) {
		if (ar == null) {
			return null;
		}
		ArrayList<Boolean> l = new ArrayList<Boolean>(ar.length);
		for (int i=0; i<ar.length; i++) {
			l.add(ar[i]);
		}
		return l;
	}
	
	public static List<Short> asShortList(short ... ar) {
		if (ar == null) {
			return null;
		}
		ArrayList<Short> l = new ArrayList<Short>(ar.length);
		for (int i=0; i<ar.length; i++) {
			l.add(ar[i]);
		}
		return l;
	}
	
	public static List<Integer> asIntegerList(int ... ar) {
		if (ar == null) {
			return null;
		}
		ArrayList<Integer> l = new ArrayList<Integer>(ar.length);
		for (int i=0; i<ar.length; i++) {
			l.add(ar[i]);
		}
		return l;
	}
	
	public static List<Long> asLongList(long ... ar) {
		if (ar == null) {
			return null;
		}
		ArrayList<Long> l = new ArrayList<Long>(ar.length);
		for (int i=0; i<ar.length; i++) {
			l.add(ar[i]);
		}
		return l;
	}
	
	public static int[] asIntegerArray(List<Integer> l) {
		if(l == null) {
			return null;
		}
		int[] ar = new int[l.size()];
		int i = 0;
		for(Integer x : l) {
			ar[i++] = x;
		}
		return ar;
	}
	
	public static List<Float> asFloatList(float ... ar) {
		if (ar == null) {
			return null;
		}
		ArrayList<Float> l = new ArrayList<Float>(ar.length);
		for (int i=0; i<ar.length; i++) {
			l.add(ar[i]);
		}
		return l;
	}

	public static float[] asFloatArray(List<Float> l) {
		if(l == null) {
			return null;
		}
		float[] ar = new float[l.size()];
		int i = 0;
		for(Float x : l) {
			ar[i++] = x;
		}
		return ar;
	}

	public static List<Double> asDoubleList(double ... ar) {
		if (ar == null) {
			return null;
		}
		ArrayList<Double> l = new ArrayList<Double>(ar.length);
		for (int i=0; i<ar.length; i++) {
			l.add(ar[i]);
		}
		return l;
	}
	
	public static double[] asDoubleArray(List<Double> l) {
		if(l == null) {
			return null;
		}
		double[] ar = new double[l.size()];
		int i = 0;
		for(Double x : l) {
			ar[i++] = x;
		}
		return ar;
	}

	/**
	 * Swaps from both ends in place; in an odd-length array the middle element stays put.
	 */
	public static <T> void arrayRevers(T[] ar) {
		for (int i=0, j=ar.length-1; i<j; i++, j--) {
			T temp = ar[i];
			ar[i] = ar[j];
			ar[j] = temp;
		}
	}
	
	public static void arrayRevers(int[] ar) {
		for (int i=0, j=ar.length-1; i<j; i++, j--) {
			int temp = ar[i];
			ar[i] = ar[j];
			ar[j] = temp;
		}
	}
	
	public static void arrayRevers(double[] ar) {
		for (int i=0, j=ar.length-1; i<j; i++, j--) {
			double temp = ar[i];
			ar[i] = ar[j];
			ar[j] = temp;
		}
	}

	public static void arrayRevers(float[] ar) {
		for (int i=0, j=ar.length-1; i<j; i++, j--) {
			float temp = ar[i];
			ar[i] = ar[j];
			ar[j] = temp;
		}
	}

	/**
	 * Treats compare() == 0 as equality.
	 */
	public static <T> boolean contains(Collection<T> col, T ele, Comparator<T> comp) {
		for (T t : col) {
			if (comp.compare(t, ele) == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Skips null entries; an int sum past Integer.MAX_VALUE wraps around.
	 */
	public static int computeSumOfCollectionInt(Collection<Integer>c) {
		int g = 0;
		for (Integer i : c) {
			if (i == null) continue;
			g += i;
		}
		return g;
	}
	
	public static double computeSumOfCollectionDouble(Collection<Double>c) {
		double g = 0.0;
		for (Double i : c) {
			if (i == null) continue;
			g += i;
		}
		return g;
	}
	
	public static float computeSumOfCollectionFloat(Collection<Float>c) {
		float g = 0;
		for (Float i : c) {
			if (i == null) continue;
			g += i;
		}
		return g;
	}
	
	/**
	 * Reads alternating key and value arguments; an odd count throws, and a repeated key keeps its
	 * last value.
	 */
	public static <T> Map<T, T> createMap(T ...args) {
		if (args.length % 2 != 0) {
			throw new IllegalArgumentException("args.lenght muss durch 2 teilbar sein");
		}

		Map<T, T> m = new HashMap<T, T>(args.length / 2);

		for (int i=0; i<args.length-1;) {
			// Java evaluates left to right, so the first i++ yields the key and the second the
			// value: ("a","1","b","2") gives {a=1, b=2}.
			m.put(args[i++], args[i++]);
		}
		
		return m;
	}
	
	public static void swapInArray(int[] arr, int p1, int p2) {
		int tmp = arr[p1];
		arr[p1] = arr[p2];
		arr[p2] = tmp;
	}
	
	/**
	 * Steps arr in place to its next lexicographic permutation, or returns false when it is
	 * already non-increasing. Example [1,2,3]: the pivot is index 1, it swaps with 3 to give
	 * [1,3,2], and the one-element tail needs no reversal.
	 */
	public static boolean permuteArray(int [] arr) {
		int i=0, key = arr.length -1, newkey = arr.length - 1;

		while((key > 0) && (arr[key] <= arr[key-1])) key--;

		// key now marks the pivot, the last element smaller than its successor; on an empty or
		// fully descending array it drops below zero.
		if(--key < 0) return false;

		newkey = arr.length - 1;

		while((newkey > key) && (arr[newkey] <= arr[key]))  newkey--;

		// The <= scans pick the rightmost element larger than the pivot, so with duplicates each
		// distinct order comes up once.
		swapInArray(arr, key, newkey);

		// invert array elements
		for(i=arr.length - 1, key+=1; i > key ; i--, key++) 
			swapInArray(arr, i, key);
		return true;
	}
	
	/**
	 * Unlike createMap, a null array gives an empty map and an odd trailing element is ignored.
	 */
	public static <T> Map<T, T> convertArrayToMap(@SuppressWarnings("unchecked") T ...a) {
		Map<T, T> m = new HashMap<T, T>();
		if (a == null) {
			return m;
		}
		for (int i=0; i<a.length-1; i+=2) {
			m.put(a[i], a[i+1]);
		}
		return m;
	}
	
	/**
	 * Keeps null as null; the T[] version copies references only, so both arrays share their
	 * elements.
	 */
	public static int[] copyOf(int[] a) {
		return (a == null ? null : Arrays.copyOf(a, a.length));
	}
	
	public static short[] copyOf(short[] a) {
		return (a == null ? null : Arrays.copyOf(a, a.length));
	}
	
	public static long[] copyOf(long[] a) {
		return (a == null ? null : Arrays.copyOf(a, a.length));
	}
	
	public static float[] copyOf(float[] a) {
		return (a == null ? null : Arrays.copyOf(a, a.length));
	}
	
	public static double[] copyOf(double[] a) {
		return (a == null ? null : Arrays.copyOf(a, a.length));
	}
	
	public static byte[] copyOf(byte[] a) {
		return (a == null ? null : Arrays.copyOf(a, a.length));
	}
	
	public static <T> T[] copyOf(T[] a) {
		return (a == null ? null : Arrays.copyOf(a, a.length));
	}
}
