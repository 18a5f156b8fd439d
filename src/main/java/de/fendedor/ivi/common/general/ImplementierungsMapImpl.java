/*
 * Holds one implementation object per interface class in a ConcurrentHashMap. A null
 * implementation removes the entry instead, because the map rejects null values. Looking up an
 * interface that was never registered returns null.
 */
package de.fendedor.ivi.common.general;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImplementierungsMapImpl implements ImplementationMap {

	private Map<Class<?>, Object> impls = new ConcurrentHashMap<>();

	public ImplementierungsMapImpl() {
	}

	@Override
	public <TInterface, TImpl extends TInterface> void setImplementierung(
			final Class<TInterface> cInterface, final TImpl objImplementation) {
		if (null == objImplementation) {
			clearImplementierung(cInterface);
			return;
		}

		impls.put(cInterface, objImplementation);
	}

	@Override
	public <TInterface> void clearImplementierung(final Class<TInterface> cInterface) {
		impls.remove(cInterface);
	}

	@Override
	public <TInterface> TInterface getImplementierung(final Class<TInterface> cInterface) {
		// The unchecked cast holds because setImplementierung's type bound ties each stored value
		// to its key's interface.
		return (TInterface) impls.get(cInterface);
	}
}
