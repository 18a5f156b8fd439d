/*
 * Presents loose elements plus a series of live member collections as one collection, without
 * copying any of them. Elements given to add go into the internal singleElements list, while
 * addAll and addCollection register a whole collection as a further part, so later changes to that
 * part show through. Lookups and the iterator visit singleElements first and then each part in the
 * order it was added, and removals go to whichever part holds the element.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.general.ProGuardSerializable;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A view of multiple {@link Collection}s combined into a single
 * {@link Collection}.
 */
public class CompositeCollection<T> extends AbstractCollection<T> implements Collection<T>, ProGuardSerializable {
	private static final long serialVersionUID = 1L; // increase if class attributes changed!!!!
	
	protected List<T> singleElements;
	/**
	 * Registered parts, held by reference rather than copied.
	 */
	protected List<Collection<? extends T>> collections;

	public CompositeCollection() {
		singleElements = new ArrayList<>();
		collections = new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	public CompositeCollection(Collection<? extends T>... colls) {
		this();
		addCollections(colls);
	}
	
	public CompositeCollection(Collection<? extends Collection<? extends T>> colls) {
		this();
		addCollections(colls);
	}
		
	@Override
	public int size() {
		// Recomputed on every call as the sum of all part sizes, so the cost grows with the number
		// of parts.
		int size = singleElements.size();
		for (Collection<? extends T> c : collections) {
			size += c.size();
		}
		return size;
	}

	@Override
	public boolean isEmpty() {
		if (!singleElements.isEmpty()) {
			return false;
		}
		for (Collection<? extends T> c : collections) {
			if (!c.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean contains(Object obj) {
		if (singleElements.contains(obj)) {
			return true;
		}
		for (Collection<? extends T> c : collections) {
			if (c.contains(obj)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			// currentIter is the part being read, and lastIter is the part that produced the last
			// element from next. Before any call to next, lastIter is the singleElements iterator,
			// so remove goes to that iterator.
			Iterator<? extends T> currentIter;
			Iterator<? extends T> lastIter;
			Iterator<Collection<? extends T>> collectionsIter;

			{
				lastIter = currentIter = singleElements.iterator();
				collectionsIter = collections.iterator();
			}

			@Override
			public boolean hasNext() {
				// Skips empty parts: with an empty singleElements and parts of sizes 0 and 2, the
				// first call advances twice before returning true.
				while (!currentIter.hasNext()) {
					if (!collectionsIter.hasNext()) {
						return false;
					}
					currentIter = collectionsIter.next().iterator();
				}
				return true;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				lastIter = currentIter;
				return currentIter.next();
			}

			@Override
			public void remove() {
				// Removes the element from the underlying part that returned it, even if hasNext has
				// moved on to the next part.
				lastIter.remove();
			}

		};
	}

	@Override
	public boolean add(T obj) {
		// Single elements always go to the internal list, never into a registered part.
		return singleElements.add(obj);
	}

	@Override
	public boolean remove(Object obj) {
		// Removes only the first match, searching singleElements before the parts in the order
		// they were added.
		if (singleElements.remove(obj)) {
			return true;
		}
		for (Collection<? extends T> c : collections) {
			if (c.remove(obj)) {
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

	@Override
	public boolean addAll(Collection<? extends T> coll) {
		// Registers the argument as a new part instead of copying its elements, so it returns true
		// even for an empty argument.
		return collections.add(coll);
	}

	@Override
	public boolean removeAll(Collection<?> coll) {
		boolean changed = singleElements.removeAll(coll);
		for (Collection<? extends T> c : collections) {
			changed |= c.removeAll(coll);
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> coll) {
		boolean changed = singleElements.retainAll(coll);
		for (Collection<? extends T> c : collections) {
			changed |= c.retainAll(coll);
		}
		return changed;
	}

	@Override
	public void clear() {
		singleElements.clear();
		// Only detaches the parts; their own contents are left untouched.
		collections.clear();
	}
	
	public void addCollection(Collection<? extends T> col) {
		// Null parts are dropped here, so iteration and the other loops never meet a null
		// collection.
		if (col == null) {
			return;
		}
		collections.add(col);
	}
	
	@SuppressWarnings("unchecked")
	public void addCollections(Collection<? extends T>... cols) {
		addCollections(Arrays.asList(cols));
	}

	public void addCollections(Collection<? extends Collection<? extends T>> cols) {
		for (Collection<? extends T> col : cols) {
			addCollection(col);
		}
	}
}
