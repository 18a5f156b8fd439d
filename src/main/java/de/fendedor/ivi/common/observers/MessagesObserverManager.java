/*
 * Delivers batches of events from one fixed source to registered observers, split into synchronous
 * observers called at once and asynchronous ones called later from a shared scheduler thread.
 * notifyListeners sends straight away, or, while the manager is inactive or the optional lock is
 * held, queues the events in waitingEvents; queued events are flushed before any new batch, on
 * setActive, and when the lock reports that it is free. Async batches are coalesced: each new
 * batch cancels the pending task, and a new LaterNotifier takes over the events the previous one
 * has not yet sent, firing after DEFAULT_LATER_NOTIFY_DELEAY ms. The monitor of listenersSync
 * guards both listener maps, and laterNotifierMonitor guards the scheduling fields.
 */
package de.fendedor.ivi.common.observers;

import de.fendedor.ivi.common.dataStructures.collections.WeakRefAndStrongRefMap;
import de.fendedor.ivi.common.filter.Filter;
import de.fendedor.ivi.common.general.ErrorHandler;
import de.fendedor.ivi.common.tools.threads.DaemonThreadFactory;
import de.fendedor.ivi.common.tools.threads.ReentrantNotifyingLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

public class MessagesObserverManager<S, E> {
	/**
	 * Zeit bis zum benachragtigen wenn nach der ersten Aenderung über einen bestimmten Zeitraum Spätnachrichten auflaufen.
	 */
	public final static int DEFAULT_LATER_NOTIFY_DELEAY = 100;
	/**
	 * One static scheduler with core and maximum pool size 1 is shared by every manager instance,
	 * so the delayed async notifications of all managers run one after another on a single daemon
	 * thread.
	 */
	private final static ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory("ChangeEventManager-DelayNotifier"));

	static {
		((ScheduledThreadPoolExecutor)executorService).setMaximumPoolSize(1);
	}

	private final S source;

	/**
	 * Listener, die auf das Event synchron reagieren.
	 */
	private final WeakRefAndStrongRefMap<MessagesObserver<S,E>,Filter<E>> listenersSync = new WeakRefAndStrongRefMap<MessagesObserver<S,E>,Filter<E>>();

	/**
	 * Listener, die auf das Event asynchron reagieren.
	 */
	private final WeakRefAndStrongRefMap<MessagesObserver<S,E>,Filter<E>> listenersAsync = new WeakRefAndStrongRefMap<MessagesObserver<S,E>,Filter<E>>();

	/**
	 * Future of the most recently scheduled LaterNotifier; it is cancelled and replaced on each
	 * async batch.
	 */
	@Nullable private ScheduledFuture<?> scheduledFuture;

	/**
	 * Latest notifier; it still holds any events it has not delivered, and the next notifier takes
	 * them over through clearEvents.
	 */
	@Nullable private LaterNotifier laterNotifier;
	@Nonnull private final Object laterNotifierMonitor = new Object();
	private ErrorHandler errorHandler;

	/**
	 * While false, notifyListeners only queues events.
	 */
	private boolean active = true;

	/**
	 * Optional; while isHeld() reports true, events are queued instead of sent.
	 */
	private final ReentrantNotifyingLock lockToWait;
	private final List<E> waitingEvents = new ArrayList<E>();

	public MessagesObserverManager(S source) {
		this(source, null);
	}

	public MessagesObserverManager(S source, final ReentrantNotifyingLock lockToWait) {
		if(source == null) {
			throw new NullPointerException();
		}
		this.source = source;
		this.lockToWait = lockToWait;
		// Queued events are flushed when the lock is released, but only if the manager is also
		// active at that moment.
		if(lockToWait != null) {
			lockToWait.addListener(new ReentrantNotifyingLock.ReentrantNotifyingLockListener() {

				@Override
				public void lockIsFree(ReentrantNotifyingLock look) {
					if(isSendEvents()) {
						sendWaitingEvents();
					}
				}
			});
		}
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * For debugging or statstics
	 */
	public int getCountListeners() {
		// Both maps are guarded by this one monitor, so the sum is taken from a consistent state.
		synchronized (listenersSync) {
			return listenersSync.size() + listenersAsync.size();
		}
	}

	public void addListener(MessagesObserver<S, E> listener, boolean synchron, boolean strongRef) {
		if(listener == null) {
			throw new NullPointerException();
		}
		// Removing from the other map first keeps a listener in at most one map, so calling again
		// with the other flag moves it; null is passed as the filter.
		synchronized(listenersSync) {
			if(synchron) {
				listenersAsync.remove(listener);
				listenersSync.put(listener, strongRef,null);
			} else {
				listenersSync.remove(listener);
				listenersAsync.put(listener, strongRef,null);
			}
		}
	}

	public void removeListener(MessagesObserver<S, E> listener) {
		synchronized (listenersSync) {
			listenersSync.remove(listener);
			listenersAsync.remove(listener);
		}
	}

	public void removeAllListerners() {
		synchronized (listenersSync) {
			listenersSync.clear();
			listenersAsync.clear();
		}
	}

	public boolean setFilterForListener(MessagesObserver<S, E> listener, Filter<E> f) {
		synchronized (listenersSync) {
			int i;
			// containsKeyWeakOrStrong gives 0 when absent, and its sign is passed back as the
			// strongRef flag (i > 0), so the reference kind is kept while only the filter is
			// replaced.
			if(0 != (i = listenersSync.containsKeyWeakOrStrong(listener))) {
				listenersSync.put(listener, i > 0, f);
				return true;
			}
			if(0 != (i = listenersAsync.containsKeyWeakOrStrong(listener))) {
				listenersAsync.put(listener, i > 0, f);
				return true;
			}
		}
		// Reached only when the listener is in neither map; no filter is stored.
		return false;
	}

	public Filter<E> getFilterForListener(MessagesObserver<S, E> listener) {
		synchronized (listenersSync) {
			// A null result means either that no filter is set or that the listener is not
			// registered.
			Filter<E> f = listenersSync.get(listener);
			if(f == null) {
				f = listenersAsync.get(listener);
			}
			return f;
		}
	}

	public Object getSource() {
		return source;
	}

	public void notifyListeners(E event) {
		notifyListeners(Collections.singletonList(event));
	}

	public void notifyListeners(List<E> events) {
		// Queued events go out first so listeners see them before the newer batch.
		if(isSendEvents()) {
			sendWaitingEvents();
			notifyListenersInternal(events);
		} else {
			addToWaitingEvents(events);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
		// Switching back to active flushes the events that were queued while inactive.
		if(isSendEvents()) {
			sendWaitingEvents();
		}
	}

	public boolean isActive() {
		return active;
	}

	private boolean isSendEvents() {
		if(active && (lockToWait == null || !lockToWait.isHeld())) {
			return true;
		}
		return false;
	}

	private void addToWaitingEvents(List<E> events) {
		synchronized (waitingEvents) {
			waitingEvents.addAll(events);
		}
	}

	private void sendWaitingEvents() {
		// Unsynchronized fast path; the check is repeated under the lock because another thread
		// may have drained the queue meanwhile, and copy-then-clear under the lock lets each
		// queued event be taken by only one flush, which is sent outside the lock.
		if(waitingEvents.isEmpty()) {
			return;
		}
		final List<E> l;
		synchronized (waitingEvents) {
			if(waitingEvents.isEmpty()) {
				return;
			}
			l = new ArrayList<E>(waitingEvents);
			waitingEvents.clear();
		}
		notifyListenersInternal(l);
	}

	private void notifyListenersInternal(List<E> events) {
		// Callers must pass a non-empty list; null or empty raises NullPointerException.
		if(events == null || events.isEmpty()) {
			throw new NullPointerException();
		}

		List<Map.Entry<MessagesObserver<S,E>,Filter<E>>> sync;
		List<Map.Entry<MessagesObserver<S,E>,Filter<E>>> async;
		// Snapshots taken under the lock let listeners be added or removed during delivery without
		// affecting this pass.
		synchronized (listenersSync) {
			sync = new ArrayList<Map.Entry<MessagesObserver<S,E>,Filter<E>>>(listenersSync.entrySet());
			async = new ArrayList<Map.Entry<MessagesObserver<S,E>,Filter<E>>>(listenersAsync.entrySet());
		}
		//Erstmal synchron
		if(!sync.isEmpty()) {
			for(Map.Entry<MessagesObserver<S,E>,Filter<E>> l : sync) {
				if(l == null) {
					continue;
				}
				sendMessage(events, l.getKey(), l.getValue());
			}
		}

		//Dann noch kurz damit warten
		//manchmal kommen asynchrone Aenderungen auch gleich hinterher
		if(!async.isEmpty()) {
			// Example: batch A schedules N1 for +100 ms; batch B at +40 ms cancels N1's future
			// without interrupting it, and N2 takes A from N1, then delivers A and B at +140 ms to
			// the async snapshot taken for B. If N1 was already running, N2 waits for it first.
			synchronized (laterNotifierMonitor) {
				if(scheduledFuture != null) {
					scheduledFuture.cancel(false);
				}
				laterNotifier = new LaterNotifier(scheduledFuture, laterNotifier, events, async);
				scheduledFuture = executorService.schedule(laterNotifier, DEFAULT_LATER_NOTIFY_DELEAY, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * A null filter passes everything, and the input list is returned unchanged when nothing is
	 * rejected; the copy is made lazily at the first rejection, so [a,b,c] with b rejected yields
	 * a new list [a,c].
	 */
	protected List<E> filterEventsForListener(List<E> events, Filter<E> f) {
		if(f == null || events.isEmpty()) {
			return events;
		} else if(events.size() == 1) {
			E e = events.get(0);
			if(f.isOk(e)) {
				return events;
			} else {
				return Collections.emptyList();
			}
		} else {
			List<E> filteredEvents = null;
			for(E e : events) {
				if(!f.isOk(e)) {
					if(filteredEvents == null) {
						filteredEvents = new ArrayList<E>(events);
					}
					filteredEvents.remove(e);
				}
			}
			if(filteredEvents == null) {
				return events;
			} else {
				return filteredEvents;
			}
		}
	}

	private void sendMessage(final List<E> events,final MessagesObserver<S, E> o, Filter<E> f) {
		if(o == null) {
			return;
		}
		final List<E> fe = filterEventsForListener(events, f);
		if(fe.isEmpty()) {
			return;
		}
		// The observer's own executor decides which thread calls it; with null, the call runs in
		// the current thread.
		Executor exe = o.getNotifyMessagesExecutor();
		if(exe != null) {
			exe.execute(new Runnable() {
				public void run() {
					o.notifyMessages(source, fe);
				}
			});
		} else {
			o.notifyMessages(source, fe);
		}
	}

	/**
	 * Cancelling does not drop the events: they stay in laterNotifier, so a later batch or
	 * runAsyncNow still delivers them.
	 */
	public void cancelCurrentAsync() {
		ScheduledFuture<?> f = scheduledFuture;
		if(f != null) {
			f.cancel(false);
		}
	}

	/**
	 * Waits up to one minute for the pending task, then runs the latest notifier in the caller's
	 * thread; because run takes the events atomically, events already delivered are not sent
	 * twice.
	 */
	public void runAsyncNow() {
		ScheduledFuture<?> f = scheduledFuture;
		if(f != null) {
			try {
				f.get(1, TimeUnit.MINUTES);
			} catch (CancellationException e) {
				// The pending task was cancelled; its events are still held by the latest notifier.
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				LoggerFactory.getLogger(getClass()).error("Error while runAsyncNow", e);
			}
		}
		LaterNotifier l = laterNotifier;
		if(l != null) {
			l.run();
		}
	}

	/**
	 * Carries one merged event list plus the listener snapshot; previous is the future of the
	 * notifier it replaced.
	 */
	private class LaterNotifier implements Runnable {
		private ScheduledFuture<?> previous;
		private final List<Map.Entry<MessagesObserver<S,E>,Filter<E>>> listeners;
		private List<E> events;

		public LaterNotifier(ScheduledFuture<?> previous, LaterNotifier n,List<E> events,  List<Map.Entry<MessagesObserver<S,E>,Filter<E>>> listeners) {
			this.previous = previous;
			this.listeners = listeners;
			// Events taken from the replaced notifier come first and the new batch follows, so the
			// order of arrival is kept.
			List<E> eventsOld = n != null ? n.clearEvents() : null;
			if(eventsOld  == null || eventsOld.isEmpty()) {
				this.events = Collections.unmodifiableList(events);
			} else if(events == null || events.isEmpty()) {
				this.events = eventsOld;
			} else {
				this.events = new ArrayList<E>(events.size() + eventsOld.size());
				this.events.addAll(eventsOld);
				this.events.addAll(events);
				this.events = Collections.unmodifiableList(this.events);
			}
		}

		/**
		 * Waits for the replaced task if it was not cancelled, so deliveries stay in order;
		 * failures go to errorHandler, or to stderr when none is set.
		 */
		private void runPrevious() {
			try {
				if(previous == null) {
					return;
				}
				if(!previous.isCancelled()) {
					previous.get();
				}
				previous = null;
			} catch(Throwable e) {
				try {
					if(errorHandler != null) {
						errorHandler.handleError(e);
					} else {
						e.printStackTrace();
					}
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			runPrevious();
			final List<E> eventsLocal;
			// Take-and-null under this monitor pairs with clearEvents, so a batch is delivered
			// either by this run or by the successor, never by both.
			synchronized (this) {
				eventsLocal = events;
				events = null;
			}
			if(eventsLocal == null || eventsLocal.isEmpty()) {
				return;
			}
			// Each listener's failure is handled separately so one throwing listener does not stop
			// delivery to the rest.
			for(Map.Entry<MessagesObserver<S,E>,Filter<E>> l : listeners) {
				try {
					if(l == null) {
						continue;
					}
					sendMessage(eventsLocal, l.getKey(), l.getValue());
				} catch (Throwable e) {
					try {
						if(errorHandler != null) {
							errorHandler.handleError(e);
						} else {
							e.printStackTrace();
						}
					} catch (Throwable e2) {
						e2.printStackTrace();
					}
				}
			}
		}

		public List<E> clearEvents() {
			List<E> e;
			synchronized (this) {
				e = events;
				events = null;
			}
			return e;
		}
	}

}
