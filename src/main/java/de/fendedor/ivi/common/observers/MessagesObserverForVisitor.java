package de.fendedor.ivi.common.observers;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Helperclass for MessageObservable and Visitors.
 *
 *
 * @param <V> The type of the visitor
 * @param <S> The source (in the most cases the observable)
 * @param <E> The event (which know, wich method of the visitor has to be called)
 */
public class MessagesObserverForVisitor<V extends MessagesEventVisitor, S, E extends MessagesEventVisitable<S,V>> implements MessagesObserver<S, E> {
	/**
	 * This may be a weak or a strong reference. Once a weakly held visitor is collected,
	 * notifyMessages drops every event without calling anything.
	 */
	private final Reference<V> visitor;
	private final Executor executor;
	
	public MessagesObserverForVisitor(Reference<V> visitor, Executor executor) {
		this.visitor = visitor;
		this.executor = executor;
		
	}
	
	public V getVisitor() {
		return visitor.get();
	}

	@Override
	public void notifyMessages(S source, List<E> events) {
		if(events == null) {
			return;
		}
		V v = visitor.get();
		if(v == null) {
			return;
		}
		// Indexes follow list order from 0. For three events they are 0, 1 and 2, each with count
		// 3.
		int idx = 0;
		int count = events.size();
		for(E e : events) {
			e.accept(v, source, idx, count);
			idx++;
		}
	}

	@Override
	public Executor getNotifyMessagesExecutor() {
		return executor;
	}
	
	
	
	
}
