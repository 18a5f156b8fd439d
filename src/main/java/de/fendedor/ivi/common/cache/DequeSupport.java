/*
 * Creates and resets deques for a flyweight object pool.
 */
package de.fendedor.ivi.common.cache;

import java.util.ArrayDeque;
import java.util.Deque;

final class DequeSupport implements FlyWeightObjectCache.FlyWeightObjectSupport<Deque<Object>> {

	@Override
	public Deque<Object> createNewFlyWeigthObject() {
		return new ArrayDeque<Object>();
	}

	@Override
	public void resetFlyWeigthObject(final Deque<Object> obj) {
		// Emptying the deque restores the state of a new one before the pool hands it out again.
		obj.clear();
	}

}
