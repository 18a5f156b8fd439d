package de.fendedor.ivi.common.observers;

import java.util.List;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

public interface MessagesObserver<S, E> {
	/**
	 * When you return the Executor here, its possable to manage the notification of some observers with a special executor.
	 * 
	 * If you return null, the notification is done in the threads, which called the method notifyListeners().
	 * 
	 * If you return a Executor, execute() is called on the executor and notifyMessages() runs there.
	 * @return the executor for the notification or null
	 */
	public @Nullable Executor getNotifyMessagesExecutor();

	/**
	 * Called with the source and a non-empty list that is already filtered for this observer. The
	 * list may be the same object that other observers get.
	 */
	public void notifyMessages(S source, List<E> events);
}
