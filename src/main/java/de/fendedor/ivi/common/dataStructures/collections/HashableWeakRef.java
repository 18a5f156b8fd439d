package de.fendedor.ivi.common.dataStructures.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Klasse die WekRef speichert diese Speichert eine Referenz auf Objekt Speilert aber den hash nur einmal
 */
class HashableWeakRef<T> extends WeakReference<T>{
	/** chached hash code */
	int hashCode;

	/**
	 * Erzeugt eine WeakReferent auf das Objekt speichert die Referenz in einer <code>ReferenceQueue</code>
	 * @param referent Objekt das referenziert werden soll
	 * @param q Queue in der die Referenz gespeichert werden soll
	 */
	public HashableWeakRef(T referent, ReferenceQueue<? super T> q) {
		super(referent, q);
		// The hash is taken at construction, so it stays stable after the referent is collected. A
		// null referent throws NullPointerException.
		hashCode = referent.hashCode();
	}
	/**
	 * Erzeugt eine WeakReferent auf ein Objekt
	 * @param referent Objekt wird eine Referent erzeugt
	 */
	public HashableWeakRef(T referent) {
		super(referent);
		hashCode = referent.hashCode();
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		// A cleared reference still equals itself, which lets it be found and removed from a hash
		// table.
		if (this == obj)
			return true;
		else if (obj instanceof HashableWeakRef) {
			T o1 = get();
			T o2 = ((HashableWeakRef<T>) obj).get();
			// Once either referent is collected, two distinct references are never equal.
			if (o1 == null || o2 == null)
				return false;
			else
				return o1.equals(o2);
		} else
			return false;
	}
}
