package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * {@link List} Structure which has no size limitation.
 * Implementation uses many {@link List} internally.
 * This List should be used if a large list is assumed. It can contain more than Integer.MAX_VALUE objects.
 * 
 */
public class BigList<T> implements Iterable<T>, ProGuardSerializable, RandomAccess {
	private static final long serialVersionUID = 1L; // increase if class attributes changed!!!!	
	
	/**
	 * Each inner list holds at most this many elements. Index idx maps to list idx /
	 * MAX_ARRAY_SIZE at position idx % MAX_ARRAY_SIZE, so idx = MAX_ARRAY_SIZE + 5 gives list 1,
	 * position 5.
	 */
	private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 1024; //Max Array Size minus 1024
	private List<List<T>> lists;
	private long size;
	
	public BigList() {
		lists = new ArrayList<>();
		size = 0;
		// There is always at least one inner list, so getLastList has a list to return.
		lists.add(new ArrayList<>(1024));
	}
		
	public boolean isEmpty() {
		if (size == 0) {
			return true;
		}
		return false;
	}

	public long getSize() {
		return size;
	}

	public void clear() {
		size = 0;
		lists.clear();
		lists.add(new ArrayList<>(1024));
	}
	
	private List<T> getLastList() {
		return lists.get(lists.size() - 1);
	}

	public void addAll(Collection<T> obj) {
		for (T t : obj) {
			add(t);
		}
	}

	public void add(T obj) {
		List<T> l = getLastList();
		// A new inner list is started only once the last one is full. Every list but the last
		// stays exactly full, and the index arithmetic in get and remove depends on that.
		if (l.size() == MAX_ARRAY_SIZE) {
			l = new ArrayList<>(1024);
			lists.add(l);
		}
		l.add(obj);
		size++;
	}

	public T removeLast() {
		// An empty list returns null here instead of throwing.
		if (isEmpty()) {
			return null;
		}
		return remove(size-1);
	}

	public boolean remove(T obj) {
		boolean r = false;
		int i = 0;
		int s = lists.size();
		for (; i < s; i++) {
			if (lists.get(i).remove(obj)) {
				r = true;
				break;
			}
		}
		if (!r) {
			return false;
		}
		// The first element of each following list moves back one list, so the earlier lists stay
		// full.
		for (i = i + 1; i < s; i++) {
			lists.get(i-1).add(lists.get(i).remove(0));
		}
		size--;
		return true;
	}

	public T remove(long idx) {
		if (idx >= size) {
			throw new IndexOutOfBoundsException("Size="+size+" - Idx: "+idx);
		}
		int i = (int) (idx / MAX_ARRAY_SIZE);
		T obj = lists.get(i).remove((int) (idx % MAX_ARRAY_SIZE));
		int s = lists.size();
		// Same shifting as in remove(T), so the earlier lists stay full.
		for (i = i + 1; i < s; i++) {
			lists.get(i-1).add(lists.get(i).remove(0));
		}
		size--;
		return obj;
	}

	public T get(long idx) {
		return lists.get((int) (idx / MAX_ARRAY_SIZE)).get((int) (idx % MAX_ARRAY_SIZE));
	}

	/**
	 * Returns an Iterator over the elements in this list in proper sequence.
	 * Use the returned Iterator as performant as a common {@link List} Iterator.
     */
	@Override
	public Iterator<T> iterator() {
		// With a single inner list, that list's own iterator is used, and its remove also updates size.
		if (lists.size() == 1) {
			final Iterator<T> it = lists.get(0).iterator();
			return new Iterator<T>() {
				@Override
				public boolean hasNext() {
					return it.hasNext();
				}

				@Override
				public T next() {
					return it.next();
				}

				@Override
				public void remove() {
					it.remove();
					size--;
				}
			};
		}
		return new Iterator<T>() {
			long idx;

			@Override
			public boolean hasNext() {
				if (idx < size) {
					return true;
				}
				return false;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return get(idx++);
			}

			@Override
			public void remove() {
				// idx has already moved past the returned element. Stepping back makes the next
				// call return the element that shifted into its place.
				BigList.this.remove(--idx);
			}
		};
	}

}
