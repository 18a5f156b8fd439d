/*
 * ReentrantLock that, on the unlocking thread, tells registered listeners when a thread's last
 * hold is released, and hands out one shared LockAutoCloseable for try-with-resources.
 */
package de.fendedor.ivi.common.tools.threads;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ReentrantNotifyingLock extends ReentrantLock {


	private static final long serialVersionUID = 1L;
	
	private final LockAutoCloseable internalAutoCloseable = new LockAutoCloseableImpl(this); 

	public void addListener(ReentrantNotifyingLockListener l) {
		listeners.add(l);
	}

	public boolean removeListener(ReentrantNotifyingLockListener l) {
		return listeners.remove(l);
	}

	private List<ReentrantNotifyingLockListener> listeners = new CopyOnWriteArrayList<ReentrantNotifyingLockListener>();

	public static interface ReentrantNotifyingLockListener {
		public void lockIsFree(ReentrantNotifyingLock lock);
	}
	
	/**
	 * Returns the same instance on every call; its close() goes through the overridden unlock, so
	 * listeners fire.
	 */
	public LockAutoCloseable lockAc() {
		super.lock();
		return internalAutoCloseable;	
	}

	@Override
	public void unlock() {
		super.unlock();
		// A reentrant hold remains, so listeners wait for the outermost unlock; by the time they
		// run, another thread may already own the lock.
		if (isHeldByCurrentThread()) {
			return;
		}
		for (ReentrantNotifyingLockListener l : listeners) {
			l.lockIsFree(this);
		}
	}
	
	public boolean isHeld() {
		if (this.isLocked() || this.isHeldByCurrentThread()) return true;
		return false;
	}

}
