package de.fendedor.ivi.common.observers;

import de.fendedor.ivi.common.cache.StrongReference;
import de.fendedor.ivi.common.tools.threads.ReentrantNotifyingLock;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Mit dem Visitor-Pattern werden hier die Visitors gespeichert,
 * d.h. es wird ein MessagesObserverForVisitor fuer jeden Visitor gecacht.
 *
 * @param <V> visitor
 */
public class MessagesObserverManagerWithVisitors<V extends MessagesEventVisitor, S, E extends MessagesEventVisitable<S,V>> extends MessagesObserverManager<S, E> {

	/**
	 * Keys are weak. With strongRef the wrapper references the visitor strongly, so that entry
	 * stays until it is removed explicitly.
	 */
	private final WeakHashMap<V, MessagesObserverForVisitor<V, S, E>> visitorMap = new WeakHashMap<V, MessagesObserverForVisitor<V, S, E>>();

	public MessagesObserverManagerWithVisitors(S source,
			final ReentrantNotifyingLock lockToWait) {
		super(source, lockToWait);
	}

	public MessagesObserverManagerWithVisitors(S source) {
		super(source);
	}

	/**
	 * Sobald dieser Visitor das Objekt S nicht mehr hat, wird es automatisch aus der Liste aller Listener enteferne.
	 * @param visitor
	 * @param synchron
	 * @param strongRef
	 */
	public void addListenerVisitor(V visitor, boolean synchron, boolean strongRef, Executor executor) {
		// An existing wrapper is reused, so the reference kind and executor from the first
		// registration stay. Later calls only change the mode and the manager's strongRef.
		MessagesObserverForVisitor<V, S, E> l;
		synchronized (visitorMap) {
			l = visitorMap.get(visitor);
			if(l == null) {
				l = new MessagesObserverForVisitor<V, S, E>((strongRef ? new StrongReference<V>(visitor) : new WeakReference<V>(visitor)), executor);
				visitorMap.put(visitor, l);
			}
		}
		addListener(l, synchron, strongRef);
	}

	/**
	 * An unknown visitor is ignored.
	 */
	public void removeListernerVisitor(V visitor) {
		MessagesObserverForVisitor<V, S, E> l;
		synchronized (visitorMap) {
			l = visitorMap.remove(visitor);
		}
		if(l == null) {
			return;
		}
		removeListener(l);
	}

	@Override
	public void removeAllListerners() {
		super.removeAllListerners();
		synchronized (visitorMap) {
			visitorMap.clear();
		}
	}

	@Override
	public synchronized void notifyListeners(List<E> events) {
		//Das hier bewirkt nur, dass nicht mehr benutzte Eintraege geloescht werden.
		synchronized (visitorMap) {
			visitorMap.size();
		}
		super.notifyListeners(events);
	}

	@Override
	public int getCountListeners() {
		//Das hier bewirkt nur, dass nicht mehr benutzte Eintraege geloescht werden.
		synchronized (visitorMap) {
			visitorMap.size();
		}
		return super.getCountListeners();
	}


}
