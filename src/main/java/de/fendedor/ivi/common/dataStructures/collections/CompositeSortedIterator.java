package de.fendedor.ivi.common.dataStructures.collections;

import de.fendedor.ivi.common.dataStructures.heaps.BinaryHeap;
import de.fendedor.ivi.common.dataStructures.heaps.Heap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/** Die Klasse ist ein Iterator der über 1..n Iteratoren iteriert aber im Ergebnis durchgehend sortiert.
 * @param T Objekttyp
 * @param S Typ nach dem Sortiert ist
 */
public class CompositeSortedIterator<T, S extends Comparable<S>> implements SortedIterator<T, S> {

	/** Iteratoren über die iteriert wird */
	private final Collection<SortedIterator<T, S>> iters;

	/** Alle Elemente die aus den Iteratoren gesammelt wurden */
	private final Heap<S, T> currentElements;

	/** s mit dem zuletzt erfolg reich <code>next()</code> aufgerufen wurde */
	private S lastSortingValue;

	/** T mit dem zuletzt erfolg reich <code>next()</code> aufgerufen wurde */
	private T lastValue;

	/** S mit dem wenn vorhanden S mit dem nächsten der nächste Aufruf von <code>next</code> erfolgreich ist */
	private S nextSortingValue;

	/** Das Objekt das die Nächste Erfolgreich Ausgabe von <code>next</code>  ist */
	private T nextObjekt;

	/** Erzeugt einen Iterator mit den gegeben SortedIteratoren
	 * @param iters Iterator zum verkettenen, Koleektion wird als kopie verwendet
	 */
	public CompositeSortedIterator(final Collection<SortedIterator<T, S>> iters) {
		// Copies the caller's collection so that exhausted iterators can be removed here without
		// changing it. A LinkedList makes removal during iteration cheap.
		this.iters = new LinkedList<SortedIterator<T, S>>(iters);
		// The first fill reads one element per source iterator, so the heap starts with room for
		// that many.
		currentElements = new BinaryHeap<S, T>(iters.size());
	}

	/** Sammelt Elemente aus den Iteratoren in currentElements, erschöpfte Iteratoren werden entfernt
	 * @param min wenn nicht null, wird aus einem Iterator nur gelesen solange sein letzter Sortierwert nicht größer als min ist
	 */
	private void fillCurrentElements(final S min) {
		// With no source iterators left, only the elements already in the heap remain.
		if (iters.size() == 0) {
			return;
		}
		final Iterator<SortedIterator<T, S>> iter = iters.iterator();
		while (iter.hasNext()) {
			final SortedIterator<T, S> n = iter.next();
			if (!n.hasNext()) {
				iter.remove();
				continue;
			}
			// Without a limit, the do-while below reads exactly one element. With a limit, a
			// source whose last value already lies beyond min is left alone for this round.
			if ((min != null) && (n.lastSortingValue().compareTo(min) > 0)) {
				continue;
			}
			do {
				final T t = n.next();
				final S s = n.lastSortingValue();
				currentElements.add(s, t);
			} while (n.hasNext() && (min != null) && (n.lastSortingValue().compareTo(min) <= 0));
		}
	}

	@Override
	public T lastValue() {
		return lastValue;
	}

	@Override
	public S lastSortingValue() {
		return lastSortingValue;
	}

	@Override
	public boolean hasNext() {
		// An element is already buffered, so repeated hasNext calls neither refill nor advance.
		// nextSortingValue doubles as the "buffered" flag.
		if (nextSortingValue != null) {
			return true;
		}
		if (currentElements.size() == 0) {
			fillCurrentElements(null);
		} else {
			fillCurrentElements(lastSortingValue);
		}
		if (currentElements.size() == 0) {
			return false;
		}
		// Read the minimum before poll, because poll removes it.
		nextSortingValue = currentElements.findMinPriority();
		nextObjekt = currentElements.poll();
		return true;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		lastSortingValue = nextSortingValue;
		lastValue = nextObjekt;
		// Clearing the buffer makes the next hasNext fetch a new element.
		nextSortingValue = null;
		nextObjekt = null;
		return lastValue;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
