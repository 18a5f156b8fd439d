/*
 * Creates and resets sets for a flyweight object pool.
 */
package de.fendedor.ivi.common.cache;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

final class IdentityHashMapSupport implements FlyWeightObjectCache.FlyWeightObjectSupport<Set<Object>> {

	@Override
	public Set<Object> createNewFlyWeigthObject() {
		// The identity-map backing makes membership compare references with ==, so distinct
		// objects that are equal() each stay in the set.
		return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	}

	@Override
	public void resetFlyWeigthObject(final Set<Object> obj) {
		obj.clear();
	}

}
