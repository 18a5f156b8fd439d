/*
 * Drives MessagesObserverManager with a Recorder listener that logs each delivery as
 * source:events. The tests cover synchronous delivery with per-listener filters and events held
 * back while the manager is inactive or its lock is held. They also cover batches merged for an
 * asynchronous listener whose delivery is still running, a collector forwarding the events of
 * several managers with their source names, and a visitor manager that calls a visitor per event
 * with its index and the batch size.
 */
package de.fendedor.ivi.common.observers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.tools.threads.ReentrantNotifyingLock;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MessagesObserverManagerTest {

	/** Notes "source:events" per delivery. */
	static class Recorder implements MessagesObserver<String, String> {
		/**
		 * A thread-safe list, because asynchronous deliveries log from another thread.
		 */
		final List<String> log = new CopyOnWriteArrayList<>();

		@Override
		public Executor getNotifyMessagesExecutor() {
			return null;
		}

		@Override
		public void notifyMessages(String source, List<String> events) {
			log.add(source + ":" + events);
		}
	}

	@Test
	void syncListenersGetFilteredEventsAtOnceOrOnceTheManagerIsFree() {
		ReentrantNotifyingLock lock = new ReentrantNotifyingLock();
		MessagesObserverManager<String, String> manager = new MessagesObserverManager<>("q", lock);
		Recorder all = new Recorder();
		Recorder onlyA = new Recorder();
		// Both listeners here are registered with true as the second argument, whereas the
		// asynchronous test passes false.
		manager.addListener(all, true, true);
		manager.addListener(onlyA, true, true);
		// onlyA sees only events starting with a: the batch [a1, b1] reaches it as [a1], and [b2,
		// a3] later as [a3].
		manager.setFilterForListener(onlyA, e -> e.startsWith("a"));
		manager.notifyListeners(Arrays.asList("a1", "b1"));
		assertEquals(Arrays.asList("q:[a1, b1]"), all.log);
		assertEquals(Arrays.asList("q:[a1]"), onlyA.log);

		// inactive or locked: events wait and then go out together, in order
		manager.setActive(false);
		manager.notifyListeners("b2");
		// This thread now holds the lock, so activating and notifying only queue events, and all
		// still has its first entry.
		lock.lock();
		manager.setActive(true);
		manager.notifyListeners("a3");
		assertEquals(1, all.log.size());
		// unlock delivers on this thread, so the log is complete right after it returns.
		lock.unlock();
		assertEquals(Arrays.asList("q:[a1, b1]", "q:[b2, a3]"), all.log);
		assertEquals(Arrays.asList("q:[a1]", "q:[a3]"), onlyA.log);
	}

	@Test
	void asyncListenersGetBatchesMergedWhileDeliveryIsDelayed() throws Exception {
		MessagesObserverManager<String, String> manager = new MessagesObserverManager<>("q");
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Logs the batch, signals that delivery has begun, then blocks for up to five seconds
		// while holding the delivery thread.
		Recorder slow = new Recorder() {
			@Override
			public void notifyMessages(String source, List<String> events) {
				super.notifyMessages(source, events);
				started.countDown();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		manager.addListener(slow, false, true);
		manager.notifyListeners("x");
		// Waiting for x to be in delivery makes sure the next two notifications arrive while
		// delivery is busy.
		assertTrue(started.await(5, TimeUnit.SECONDS));
		assertEquals(1, slow.log.size());
		// the delay thread is busy, so these two batches are sent as one
		manager.notifyListeners("a");
		manager.notifyListeners("b");
		release.countDown();
		// The assertion right after runAsyncNow shows it returns only once the merged batch has
		// been logged.
		manager.runAsyncNow();
		assertEquals(Arrays.asList("q:[x]", "q:[a, b]"), slow.log);
	}

	@Test
	void collectorForwardsTheEventsOfAllItsManagers() {
		MessagesObserverManagerCollector<String, String> collector = new MessagesObserverManagerCollector<>();
		MessagesObserverManager<String, String> one = new MessagesObserverManager<>("eins");
		MessagesObserverManager<String, String> two = new MessagesObserverManager<>("zwei");
		collector.addMessagesObserverManager(one, true);
		collector.addMessagesObserverManager(two, false);
		// Adding one a second time does not double its events: the recorder gets e1 once.
		collector.addMessagesObserverManager(one, true);
		Recorder recorder = new Recorder();
		collector.addListener(recorder, true, true);
		one.notifyListeners("e1");
		two.notifyListeners("e2");
		// Each delivery carries the name of the manager it came from.
		assertEquals(Arrays.asList("eins:[e1]", "zwei:[e2]"), recorder.log);
	}

	interface TextVisitor extends MessagesEventVisitor {
		/**
		 * Gets the source, the text, the event's index within its batch and the batch size.
		 */
		void visitText(String source, String text, int index, int count);
	}

	static class TextEvent implements MessagesEventVisitable<String, TextVisitor> {
		final String text;

		TextEvent(String text) {
			this.text = text;
		}

		@Override
		public void accept(TextVisitor v, String s, int currentIndex, int countEvents) {
			v.visitText(s, text, currentIndex, countEvents);
		}
	}

	@Test
	void visitorsAreCalledPerEventWithIndexAndCount() {
		MessagesObserverManagerWithVisitors<TextVisitor, String, TextEvent> manager = new MessagesObserverManagerWithVisitors<>("q");
		List<String> calls = new CopyOnWriteArrayList<>();
		TextVisitor visitor = (s, text, i, count) -> calls.add(s + " " + text + " " + i + "/" + count);
		manager.addListenerVisitor(visitor, true, false, null);
		manager.notifyListeners(Arrays.asList(new TextEvent("a"), new TextEvent("b")));
		// Indexes run from 0 within a batch of 2.
		assertEquals(Arrays.asList("q a 0/2", "q b 1/2"), calls);
		manager.removeListernerVisitor(visitor);
		manager.notifyListeners(new TextEvent("c"));
		// After the removal, c reached no visitor.
		assertEquals(2, calls.size());
	}
}
