package de.fendedor.ivi.common.dataStructures.heaps;

import de.fendedor.ivi.common.cache.FlyWeightObjectCache;
import de.fendedor.ivi.common.dataStructures.arrays.DynamicArray;

import java.util.Iterator;
import java.util.Stack;

/**
 * An implementation of a FibonacciHeap.
 *
 * @param <P>
 *            The type of the priority.
 * @param <T>
 *            The type of the user data.
 */
public class FibonacciHeap<P extends Comparable<P>, T> extends AbstractHeap<P, T> implements Heap<P, T> {

	/**
	 * An element in the fibonacci heap. <br/>
	 * It references the parent node, the two sibling nodes and a child node. If
	 * there are no child nodes for this node, the child reference is set to
	 * null.
	 *
	 * @param <P>
	 * @param <T>
	 */
	private static class FibonacciHeapNode<P extends Comparable<P>, T> implements Heap.HeapElement<P, T> {
		private T userData;
		private P priority;

		private FibonacciHeapNode<P, T> parent;
		private FibonacciHeapNode<P, T> prevSibling;
		private FibonacciHeapNode<P, T> nextSibling;
		private FibonacciHeapNode<P, T> child;
		private int degree;

		private boolean mark;

		private FibonacciHeap<P, T> heap;

		FibonacciHeapNode(final T userObject, final P priority) {
			init(userObject, priority);
		}

		/**
		 * Resets every link so that a node reused from the object cache starts as a one-element
		 * sibling ring with no parent, no child and no mark. The heap reference is not set here;
		 * add sets it.
		 */
		public void init(final T initUserData, final P initPriority) {
			userData = initUserData;
			priority = initPriority;
			parent = null;
			prevSibling = this; // loop to this in list, i.e, it's one element
			// only
			nextSibling = this; // loop to this in list
			child = null;
			degree = 0;
			mark = false;
		}

		public void setHeap(final FibonacciHeap<P, T> heap) {
			this.heap = heap;
		}

		/* (non-Javadoc)
		 * @see de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement#decreasePriority(P)
		 */
		@Override
		public void decreasePriority(final P newPriority) {
			if (heap == null) {
				throw new IllegalStateException("Element not in Heap!");
			} else {
				heap.decreaseKey(this, newPriority);
			}
		}

		/* (non-Javadoc)
		 * @see de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement#isInHeap()
		 */
		@Override
		public boolean isInHeap() {
			if (heap != null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public String toString() {
			return new StringBuilder("[").append(userData).append(", ").append(degree).append("]").toString();
		}

		/* (non-Javadoc)
		 * @see de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement#getPriority()
		 */
		@Override
		public P getPriority() {
			return priority;
		}

		/* (non-Javadoc)
		 * @see de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement#getUserData()
		 */
		@Override
		public T getUserData() {
			return userData;
		}

		/* (non-Javadoc)
		 * @see de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement#setUserData(T)
		 */
		@Override
		public void setUserData(final T data) {
			userData = data;
		}

		/* (non-Javadoc)
		 * @see de.fendedor.ivi.common.dataStructures.heaps.Heap.HeapElement#delete()
		 */
		@Override
		public void delete() {
			if (heap == null) {
				throw new IllegalStateException("Element not in Heap!");
			} else {
				heap.delete(this);
			}
		}

	}

	/**
	 * holds the value that is used as priority to move an element to the top
	 * of the heap before it is removed.
	 */
	private P negativInfinity;

	/**
	 * points to the minimal element in the heap.
	 */
	private FibonacciHeapNode<P, T> min;
	private int size;

	/**
	 * Null unless enableObjectCache(true) was called. When set, polled nodes go back into this
	 * cache and add hands them out again, so a handle kept after poll may later stand for a
	 * different element.
	 */
	FlyWeightObjectCache<FibonacciHeapNode<P, T>> objectCache;

	/**
	 * Constructs a new fibonacci heap. <br/>
	 * You should give this heap a defined negative infinity value. This is used
	 * implicitly when an element is deleted.
	 *
	 * @param negativInfinity
	 *            the value used as heap-intern negative infinity.
	 */
	public FibonacciHeap(final P negativInfinity) {
		// Must be strictly smaller than every priority that is ever added. delete lowers a node to
		// this value and relies on the node then becoming min.
		this.negativInfinity = negativInfinity;
		objectCache = null;
		clear();
	}

	@Override
	public void clear() {
		min = null;
		size = 0;
	}

	/**
	 * Enables or disables the usage of the object cache.
	 * Set this to true if you think that there are a lot of {@link #add(Comparable, Object)} calls made.
	 * @param enable Enables the object cache when set to true.
	 */
	public void enableObjectCache(final boolean enable) {
		// Disabling only drops the cache; nodes it already created stay valid.
		if (enable) {
			if (objectCache == null) {
				objectCache = new FlyWeightObjectCache<>(
						new FlyWeightObjectCache.FlyWeightObjectSupport<FibonacciHeapNode<P, T>>() {

					@Override
					public FibonacciHeapNode<P, T> createNewFlyWeigthObject() {
						return new FibonacciHeapNode<>(null, null);
					}

					// Nothing needs resetting here, because init overwrites every field on reuse.
					// The heap reference is the exception, and add sets that.
					@Override
					public void resetFlyWeigthObject(final FibonacciHeapNode<P, T> obj) {
					}
				});
			}
		} else {
			objectCache = null;
		}
	}

	/**
	 * adds an element into this heap.
	 *
	 * @param priority
	 *            The priority of the new element. Is boxxed as required.
	 */
	@Override
	public HeapElement<P, T> add(final P priority, final T item) {
		// A priority above the limit is rejected with null, and size and structure stay unchanged.
		if ((maxAllowedPriority != null) && (maxAllowedPriority.compareTo(priority) < 0)) {
			return null;
		}
		FibonacciHeapNode<P, T> newNode;
		if (objectCache != null) {
			newNode = objectCache.getObject();
			newNode.init(item, priority);
		} else {
			newNode = new FibonacciHeapNode<>(item, priority);
		}
		size++;
		newNode.setHeap(this);
		if (min == null) {
			min = newNode;
		} else {
			// The new node joins the root list beside min. min changes only on a strictly smaller
			// priority, so on a tie the current minimum is kept.
			concatenateSiblings(newNode, min);
			if (newNode.priority.compareTo(min.priority) < 0) {
				min = newNode;
			}
		}
		return newNode;
	}

	/**
	 * Unlinks x and leaves it as its own one-element ring. A node that is already alone is
	 * returned unchanged.
	 */
	private void removeFromSiblings(final FibonacciHeapNode<P, T> x) {
		if (x.nextSibling == x) {
			return; // nothing to remove...
		}
		x.nextSibling.prevSibling = x.prevSibling;
		x.prevSibling.nextSibling = x.nextSibling;
		x.nextSibling = x;
		x.prevSibling = x;
	}

	/**
	 * Splices the ring holding a into the ring holding b, directly after b. Example: a alone and
	 * the ring b->c->b give b->a->c->b.
	 */
	private void concatenateSiblings(final FibonacciHeapNode<P, T> a, final FibonacciHeapNode<P, T> b) {
		// Insert node next to min, but retain sibling link in node
		a.nextSibling.prevSibling = b;
		b.nextSibling.prevSibling = a;
		final FibonacciHeapNode<P, T> origAnext = a.nextSibling; // branch link

		a.nextSibling = b.nextSibling; // link node next to min in min list
		b.nextSibling = origAnext; // and finish the branch for a proper loop
	}

	/**
	 * returns true if this heap is empty.
	 *
	 * @return boolean which is true if this heap is empty, false otherwise.
	 */
	@Override
	public boolean isEmpty() {
		if (min == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * finds the minimum priority or returns null if no minimum could be found.
	 *
	 * @return the minimum priority or null if there is no minimum.
	 */
	@Override
	public P findMinPriority() {
		if (min == null) {
			return null;
		} else {
			return min.priority;
		}
	}

	@Override
	public T peek() {
		if (min == null) {
			return null;
		} else {
			return min.userData;
		}
	}

	@Override
	public int size() {
		return size;
	}

	/**
	 * removes and returns the user data of the minimum element or null if
	 * there is no minimum.
	 *
	 * @return Object or null.
	 */
	@Override
	public T poll() {

		if (min == null) {
			return null;
		} else { // need to add all children of min to root
			if (min.child != null) { // need to add all children of min to root
				// All children share one ring. Clearing parent on each one stops once the walk
				// wraps back to an already cleared child, which is after exactly one round.
				FibonacciHeapNode<P, T> tmp = min.child;
				while (tmp.parent != null) {
					tmp.parent = null;
					tmp = tmp.nextSibling;
				}

				// The whole child ring joins the root list before min is removed, so consolidate
				// treats the children as roots.
				concatenateSiblings(tmp, min);
			}
		}
		final FibonacciHeapNode<P, T> oldMin = min;
		/* Is this node the only node? */
		if (min.nextSibling == min) {
			min = null;
		} else {
			/* Make min point to any node that is not min! We next
			 * will fix the pointer */
			min = min.nextSibling;
			// min is moved off the old minimum first, because consolidate starts its walk at min
			// and must not visit the removed node.
			removeFromSiblings(oldMin);

			consolidate(); // consolidate heap.

		}

		// remove
		size--;
		// After this, isInHeap answers false, and decreasePriority and delete throw for this
		// handle.
		oldMin.setHeap(null);
		if (objectCache != null) {
			// The data is read before the node goes back to the cache, which may hand it out
			// again.
			final T userObj = oldMin.userData;
			objectCache.returnObject(oldMin);
			return userObj;
		} else {
			return oldMin.userData;
		}
	}

	/**
	 * Scratch table reused across polls. Slot d holds the one root of degree d found so far.
	 */
	private DynamicArray<FibonacciHeapNode<P, T>> newRoots = new DynamicArray<>(10);

	private void consolidate() {
		// The size still counts the node being polled. Example: size 100 gives (int)(2 * 4.605) +
		// 1 = 10. The table shrinks to twice this only after it grows past four times this, so it
		// is not resized on every poll.
		int l = (int) (2.0 * Math.log(size())) + 1;
		if (newRoots.length() > (l * 4)) {
			newRoots.setLength(l * 2, false); // shrink array...
		} else {
			newRoots.ensureMinLength(l, false); // increase array...
		}
		newRoots.clear();

		FibonacciHeapNode<P, T> x;
		Integer currDegree;
		FibonacciHeapNode<P, T> y;

		FibonacciHeapNode<P, T> node = min;
		FibonacciHeapNode<P, T> start = min;
		do {
			x = node;
			currDegree = x.degree;
			while (true) {
				y = newRoots.get(currDegree);
				if (y == null) {
					break;
				}

				// After the swap, x has the smaller or equal priority and stays a root, while y
				// becomes its child.
				if (x.priority.compareTo(y.priority) > 0) {
					final FibonacciHeapNode<P, T> tmp = x;
					x = y;
					y = tmp;
				}
				// y leaves the root list, so the end marker moves to a node that stays in it.
				if (y == start) {
					start = start.nextSibling; // can't remove start from list so
					// change it to next one.
				}
				// If the node being walked is removed, the walk steps back to its predecessor, so
				// the following nextSibling still reaches the next unvisited root.
				if (y == node) {
					node = node.prevSibling; // moved in front of element that
					// must be moved -> moved back...
				}
				link(y, x);
				// x now has one more child, so the search continues at the next degree and the old
				// slot is emptied.
				newRoots.set(currDegree++, null);
			}
			newRoots.set(currDegree, x);

			node = node.nextSibling;
		} while (node != start);

		// find minimum:
		min = null;
		// The table entries are exactly the remaining roots, so the new minimum is the smallest of
		// them.
		for (int s = newRoots.length() - 1; s >= 0; s--) {
			final FibonacciHeapNode<P, T> v = newRoots.get(s);
			if (v != null) {
				if ((min == null) || (v.priority.compareTo(min.priority) < 0)) {
					min = v;
				}
			}
		}
	}

	/**
	 * y must be a root. It is detached, added to the child ring of x, and its mark is cleared.
	 */
	private void link(final FibonacciHeapNode<P, T> y, final FibonacciHeapNode<P, T> x) {
		removeFromSiblings(y);
		y.parent = x; // Y is now the child of X, but degree[X] is not
		// incremented
		if (x.child == null) {
			x.child = y;
		} else { // there have already been other children...
			concatenateSiblings(x.child, y);
		}
		x.degree++; // NOW this has been incremented.
		y.mark = false; // Y is now in the non-marked state.
	}

	/**
	 * An equal priority is accepted and a larger one throws. The node is cut to the root list only
	 * if it now beats its parent. min is non-null here because the node is in this heap.
	 */
	protected void decreaseKey(final FibonacciHeapNode<P, T> node, final P priority) {
		if (node.priority.compareTo(priority) < 0) {
			throw new IllegalStateException(new StringBuilder("decreaseKey(").append(node).append(", ").append(priority).
					append(") called, but priority=").append(node.priority).toString());
		}
		node.priority = priority;
		final FibonacciHeapNode<P, T> parent = node.parent;
		if ((parent != null) && (node.priority.compareTo(parent.priority) < 0)) {
			cut(node, parent);
			cascadingCut(parent);
		}
		if (node.priority.compareTo(min.priority) < 0) {
			min = node;
		}
	}

	/**
	 * Lowers the node to negativInfinity and polls it. If another element had the same priority,
	 * min might not move to this node, so negativInfinity must be strictly smallest.
	 */
	private T delete(final FibonacciHeapNode<P, T> n) {
		final T element = n.userData;
		decreaseKey(n, negativInfinity);
		poll();
		return element;
	}

	/**
	 * Moves x from the children of y to the root list. If x was the only child, its next sibling
	 * is itself, so the second check leaves y with no children.
	 */
	private void cut(final FibonacciHeapNode<P, T> x, final FibonacciHeapNode<P, T> y) {
		if (y.child == x) {
			y.child = x.nextSibling; // arbitrary element of y.child
		}
		if (y.child == x) {
			y.child = null;
		}
		y.degree--;
		removeFromSiblings(x);
		// add x to root list...
		concatenateSiblings(x, min);
		x.parent = null;
		x.mark = false;
	}

	private void cascadingCut(FibonacciHeapNode<P, T> y) {
		FibonacciHeapNode<P, T> z = y.parent;
		while (z != null) { // this is no recursion,
			if (!y.mark) { // simply a while loop which
				y.mark = true; // runs in .parent references.
				return;
			} else {
				cut(y, z);
				y = z;
				z = y.parent;
			}
		}
	}

	@Override
	public String toString() {
		return new StringBuilder("Size: ").append(size()).append("-min").append(min).toString();

	}

	/**
	 * An iterator that iterates over all elements of the heap in no particular
	 * order.
	 */
	@Override
	public Iterator<HeapElement<P, T>> iterator() {

		// Depth-first walk. Each sibling ring is pushed whole, and a node's children are pushed
		// when that node is returned, so every node is returned once, in no particular order.
		return new Iterator<HeapElement<P, T>>() {
			Stack<FibonacciHeapNode<P, T>> elementsToDo; // holds elements that
			// are still needed to
			// show.

			{
				elementsToDo = new Stack<>();
				if (min != null) {
					addNodeListToStack(min);
				}
			}

			@Override
			public boolean hasNext() {
				if (elementsToDo.size() > 0) {
					return true;
				} else {
					return false;
				}
			}

			private void addNodeListToStack(final FibonacciHeapNode<P, T> nodeList) {
				final FibonacciHeapNode<P, T> s = nodeList;
				FibonacciHeapNode<P, T> c = s;
				if (c != null) {
					do {
						elementsToDo.push(c);
						c = c.nextSibling;
					} while (s != c);
				}
			}

			@Override
			public HeapElement<P, T> next() {
				final FibonacciHeapNode<P, T> n = elementsToDo.pop();
				addNodeListToStack(n.child);
				return n;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Not supported!");
			}

		};
	}

}
