package de.fendedor.ivi.common.dataStructures.heaps;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The heap is an implementation of a binary heap.
 * It does not allow null priorities!
 * 
 * @param <P> type of priorities
 * @param <T> type of values
 * */
public  class BinaryHeap<P extends Comparable<P>, T> extends AbstractHeap<P, T> implements Heap<P, T> {


	/**
	 * Handle given back by add. It keeps its heap and slot index so decreasePriority and delete
	 * reach it directly. After removal heap is null and index is -1.
	 */
	private static class BinaryHeapNode<P extends Comparable<P>, T> implements HeapElement<P, T> {

		private T userData;
		private P priority;
		private BinaryHeap<P, T> heap;
		private int index;

		private BinaryHeapNode(T userData, P priority) {
			if (priority == null) {
				throw new NullPointerException("priority must be != null");
			}
			this.userData = userData;
			this.priority = priority;
		}

		public void decreasePriority(P newPriority) {
			if (newPriority == null) {
				throw new NullPointerException("priority must be != null");
			} else if (heap == null) {
				throw new IllegalStateException("This element is not in Heap!");
			} else {
				heap.decreaseKey(this, newPriority);
			}
		}

		public void delete() {
			// Delete the element from the heap
			heap.delete(this);
		}

		public P getPriority() {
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

	private BinaryHeapNode<P, T>[] array;
	private int size = 0;

	public BinaryHeap() {
		this(100);
	}

	@SuppressWarnings({ "unchecked" })
	public BinaryHeap(int initialSize) {
		// Slot 0 stays empty so the children of slot i are 2i and 2i+1 and its parent is i/2.
		array = new BinaryHeapNode[initialSize + 1]; // array[0] has no use!!
	}

	public void clear() {
		for (int i = 1; i <= size; i++) { // array[0] is not used.
			if (array[i] != null) {
				// Tell the Nodes that they are no more part of the Heap
				array[i].index = -1;
				// Detached handles report isInHeap false and throw on decreasePriority.
				array[i].heap = null;
			}
			array[i] = null;
		}
		size = 0;
	}

	public HeapElement<P, T> add(P priority, T item) {
		if ((maxAllowedPriority != null) && (maxAllowedPriority.compareTo(priority) < 0)) { // priority above the allowed maximum
			return null;
		}
		BinaryHeapNode<P, T> newNode = new BinaryHeapNode<P, T>(item, priority);
		// The array length is capacity plus one. For example, initialSize 100 gives length 101,
		// and the 101st add grows it to 203.
		if (size + 1 == array.length) {
			increaseArray();
		}
		size++;
		newNode.index = size;
		newNode.heap = this;
		array[size] = newNode;
		upHeap(size);
		return newNode;
	}

	private void swapElements(int indexA, int indexB) {
		if (indexA == indexB) {
			// nothing to do
			return;
		}
		BinaryHeapNode<P, T> t = array[indexA];
		array[indexA] = array[indexB];
		array[indexB] = t;
		// Stored indexes must follow every move, since handles use them to find their slot.
		array[indexA].index = indexA;
		array[indexB].index = indexB;
	}

	public T poll() {
		if (size <= 0) {
			return null;
		}
		BinaryHeapNode<P, T> min = array[1];
		delete(min);
		return min.userData;
	}

	public P findMinPriority() {
		if (size == 0) {
			return null; // no min exists.
		}
		return array[1].priority;
	}

	public T peek() {
		if (size == 0) {
			return null; // no top exists.
		}
		return array[1].userData; // the min is the root of the heap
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

	@Override
	public Iterator<HeapElement<P, T>> iterator() {
		return new Iterator<HeapElement<P, T>>() {

			// current is the 1-based slot of the element last returned; iteration follows array
			// order, not priority order. Elements that a removal lifts before current are returned
			// after the array slots.
			private int current = 0;
			private ArrayDeque<BinaryHeapNode<P, T>> liftedNodes = new ArrayDeque<BinaryHeapNode<P, T>>();
			private BinaryHeapNode<P, T> lastFromQueue = null;

			public boolean hasNext() {
				if ((current < size) || !liftedNodes.isEmpty()) {
					return true;
				}
				return false;
			}

			public HeapElement<P, T> next() {
				if ((current < 0) || ((current >= size) && liftedNodes.isEmpty())) {
					throw new IllegalStateException();
				}
				if (current >= size) {
					lastFromQueue = liftedNodes.poll();
					return lastFromQueue;
				}
				lastFromQueue = null;
				current++;
				return array[current];
			}

			public void remove() {
				if (lastFromQueue != null) {
					lastFromQueue.delete();
					lastFromQueue = null;
					return;
				}
				BinaryHeapNode<P, T> last = array[size];
				array[current].delete();
				if ((last.heap != null) && (last.index < current)) {
					liftedNodes.add(last);
				} else {
					current--;
				}
			}
		};
	}

	// INTERNAL FUNCTIONS FOR THIS HEAP -------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private void decreaseKey(BinaryHeapNode<P, T> n, P priority) {
		if (n.heap != this) {
			throw new IllegalStateException();
		}
		// Only lowering or keeping the priority is allowed, so sifting up alone restores order.
		if (n.priority.compareTo(priority) < 0) {
			throw new IllegalStateException("decreaseKey(" + n + ", " + priority + ") called, but priority=" + n.priority);
		}
		n.priority = priority;
		upHeap(n.index);
	}

	private T delete(BinaryHeapNode<P, T> n) {
		if (n.heap != this) {
			throw new IllegalStateException();
		}
		if (size <= 0) {
			throw new IllegalStateException();
		}
		int idx = n.index;
		// The last element fills the freed slot and is sifted down or up from there.
		swapElements(idx, size); // swap with last
		array[size].index = -1;
		array[size].heap = null;
		array[size] = null; // clean-up last pos
		size--;
		downHeap(idx);
		if (idx <= size) {
			upHeap(idx);
		}
		return n.userData;
	}

	private void downHeap(int v) {
		// v = index of the element which should be moved down
		while (true) {
			// a) both childs
			// b) one child
			// c) no child
			int u = v;
			// Picks the smaller child only if it is strictly smaller than u; equal priorities
			// leave u in place.
			if (((2 * u) + 1) <= size) {
				// a) both childs
				// first test with the left child
				if (array[u].priority.compareTo(array[2 * u].priority) > 0) {
					v = 2 * u;
				}
				// swap with the right child
				if (array[v].priority.compareTo(array[(2 * u) + 1].priority) > 0) {
					v = (2 * u) + 1;
				}
			} else if ((2 * u) <= size) {
				// b) one child (the left)
				if (array[u].priority.compareTo(array[2 * u].priority) > 0) {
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

		// Strict comparison: an element equal to its parent stops here, and u reaching 0 means the
		// root was reached.
		while ((u >= 1) && (array[v].priority.compareTo(array[u].priority) < 0)) {
			// swap with parent u
			swapElements(v, u);
			v = u;
			u = v / 2;
		}
	}

	@SuppressWarnings({ "unchecked" })
	private void increaseArray() {
		BinaryHeapNode<P, T>[] old = array;
		array = new BinaryHeapNode[(old.length * 2) + 1];
		System.arraycopy(old, 1, array, 1, size); // array[0] has no use
	}

	public String toString() {
		StringBuilder string = new StringBuilder();
		string.append("[<");
		for (int i = 1; i <= size; i++) { // ignore array[0], we dont use it
			if (i > 1) {
				string.append(">, <");
			}
			string.append(array[i]);
		}
		string.append(">]");
		return string.toString();
	}
}
