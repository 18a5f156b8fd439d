/*
 * Keeps elements only through weak references in a LinkedList, with creation of each reference
 * supplied here for the parent.
 */
package de.fendedor.ivi.common.dataStructures.collections;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class WeakRefCollection<T> extends ReferenceCollection<T, WeakReference<T>, List<WeakReference<T>>> {

	public WeakRefCollection() {
		super(new LinkedList<>());
	}

	@Override
	protected WeakReference<T> createReference(T e) {
		return new WeakReference<T>(e);
	}

}
