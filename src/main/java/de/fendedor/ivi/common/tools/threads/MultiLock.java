/*
 * Acquires a whole set of locks all or nothing, retrying after a 1 ms pause, and returns a handle
 * whose close() releases them in reverse order.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.tools.AutoCloseableNonThrowing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.locks.Lock;

public class MultiLock  {
	
	private final ArrayList<Lock> locks;
	
	public MultiLock(Collection<Lock> locks) {
		this.locks = new ArrayList<>(locks);
		// A fixed order by hash code makes every MultiLock try shared locks in the same sequence.
		Collections.sort(this.locks, new Comparator<Lock>() {
			@Override
			public int compare(Lock o1, Lock o2) {
				return o1.hashCode() - o2.hashCode();
			}}
		);
	}
	
	public AutoCloseableNonThrowing getLock() {
		int size, i;
		while (true) {
			size = locks.size();
			for (i = 0; i < size && locks.get(i).tryLock(); i++);
			if (i >= size) return new AllLocked(); // we got the locks!
			// i is the index whose tryLock failed; e.g. with three locks and lock 2 busy, i
			// becomes 1 and locks 1 and 0 are released.
			i--;
			for (; i >= 0; i--) locks.get(i).unlock(); // got only a part of the locks... we have to release them!
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {}
		}
	}
	
		
	private class AllLocked implements AutoCloseableNonThrowing {

		@Override
		public void close() {
			for (int i = locks.size()-1; i >= 0; i--) locks.get(i).unlock();
			
		}
	
	}


}
