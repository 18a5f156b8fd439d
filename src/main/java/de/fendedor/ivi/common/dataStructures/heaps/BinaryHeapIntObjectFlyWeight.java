package de.fendedor.ivi.common.dataStructures.heaps;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Same layout as the double variant, with int priorities in arrayK. The HeapElement from
 * add(Integer, T) and from iterator next() is the one shared nodeFlyWeight, overwritten by the
 * next call.
 */
public  class BinaryHeapIntObjectFlyWeight<T> extends AbstractHeap<Integer, T> implements HeapIntObject<T> {

	private static class BinaryHeapNode<T> implements HeapElement<Integer, T> {

		private T userData;
		private Integer priority;
		private  BinaryHeapIntObjectFlyWeight<T> heap;
		private int index;


		private void set(T userData, Integer priority, BinaryHeapIntObjectFlyWeight<T> heap, int index) {
			this.userData = userData;
			this.priority = priority;
			this.heap = heap;
			this.index = index;
		}


		public void decreasePriority(Integer newPriority) {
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

		public Integer getPriority() {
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

	private int[] arrayK;
	private T[] arrayV;
	private int size = 0;
	
	private final BinaryHeapNode<T> nodeFlyWeight = new BinaryHeapNode<T>();

	private int lastUpHeapIndex;

	public BinaryHeapIntObjectFlyWeight() {
		this(100);
	}

	public BinaryHeapIntObjectFlyWeight(int initialSize) {
		arrayK = new int[initialSize + 1]; // array[0] has no use!!
		arrayV = (T[]) new Object[initialSize + 1]; // array[0] has no use!!
	}

	public void clear() {
		for (int i = 1; i <= size; i++) { // array[0] is not used.
			arrayK[i] = 0;
			arrayV[i] = null;
		}
		size = 0;
	}

	/**
	 * A null priority throws NullPointerException. Returns null when the priority is above
	 * maxAllowedPriority, otherwise the shared flyweight.
	 */
	public HeapElement<Integer, T> add(Integer priority, T item) {
		if ((maxAllowedPriority != null) && (maxAllowedPriority.compareTo(priority) < 0)) { // priority above the allowed maximum
			return null;
		}
		add(priority.intValue(), item);
		nodeFlyWeight.set(item, priority, this, lastUpHeapIndex);
		return nodeFlyWeight;
	}

	public boolean add(int priority, T item) {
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
		Integer t = arrayK[indexA];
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

	public int findMinPriorityRaw() {
		if (size == 0) {
			// An empty heap yields Integer.MAX_VALUE, which cannot be told apart from a stored
			// MAX_VALUE priority; findMinPriority returns null instead.
			return Integer.MAX_VALUE; // no min exists.
		}
		return arrayK[1];
	}
	
	
	public Integer findMinPriority() {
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

	/**
	 * Walks the slots in array order. Elements that a removal lifts before current are returned
	 * after the array slots.
	 */
	private abstract class SlotIterator<E> implements Iterator<E> {

		private int current = 0;
		private ArrayDeque<BinaryHeapNode<T>> liftedNodes = new ArrayDeque<BinaryHeapNode<T>>();
		private int fromQueue = 0;

		public boolean hasNext() {
			if ((current < size) || !liftedNodes.isEmpty()) {
				return true;
			}
			return false;
		}

		/**
		 * Returns the slot of the next element.
		 */
		protected int nextSlot() {
			if ((current < 0) || ((current >= size) && liftedNodes.isEmpty())) {
				throw new IllegalStateException();
			}
			if (current >= size) {
				BinaryHeapNode<T> n = liftedNodes.poll();
				fromQueue = size;
				while ((arrayV[fromQueue] != n.userData) || (arrayK[fromQueue] != n.priority)) {
					fromQueue--;
				}
				return fromQueue;
			}
			fromQueue = 0;
			return ++current;
		}

		public void remove() {
			if (fromQueue > 0) {
				delete(fromQueue);
				fromQueue = 0;
				return;
			}
			int lastK = arrayK[size];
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
	}

	public Iterator<HeapElement<Integer, T>> iterator() {
		return new SlotIterator<HeapElement<Integer, T>>() {

			public HeapElement<Integer, T> next() {
				int current = nextSlot();
				// Refills the shared node, so an element returned earlier now shows this slot's
				// data.
				nodeFlyWeight.set(arrayV[current], arrayK[current],BinaryHeapIntObjectFlyWeight.this,current);
				return nodeFlyWeight;
			}
		};
	}


	/**
	 * Yields priorities in array order, which is not sorted order.
	 */
	public Iterator<Integer> iteratorKeys() {
		return new SlotIterator<Integer>() {

			public Integer next() {
				return arrayK[nextSlot()];
			}
		};
	}


	/**
	 * Yields values in array order, not by priority.
	 */
	public Iterator<T> iteratorValues() {
		return new SlotIterator<T>() {

			public T next() {
				return arrayV[nextSlot()];
			}
		};
	}




	// INTERNAL FUNCTIONS FOR THIS HEAP -------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private void decreaseKey(int index, Integer priority) {
		// The Integer argument is unboxed, so == compares values; a null priority throws
		// NullPointerException.
		if (arrayK[index] < priority) {
			throw new IllegalStateException("decreaseKey(" + index + ", " + priority + ") called, but priority=" + arrayK[index]);
		} else if (arrayK[index] == priority) {
			return;
		}
		// Only a strictly smaller priority gets here, so sifting up alone restores order.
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
		arrayV[size] = null;
		arrayK[size] = 0;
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
			// Descends to the smaller child only if it is strictly smaller than u; ties stop the
			// loop.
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
		int[] old1 = arrayK;
		// The new length is 2 * old + 1, so 101 becomes 203; only slots 1..size are copied.
		arrayK = new int[(old1.length * 2) + 1];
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
