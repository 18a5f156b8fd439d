package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.filter.Filter;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Klasse die die Aufgabe besäzt einen Filter vor eine bestehende Collection zu hängen
 * Bei dieser Klasse wird <code>remove</code> für die Elemente der Collection nicht unterstützt
 */
public class FilteredCollections {

	/**
	 * Bestehende Tabelle wird so gefiltert das über die Gefilterte kollektion iteriert werden kann
	 * <code>delegate</code> Tabelle wird auf unveränderbar gesetzt sie das Ergebnis der Methode so muss
	 * der der Originale Collection überreichende Code sich dran halten sie nicht zu verändern
	 * @param delegate Tabelle über die Gefiltert werden soll
	 * @param filter Filter das Gefiltert werden soll
	 * @return eine Kollektion die die Funktion des Filters bei den Aufrufen simuliert
	 */
	public static <T> Collection<T> filteredCollection(final Collection<T> delegate, final Filter<T> filter) {
		// A live view with no copy. Each call walks the delegate and applies the filter again, so
		// changes to the delegate show through.
		return new AbstractCollection<T>() {
			@Override
			public Iterator<T> iterator() {
				return filteredIterator(delegate.iterator(), filter);
			}

			@Override
			public int size() {
				// Each call counts by running the filter over every element of the delegate.
				return calculateFilterdSize(delegate, filter);
			}
		};
	}

	/**
	 * Bestehende Tabelle wird so gefiltert das über die Gefilterte kollektion iteriert werden kann
	 * <code>delegate</code> Tabelle wird auf unveränderbar gesetzt sie das Ergebnis der Methode so muss
	 * der der Originale Collection überreichende Code sich dran halten sie nicht zu verändern
	 * @param delegate Tabelle über die Gefiltert werden soll
	 * @param filter Filter das Gefiltert werden soll
	 * @return eine Kollektion die die Funktion des Filter bei den Aufrufen simuliert
	 */
	public static <T> Set<T> filteredSet(final Set<T> delegate, final Filter<T> filter) {
		// Filtering a set keeps its elements unique, so the AbstractSet contract still holds.
		return new AbstractSet<T>() {
			@Override
			public Iterator<T> iterator() {
				return filteredIterator(delegate.iterator(), filter);
			}

			@Override
			public int size() {
				return calculateFilterdSize(delegate, filter);
			}
		};
	}

	/**
	 * Bestehende Tabelle wird so gefiltert das über die Gefilterte kollektion iteriert werden kann
	 * <code>delegate</code> Tabelle wird auf unveränderbar gesetzt sie das Ergebnis der Methode so muss
	 * der der Originale Collection überreichende Code sich dran halten sie nicht zu verändern
	 * @param delegate Tabelle über die Gefiltert werden soll
	 * @param filter Filter das Gefiltert werden soll
	 * @return eine Kollektion die die Funktion des Filter bei den Aufrufen simuliert
	 */
	public static <T> List<T> filteredList(final List<T> delegate, final Filter<T> filter) {
		// Inherited add, set and remove throw UnsupportedOperationException.
		return new AbstractList<T>() {
			@Override
			public Iterator<T> iterator() {
				return filteredIterator(delegate.iterator(), filter);
			}

			@Override
			public int size() {
				return calculateFilterdSize(delegate, filter);
			}

			@Override
			public T get(int index) {
				// Linear walk from the start. With accepted elements a, b, c, get(1) returns b.
				// Any index of 0 or below returns the first accepted element.
				Iterator<T> iter = delegate.iterator();
				while (iter.hasNext()) {
					T next = iter.next();
					if (filter.isOk(next)) {
						if (index <= 0) {
							return next;
						}
						--index;
					}
				}
				// die gefilterte Liste war zu klein
				throw new IndexOutOfBoundsException();
			}
		};
	}

	/**
	 * Bestehende Tabelle wird so gefiltert das über die Gefilterte kollektion iteriert werden kann
	 * <code>delegate</code> Tabelle wird auf unveränderbar gesetzt sie das Ergebnis der Methode so muss
	 * der der Originale Collection überreichende Code sich dran halten sie nicht zu verändern
	 * @param delegate Tabelle über die Gefiltert werden soll
	 * @param filter Filter das Gefiltert werden soll
	 * @return eine Kollektion die die Funktion des Filter bei den Aufrufen simuliert
	 */
	public static <K,V> Map<K,V> filteredMap(final Map<K,V> delegate, final Filter<Map.Entry<K,V>> filter) {
		return new AbstractMap<K, V>() {

			@Override
			public Set<Entry<K, V>> entrySet() {
				// The filter sees whole entries, so it can test key and value. Lookups in
				// AbstractMap go through this set and are linear.
				return filteredSet(delegate.entrySet(), filter);
			}
		};
	}

	private static <T> int calculateFilterdSize(final Collection<T> col, final Filter<T> filter) {
		int size = 0;
		Iterator<T> iter = col.iterator();
		while (iter.hasNext()) {
			T next = iter.next();
			// The filter runs again on every size and iteration call. Counts and iteration agree
			// only if its result per element stays the same.
			if (filter.isOk(next))
				++size;
		}
		return size;
	}

	/**
	 * Fügt einem anderen Iterator einen Filter hinzu so das einige Resultate verworfen werden
	 * @param delegate Iterator der gefilter werden soll
	 * @param filter Filter das Gefiltert werden soll
	 * @return Einen Iterator der simmuliert als wenn <code>delegate</code> Iterator der nur Elemente enthält die der Filter als Return liefert
	 */
	public static <T> Iterator<T> filteredIterator(final Iterator<T> delegate, final Filter<T> filter) {
		return new Iterator<T>() {
			T next;
			boolean nextValid = false;
			public boolean hasNext() {
				// Skips rejected elements until one is accepted. Once nextValid is true, further
				// calls do not advance the delegate.
				while (!nextValid && delegate.hasNext()) {
					next = delegate.next();
					nextValid = filter.isOk(next);
				}
				return nextValid;
			}

			public T next() {
				if (!hasNext())
					throw new NoSuchElementException();
				// Reset so the next hasNext fetches a fresh element.
				nextValid = false;
				return next;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Fügt einem anderen SortedIterator einen Filter hinzu so das einige Resultate verworfen werden
	 * @param delegate SortedIterator der gefilter werden soll
	 * @param filter Filter das Gefiltert werden soll
	 * @return Einen SortedIterator der simmuliert als wenn <code>delegate</code> Iterator der nur Elemente enhält die der Filter als Return liefert
	 */
	public static <T, S extends Comparable<S>> SortedIterator<T, S> filteredSortedIterator(final SortedIterator<T, S> delegate, final Filter<T> filter) {
		return new SortedIterator<T, S>() {
			T next;
			S s;
			S lastS;
			T lastObject;
			boolean nextValid = false;
			public boolean hasNext() {
				while (!nextValid && delegate.hasNext()) {
					next = delegate.next();
					// The sorting value is taken together with the element, because the delegate
					// moves on. After a hasNext call it may belong to the prefetched element
					// rather than to lastValue.
					s = delegate.lastSortingValue();
					nextValid = filter.isOk(next);
				}
				return nextValid;
			}

			public T next() {
				if (!hasNext())
					throw new NoSuchElementException();
				nextValid = false;
				lastObject = next;
				lastS = s;
				return next;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public T lastValue() {
				return lastObject;
			}

			@Override
			public S lastSortingValue() {
				return lastS;
			}
		};
	}
}
