/*
 * Fans the events of several managers out to one shared group of observers. Each added manager
 * gets two internal observers registered with it, one synchronous and one asynchronous; each
 * forwards every batch it receives to the union of a weak and a strong observer set for its mode.
 * Managers are held in a weak or strong set depending on the flag.
 */
package de.fendedor.ivi.common.observers;

import de.fendedor.ivi.common.dataStructures.collections.CompositeCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Laesst sich ein Set von Objekten erstellen, die Changes bekommen, die festen CollectEventsManagern zugehoeren.
 * Ist z.B. nuetzlich um zu testen, ob mehrere Objekte beteiligt sind.
 */
public class MessagesObserverManagerCollector<S,E> {

	/**
	 * Managers added with strongRef stay reachable through strongManager; the weak set does not
	 * keep them alive.
	 */
	Set<MessagesObserverManager<S,E>> weakManager = Collections.newSetFromMap(new WeakHashMap<MessagesObserverManager<S,E>, Boolean>());
	Set<MessagesObserverManager<S,E>> strongManager = new HashSet<MessagesObserverManager<S,E>>();


	Set<MessagesObserver<S,E>> weakObserversSync = Collections.newSetFromMap( new WeakHashMap<MessagesObserver<S,E>, Boolean>() );
	Set<MessagesObserver<S,E>> strongObserversSync = new HashSet<MessagesObserver<S,E>>();

	Set<MessagesObserver<S,E>> weakObserversAsync = Collections.newSetFromMap(new WeakHashMap<MessagesObserver<S,E>, Boolean>() );
	Set<MessagesObserver<S,E>> strongObserversAsync = new HashSet<MessagesObserver<S,E>>();

	/**
	 * Each internal observer iterates the weak and strong sets together as one composite
	 * collection.
	 */
	InternalMessagesObserver<S,E> internalMessagesObserverSync = new InternalMessagesObserver<S,E>( (new CompositeCollection<MessagesObserver<S, E>>(weakObserversSync, strongObserversSync)) );
	InternalMessagesObserver<S,E> internalMessagesObserverAsync = new InternalMessagesObserver<S,E>( (new CompositeCollection<MessagesObserver<S, E>>(weakObserversAsync, strongObserversAsync)) );
	
	
	public void addMessagesObserverManager(MessagesObserverManager<S,E> m, boolean strongRef) {
		// Removing first makes re-adding a manager only switch how the collector holds it.
		m.removeListener(internalMessagesObserverSync);
		m.removeListener(internalMessagesObserverAsync);

		strongManager.remove(m);
		weakManager.remove(m);
		if(strongRef) {
			strongManager.add(m);
		} else {
			weakManager.add(m);
		}
		// Registered weakly in the manager; the collector's fields keep the internal observers
		// reachable for as long as the collector lives.
		m.addListener(internalMessagesObserverSync, true, false);
		m.addListener(internalMessagesObserverAsync, false, false);

	}

	public void addListener(MessagesObserver<S,E> listener, boolean synchron, boolean strongRef) {
		Set<MessagesObserver<S,E>> s;
		if(synchron) {
			s = strongRef ? strongObserversSync : weakObserversSync;
		} else {
			s = strongRef ? strongObserversAsync : weakObserversAsync;
		}
		// Locks the same composite collection that notifyMessages locks while copying, so adding
		// never overlaps iteration of the plain sets.
		synchronized(synchron ? internalMessagesObserverSync.obs : internalMessagesObserverAsync.obs) {
			s.add(listener);
		}
	}

	private static class InternalMessagesObserver<S,E> implements MessagesObserver<S, E> {
		final Collection<MessagesObserver<S,E>> obs;

		protected InternalMessagesObserver(Collection<MessagesObserver<S, E>> obs) {
			super();
			this.obs = obs;
		}

		public void notifyMessages(final S source, final List<E> events) {
			// Copies under the lock and delivers outside it; every target receives the same
			// unfiltered event list.
			final List<MessagesObserver<S,E>> snapshot = new ArrayList<MessagesObserver<S,E>>();
			synchronized(obs) {
				for(MessagesObserver<S, E> o : obs) {
					snapshot.add(o);
				}
			}
			for(final MessagesObserver<S, E> ob : snapshot) {
				if(ob == null) {
					continue;
				}
				if(ob.getNotifyMessagesExecutor() == null) {
					ob.notifyMessages(source, events);
				} else {
					ob.getNotifyMessagesExecutor().execute(new Runnable() {
						public void run() {
							ob.notifyMessages(source, events);
						}
					});
				}
			}
		}

		@Override
		public Executor getNotifyMessagesExecutor() {
			// Null lets the managers call this observer directly in their delivering thread, while
			// each target's own executor is still honored above.
			return null;
		}

	}


}
