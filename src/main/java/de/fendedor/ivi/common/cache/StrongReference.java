/*
 * Subclasses PhantomReference but keeps a strong field, so get returns the referent instead of
 * null.
 */
package de.fendedor.ivi.common.cache;

import java.lang.ref.PhantomReference;

public class StrongReference<T> extends PhantomReference<T> {

	final T referentStrong;

	public StrongReference(T referent) {
		super(referent, null);
		this.referentStrong = referent;
	}

	@Override
	public T get() {
		return referentStrong;
	}
}
