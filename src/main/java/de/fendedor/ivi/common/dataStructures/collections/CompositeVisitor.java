package de.fendedor.ivi.common.dataStructures.collections;

import java.util.Arrays;
import java.util.List;

/**
 * Klasse, die die Visit-Aufrufe auf eine Liste von Visitoren weiterreicht.
 * 
 * Diese Klasse kann benutzt werden, um in einer Visitor-Struktur mit mehreren Visitoren zu arbeiten.
 */
public class CompositeVisitor<T> implements Visitor<T> {
	/** Liste von Visitoren, auf die die Visit-Aufrufe weitergereicht werden. */
	private final List<Visitor<T>> visitors;

	/**
	 * Erzeugt einen neuen CompositeVisitor.
	 * 
	 * @param visitors Liste von Visitoren
	 */
	public CompositeVisitor(Visitor<T>... visitors) {
		// Arrays.asList wraps the array without copying it and gives a fixed-size list.
		this(Arrays.asList(visitors));
	}

	/**
	 * Erzeugt einen neuen CompositeVisitor.
	 * 
	 * @param visitors Liste von Visitoren
	 */
	public CompositeVisitor(List<Visitor<T>> visitors) {
		// The list is kept by reference, so later changes by the caller affect visit.
		this.visitors = visitors;
	}

	/**
	 * Reicht den Visit-Aufruf auf die Visitoren in der internen Liste weiter. 
	 * Wenn ein Visitor <code>false</code> zurückliefert, werden die folgenden Visitoren nicht mehr gerufen und <code>false</code> zurückgegeben.
	 */
	@Override
	public boolean visit(T element) {
		// Stops at the first visitor that returns false. An empty list returns true.
		for (Visitor<T> v : visitors)
			if (!v.visit(element))
				return false;

		return true;
	}
}
