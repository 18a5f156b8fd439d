/*
 * Presents an ordered series of inner lists as one List, reading and writing through to them
 * without copying. Index-based methods walk the inner lists in order, subtracting each list's size
 * from the index until one list is long enough, and then act on that list at the remaining offset.
 * Changes made through this object bump the inherited modCount, which the iterators compare
 * against; edits made directly on an inner list are not counted. Additions without a position go
 * to the last inner list, and whole collections are appended as new inner lists.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A view of multiple {@link List}s combined into a single {@link List}.
 */
public class CompositeList<T> extends AbstractList<T> implements List<T>, ProGuardSerializable {
	private static final long serialVersionUID = 1L; // increase if class attributes changed!!!!
	
	/**
	 * The inner lists in order. The second constructor stores the caller's list itself, so clear
	 * and addList also change that list.
	 */
	protected List<List<T>> collections;

	public CompositeList() {
		collections = new ArrayList<>();
	}

	public CompositeList(List<List<T>> colls) {
		collections = colls;
	}
	
	@Override
	public int size() {
		int size = 0;
		for (Collection<T> c : collections) {
			size += c.size();
		}
		return size;
	}

	@Override
	public boolean isEmpty() {
		for (Collection<T> c : collections) {
			if (!c.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean contains(Object obj) {
		for (Collection<T> c : collections) {
			if (c.contains(obj)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			// Iterator that produced the most recent element; remove delegates to it and throws
			// IllegalStateException before the first next.
			Iterator<T> lastIter = null;
			Iterator<T> currentIter = null;
			Iterator<List<T>> collectionsIter;
			int expectedModCount;

			{
				collectionsIter = collections.iterator();
				expectedModCount = modCount;
			}

			@Override
			public boolean hasNext() {
				// currentIter starts as null, so the first call pulls the first inner list's
				// iterator, and any empty inner lists are skipped.
				while (currentIter == null || !currentIter.hasNext()) {
					if (!collectionsIter.hasNext()) {
						return false;
					}
					currentIter = collectionsIter.next().iterator();
				}
				return true;
			}

			@Override
			public T next() {
				checkForComodification();
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				lastIter = currentIter;
				return currentIter.next();
			}

			@Override
			public void remove() {
				if (lastIter == null) {
					throw new IllegalStateException();
				}
				checkForComodification();
				lastIter.remove();
				// Both counters move together, so this iterator stays valid while other open
				// iterators of this list see the change.
				modCount++;
				expectedModCount++;
			}
			
			final void checkForComodification() {
			     if (modCount != expectedModCount)
			         throw new ConcurrentModificationException();
			}
			
		};
	}

	/**
	 * Builds a list iterator at the given overall index by finding which inner list holds that
	 * index and the offset within that list.
	 */
	private ListIterator<T> listIterator1(final int index) {
		final int size = size();
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("index: " + index + " - size: " + size);
		}
		int indexInList = index;
		int listIndex = 0;
		// With no elements, no inner iterator is created, and the cursor over the inner lists then
		// starts at the first one.
		if (size == 0) {
			indexInList = -1;
			listIndex = -1;
		} else if (index == size) {
			listIndex = collections.size() - 1;
			indexInList = collections.get(listIndex).size();
		} else {
			// Example: inner sizes 3 and 2 with index 4 give listIndex 1 and indexInList 1, which
			// is the second element of the second list.
			for (List<T> l : collections) {
				if (l.size() > indexInList) {
					break;
				}
				listIndex++;
				indexInList-=l.size();
			}
		}
		final int indexInListF = indexInList;
		final int listIndexF = listIndex;
		return new ListIterator<T>() {
			
            ListIterator<T> currentIter;
            ListIterator<List<T>> collectionsIter;
            int expectedModCount;
            int nextIndex;

            {
                currentIter = listIndexF < 0 ? null : collections.get(listIndexF).listIterator(indexInListF);
                // The outer cursor starts just after the current inner list, so hasNext moves on
                // to the following list when the current one runs out.
                collectionsIter = collections.listIterator(listIndexF + 1);
                expectedModCount = modCount;
                nextIndex = index;
            }

			@Override
			public boolean hasNext() {
				while (currentIter == null || !currentIter.hasNext()) {
					if (!collectionsIter.hasNext()) {
							return false;
					}
					currentIter = collectionsIter.next().listIterator();
				}
				return true;
			}

			@Override
			public boolean hasPrevious() {
                while (currentIter == null || !currentIter.hasPrevious()) {
                    if (!collectionsIter.hasPrevious()) {
                        return false;
                    }
                    currentIter = collectionsIter.previous().listIterator();
                }
                return true;
            }
			
			@Override
			public T previous() {
				checkForComodification();
				if (!hasPrevious()) {
					throw new NoSuchElementException();
				}
				return currentIter.previous();
			}

			@Override
			public T next() {
				checkForComodification();
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return currentIter.next();
			}

			@Override
			public void remove() {
				if (currentIter == null) {
					throw new IllegalStateException();
				}
				checkForComodification();
				currentIter.remove();
		        modCount++;
		        expectedModCount++;
			}
			
			@Override
			public void add(T e) {
				if (currentIter == null) {
					throw new IllegalStateException();
				}
				checkForComodification();
		        currentIter.add(e);
		        modCount++;
		        expectedModCount++;
			}

		    @Override
			public void set(T e) {
				if (currentIter == null) {
					throw new IllegalStateException();
				}
				checkForComodification();
		        currentIter.set(e);
		    }

			@Override
			public int nextIndex() {
				return nextIndex;
			}

			@Override
			public int previousIndex() {
				return nextIndex -1;
			}
			
			final void checkForComodification() {
			     if (modCount != expectedModCount)
			         throw new ConcurrentModificationException();
			}
			
		};
	}
	
	@Override
	public boolean add(T obj) {
		// Appends to the last inner list, creating one when there are none.
		return addToLastList(obj);
	}
	
	@Override
	public boolean remove(Object obj) {
		for (List<T> c : collections) {
			// Removes only the first match, searching the inner lists in order.
			if (c.remove(obj)) {
				modCount++;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> coll) {
		for (Object ele : coll) {
			if (!contains(ele)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Does not copy the given {@link Collection} if it is a {@link List};
	 * other collections are copied into a new {@link ArrayList}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean addAll(Collection<? extends T> coll) {
		if (coll == null) {
			throw new NullPointerException();
		}
		if (coll.isEmpty()) {
			return false;
		}
		// A List argument is kept by reference as a new inner list, so later changes to it show up
		// here; any other collection is copied first.
		if (coll instanceof List) {
			addList((List<T>) coll);
		} else {
			addList(new ArrayList<>(coll));
		}
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> coll) {
		boolean changed = false;
		for (List<T> c : collections) {
			changed |= c.removeAll(coll);
		}
		if (changed) {
			modCount++;
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> coll) {
		boolean changed = false;
		for (List<T> c : collections) {
			changed |= c.retainAll(coll);
		}
		if (changed) {
			modCount++;
		}
		return changed;
	}

	@Override
	public void clear() {
		// Drops the inner lists without clearing their contents.
		collections.clear();
		modCount++;
	}
	
	/**
	 * Adds the list to this CompositeList.
	 * Does not copy the list.
	 * @param col
	 */
	public void addList(List<T> col) {
		if (col == null) {
			return;
		}
		collections.add(col);
		modCount++;
	}
	
	public void addList(int listIndex, List<T> col) {
		if (col == null) {
			return;
		}
		collections.add(listIndex, col);
		modCount++;
	}

	@SuppressWarnings("unchecked")
	public void addLists(List<T>... cols) {
		addLists(Arrays.asList(cols));
	}

	public void addLists(List<List<T>> cols) {
		for (List<T> col : cols) {
			addList(col);
		}
	}
	
	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		if (c == null) {
			throw new NullPointerException("index: " + index + " - size: " + size());
		}
		// Appending at the end adds c as a new inner list rather than inserting it into an
		// existing one.
		if (index == size()) {
			return addAll(c);
		} else if (c.isEmpty()) {
			return false;
		}
		for (List<T> l  : collections) {
			// Example: with inner sizes 3 and 2 and index 4, the first list is skipped, index
			// becomes 1, and c is inserted at offset 1 of the second list.
			if (l.size() > index) {
				l.addAll(index, c);
				modCount++;
				return true;
			}
			index -= l.size();
		}
		//index is bigger than every list
		throw new IndexOutOfBoundsException("index: " + index + " - size: " + size());
	}

	@Override
	public T get(int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("index: " + index + " - size: " + size());
		}
		for (List<T> l  : collections) {
			// An index on a boundary belongs to the start of the next list: with sizes 3 and 2,
			// index 3 reads element 0 of the second list.
			if (l.size() > index) {
				return l.get(index);
			}
			index -= l.size();
		}
		//index is bigger than every list
		throw new IndexOutOfBoundsException("index: " + index + " - size: " + size());
	}

	@Override
	public T set(int index, T element) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("index: " + index + " - size: " + size());
		}
		for (List<T> l  : collections) {
			if (l.size() > index) {
				return l.set(index, element);
			}
			index -= l.size();
		}
		//index is bigger than every list
		throw new IndexOutOfBoundsException("index: " + index + " - size: " + size());
	}

	public List<T> getList(int index) {
		return collections.get(index);
	}
	
	public int getCountLists() {
		return collections.size();
	}
	
	public List<T> getFirstList() {
		if (collections.isEmpty()) {
			return null;
		}
		return collections.get(0);
	}
	
	public List<T> getLastList() {
		if (collections.isEmpty()) {
			return null;
		}
		return collections.get(collections.size()-1);
	}
	
	public boolean addToLastList(T element) {
		if (collections.isEmpty()) {
			collections.add(new ArrayList<>());
		}
		modCount++;
		return getLastList().add(element);
	}
	
	@Override
	public void add(int index, T element) {
		// Index 0 always goes to the front of the first inner list, even when that list is empty
		// and a later one is not.
		if (index == 0) {
			if (collections.isEmpty()) {
				collections.add(new ArrayList<>());
			}
			getFirstList().add(0, element);
			modCount++;
			return;
		}
		for (List<T> l  : collections) {
			// A boundary index inserts at the front of the next list: with sizes 3 and 2, add(3,
			// e) puts e before the second list's first element.
			if (l.size() > index) {
				l.add(index, element);
				modCount++;
				return;
			}
			index -= l.size();
		}
		// An index equal to the total size reaches 0 after the loop, so the element is appended:
		// with sizes 3 and 2, add(5, e) steps the index from 5 to 2 to 0.
		if (index == 0) {
			add(element);
			return;
		}
		//index is bigger than every list
		throw new IndexOutOfBoundsException("index: " + index + " - size: " + size());
	}

	@Override
	public T remove(int index) {
		for (List<T> l  : collections) {
			if (l.size() > index) {
				modCount++;
				return l.remove(index);
			}
			index -= l.size();
		}
		//index is bigger than every list
		throw new IndexOutOfBoundsException("index: " + index + " - size: " + size());
	}

	@Override
	public int indexOf(Object o) {
		// Accumulates the sizes of the lists already searched, which turns a position inside one
		// list into a position in the whole.
		int index = 0;
		for (List<T> l  : collections) {
			int i = l.indexOf(o);
			if (i >= 0) {
				return index + i;
			}
			index += l.size();
		}
		return -1;
	}
}
