package de.fendedor.ivi.common.dataStructures.heaps;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Stores priorities as primitive doubles beside the values, without a node per element. Every
 * HeapElement it hands out is the single nodeFlyWeight, overwritten by each add(Double, T) and
 * each iterator next().
 */
public  class BinaryHeapDoubleObjectFlyWeight<T> extends AbstractHeap<Double, T> implements HeapDoubleObject<T> {

	private static class BinaryHeapNode<T> implements HeapElement<Double, T> {

		private T userData;
		private double priority;
		private  BinaryHeapDoubleObjectFlyWeight<T> heap;
		private int index;


		private void set(T userData, double priority, BinaryHeapDoubleObjectFlyWeight<T> heap, int index) {
			this.userData = userData;
			this.priority = priority;
			this.heap = heap;
			this.index = index;
		}


		public void decreasePriority(Double newPriority) {
			if (newPriority == null) {
				throw new NullPointerException("priority must be != null");	
			} else if (heap == null) {
				throw new IllegalStateException("This element is not in Heap!");
			} else {
				heap.decreaseKey(index, newPriority);
			}
		}

		public void delete() {
			// Delete the element from the heap
			heap.delete(index);
		}

		public Double getPriority() {
			return priority;
		}

		public T getUserData() {
			return userData;
		}

		public boolean isInHeap() {
			if (heap != null) {
				return true;
			} else {
				return false;
			}
		}

		public void setUserData(T data) {
			userData = data;
		}

		public String toString() {
			return priority + " - " + userData;
		}
	}

	private  double[] arrayK;
	private T[] arrayV;
	
	private int size = 0;
	
	private final BinaryHeapNode<T> nodeFlyWeight = new BinaryHeapNode<T>();

	private int lastUpHeapIndex;

	public BinaryHeapDoubleObjectFlyWeight() {
		this(100);
	}

	public BinaryHeapDoubleObjectFlyWeight(int initialSize) {
		arrayK = new double[initialSize + 1]; // array[0] has no use!!
		arrayV = (T[]) new Object[initialSize + 1]; // array[0] has no use!!
	}

	public void clear() {
		for (int i = 1; i <= size; i++) { // array[0] is not used.
			arrayK[i] = 0.0;
			arrayV[i] = null;
		}
		size = 0;
	}

	/**
	 * A null priority throws NullPointerException on unboxing or comparison. Returns null when the
	 * priority is above maxAllowedPriority, otherwise the shared flyweight.
	 */
	public HeapElement<Double, T> add(Double priority, T item) {
		if ((maxAllowedPriority != null) && (maxAllowedPriority.compareTo(priority) < 0)) { // priority above the allowed maximum
			return null;
		}
		add(priority.doubleValue(), item);
		nodeFlyWeight.set(item, priority, this, lastUpHeapIndex);
		return nodeFlyWeight;
	}

	public boolean add(double priority, T item) {
		// A priority equal to the maximum is still accepted.
		if ((maxAllowedPriority != null) && (maxAllowedPriority < priority)) { // priority above the allowed maximum
			return false;
		}
		if (size + 1 == arrayK.length) {
			increaseArray();
		}
		size++;
		arrayK[size] = priority;
		arrayV[size] = item;
		upHeap(size);
		return true;
	}

	private void swapElements(int indexA, int indexB) {
		if (indexA == indexB) {
			// nothing to do
			return;
		}
		double t = arrayK[indexA];
		arrayK[indexA] = arrayK[indexB];
		arrayK[indexB] = t;
		T t2 = arrayV[indexA];
		arrayV[indexA] = arrayV[indexB];
		arrayV[indexB] = t2;
	}

	public T poll() {
		if (size <= 0) {
			return null;
		}
		T min = arrayV[1];
		delete(1);
		return min;
	}

	public double findMinPriorityRaw() {
		if (size == 0) {
			// An empty heap yields positive infinity, which sorts above every finite priority;
			// findMinPriority returns null instead.
			return Double.POSITIVE_INFINITY; // no min exists.
		}
		return arrayK[1];
	}
	
	public Double findMinPriority() {
		if (size == 0) {
			return null; // no min exists.
		}
		return arrayK[1];
	}

	public T peek() {
		if (size == 0) {
			return null; // no top exists.
		}
		return arrayV[1]; // the min is the root of the heap
	}

	public boolean isEmpty() {
		if (size == 0) {
			return true;
		}
		return false;
	}

	public int size() {
		return size;
	}

	public Iterator<HeapElement<Double, T>> iterator() {
		return new Iterator<HeapElement<Double, T>>() {

			// Elements that a removal lifts before current are returned after the array slots.
			private int current = 0;
			private ArrayDeque<BinaryHeapNode<T>> liftedNodes = new ArrayDeque<BinaryHeapNode<T>>();
			private int fromQueue = 0;

			public boolean hasNext() {
				if ((current < size) || !liftedNodes.isEmpty()) {
					return true;
				}
				return false;
			}

			public HeapElement<Double, T> next() {
				if ((current < 0) || ((current >= size) && liftedNodes.isEmpty())) {
					throw new IllegalStateException();
				}
				int slot;
				if (current >= size) {
					BinaryHeapNode<T> n = liftedNodes.poll();
					slot = size;
					while ((arrayV[slot] != n.userData) || (Double.compare(arrayK[slot], n.priority) != 0)) {
						slot--;
					}
					fromQueue = slot;
				} else {
					fromQueue = 0;
					slot = ++current;
				}
				// Refills the shared node, so an element returned earlier now shows this slot's
				// data.
				nodeFlyWeight.set(arrayV[slot], arrayK[slot],BinaryHeapDoubleObjectFlyWeight.this,slot);
				return nodeFlyWeight;
			}

			public void remove() {
				if (fromQueue > 0) {
					delete(fromQueue);
					fromQueue = 0;
					return;
				}
				double lastK = arrayK[size];
				T lastV = arrayV[size];
				delete(current);
				// A larger priority in the slot means the last element was lifted above current.
				if ((current <= size) && (arrayK[current] > lastK)) {
					BinaryHeapNode<T> n = new BinaryHeapNode<T>();
					n.set(lastV, lastK, null, 0);
					liftedNodes.add(n);
				} else {
					current--;
				}
			}
		};
	}

	// INTERNAL FUNCTIONS FOR THIS HEAP -------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private void decreaseKey(int index, double priority) {
		// A larger priority throws, an equal one changes nothing, and a smaller one is stored and
		// sifted up.
		if (arrayK[index] < priority) {
			throw new IllegalStateException("decreaseKey(" + index + ", " + priority + ") called, but priority=" + arrayK[index]);
		} else if (arrayK[index] == priority) {
			return;
		}
		arrayK[index] = priority;
		upHeap(index);
	}

	/**
	 * idx is a 1-based slot in 1..size; the last element fills it and is sifted down or up. Returns the
	 * removed value.
	 */
	private T delete(int idx) {
		swapElements(idx, size); // swap with last
		T t = arrayV[size];
		// Clearing the value slot lets the removed object be garbage collected.
		arrayV[size] = null;
		arrayK[size] = 0.0;
		size--;
		downHeap(idx);
		if (idx <= size) {
			upHeap(idx);
		}
		return t;
	}

	private void downHeap(int v) {
		// v = index of the element which should be moved down
		while (true) {
			// a) both childs
			// b) one child
			// c) no child
			int u = v;
			if (((2 * u) + 1) <= size) {
				// a) both childs
				// first test with the left child
				if (arrayK[u] > arrayK[2 * u]) {
					v = 2 * u;
				}
				// swap with the right child
				if (arrayK[v] > arrayK[(2 * u) + 1]) {
					v = (2 * u) + 1;
				}
			} else if ((2 * u) <= size) {
				// b) one child (the left)
				if (arrayK[u] > arrayK[2 * u]) {
					v = 2 * u;
				}
			}
			if (u == v) {
				return;
			}
			swapElements(u, v);
		}
	}

	private void upHeap(int v) {
		int u = v / 2; // get the parent
		// Strict comparison keeps equal priorities in place; u reaching 0 ends at the root.
		while ((u >= 1) && (arrayK[v] < arrayK[u])) {
			// swap with parent u
			swapElements(v, u);
			v = u;
			u = v / 2;
		}
		lastUpHeapIndex = v;
	}

	@SuppressWarnings({ "unchecked" })
	private void increaseArray() {
		double[] old1 = arrayK;
		// The new length is 2 * old + 1, so 101 becomes 203; only slots 1..size are copied.
		arrayK = new double[(old1.length * 2) + 1];
		System.arraycopy(old1, 1, arrayK, 1, size); // array[0] has no use
		
		T[] old2 = arrayV;
		arrayV = (T[]) new Object[(old2.length * 2) + 1];
		System.arraycopy(old2, 1, arrayV, 1, size); // array[0] has no use
	}

	public String toString() {
		StringBuilder string = new StringBuilder();
		string.append("[<");
		for (int i = 1; i <= size; i++) { // ignore array[0], we dont use it
			if (i > 1) {
				string.append(">, <");
			}
			string.append(arrayK[i]);
			string.append(", ");
			string.append(arrayV[i]);
		}
		string.append(">]");
		return string.toString();
	}
}
