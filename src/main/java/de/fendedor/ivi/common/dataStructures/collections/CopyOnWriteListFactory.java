package de.fendedor.ivi.common.dataStructures.collections;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ein Factory wirde angelegt, so können verschiedene ListImplementation in Klassen eingesetzt werden
 * 
 * Diese Implementation ist threadsave und kann in Klassen eingensetzt werden die fast ausschließlich Lesend zugreiffen
 *
 */
public class CopyOnWriteListFactory implements ListFactory {

	/*
	(non-Javadoc)
	 * @see de.fendedor.ivi.common.dataStructures.collections.ListFactory#createList()
	 * @param <T> typ der Liste
	 */
	@Override
	public <T> List<T> createList() {
		// Each call returns a new, independent list. Writes copy the backing array, so reads and
		// iteration need no lock.
		return new CopyOnWriteArrayList<T>();
	}
}
