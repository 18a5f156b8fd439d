/*
 * Exercises the thread tools from the calling thread. It covers JobPool running jobs, keeping
 * their results in submission order and rethrowing a job's failure on join, and progress weighted
 * by job weight. It also covers Job dependencies, retries and time limits, KeyLockManager's ban on
 * taking a second key while one is held, MultiLock acquiring several locks together, and
 * ThreadTools reacting to a pending interrupt. The helper job() turns a Supplier into a Job whose
 * doIt returns the supplier's value.
 */
package de.fendedor.ivi.common.tools.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.tools.AutoCloseableNonThrowing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class ThreadsTest {

	private static <T> Job<T> job(Supplier<T> body) {
		return new Job<T>() {
			@Override
			protected T doIt() {
				return body.get();
			}
		};
	}

	@Test
	void jobPoolRunsAllJobsAndRethrowsAFailureOnJoin() {
		JobPool<Integer> pool = new JobPool<>();
		for (int i = 0; i < 10; i++) {
			final int n = i;
			pool.execute(job(() -> n * n));
		}
		// asList yields the ten squares in the order the jobs were submitted, not the order they
		// finished.
		assertEquals(Arrays.asList(0, 1, 4, 9, 16, 25, 36, 49, 64, 81), new ArrayList<>(pool.asList()));
		pool.join();
		// Full progress after join reads 1000.
		assertEquals(1000, pool.getProgress());

		// a deferred job waits for join; its weight counts at once
		JobPool<Integer> weighted = new JobPool<>();
		Job<Integer> done = job(() -> 1);
		// getResult runs the job in this thread, so it is already finished when handed to the
		// pool.
		done.getResult();
		weighted.execute(done);
		Job<Integer> failing = job(() -> {
			throw new IllegalStateException("kaputt");
		});
		failing.setWeigth(3);
		weighted.executeDefered(failing);
		// The finished job has weight 1 and the deferred one weight 3, so 1 of 4 weight units is
		// done: 1000 * 1 / 4 = 250.
		assertEquals(250, weighted.getProgress());
		// join runs the deferred job and rethrows its exception with the original message.
		assertEquals("kaputt", assertThrows(IllegalStateException.class, weighted::join).getMessage());
	}

	@Test
	void jobRunsOnceAfterItsDependentsAndMayRetryOrTimeOut() {
		List<String> log = new CopyOnWriteArrayList<>();
		Job<String> dependent = job(() -> log.add("dependent") ? "d" : null);
		Job<String> main = job(() -> log.add("main") ? "m" : null);
		main.addDependentJob(dependent);
		assertTrue(main.isBlocked());
		// While the dependent job has not run, main stays blocked and hands out that dependent as
		// the next task to run.
		assertSame(dependent, main.getNextFreeBlockingTask());
		assertEquals("m", main.getResult());
		// A second run after getResult must not call doIt again; the log shows each body ran
		// exactly once, dependent first.
		main.run();
		assertEquals("m", main.getResult());
		assertEquals(Arrays.asList("dependent", "main"), log);

		AtomicInteger tries = new AtomicInteger();
		Job<String> flaky = new Job<String>() {
			@Override
			protected String doIt() {
				if (tries.incrementAndGet() < 3) {
					throw new IllegalStateException("noch nicht");
				}
				return "ok";
			}

			@Override
			protected boolean runAgainOnError(Throwable error, int countRetries) {
				return countRetries < 5;
			}
		};
		assertEquals("ok", flaky.getResult());
		assertEquals(3, tries.get());
		assertNull(flaky.getError());

		Job<Boolean> limited = new Job<Boolean>() {
			@Override
			protected Boolean doIt() {
				// The body only ends once the job is canceled, so the 50 ms limit is what stops
				// it; it then returns false and reports the timeout.
				while (!isCanceled()) {
					ThreadTools.sleep(5);
				}
				return false;
			}
		};
		limited.setRelativeTimeLimit(50L);
		assertFalse(limited.getResult());
		assertTrue(limited.isTimedOut());
	}

	@Test
	void locksForbidNestingAndAreTakenAllAtOnce() throws Exception {
		KeyLockManager<String> keys = new KeyLockManager<>(10);
		LockAutoCloseable a = keys.lock("a");
		// Locking the same key again on the holding thread succeeds, while another key on that
		// thread throws NestedLockException.
		keys.lock("a").close();
		assertThrows(NestedLockException.class, () -> keys.lock("b"));
		CompletableFuture<Void> waiting = CompletableFuture.runAsync(() -> keys.lock("a").close());
		// The other thread blocks on "a" for at least 200 ms while this thread holds it, and
		// finishes once a is closed.
		assertThrows(TimeoutException.class, () -> waiting.get(200, TimeUnit.MILLISECONDS));
		a.close();
		waiting.get(5, TimeUnit.SECONDS);

		ReentrantLock first = new ReentrantLock();
		ReentrantLock second = new ReentrantLock();
		CountDownLatch held = new CountDownLatch(1);
		// The background thread holds second for about 100 ms. MultiLock has to wait for it while
		// first is free, and getLock returns only with both held; closing the result releases
		// both.
		new Thread(() -> {
			second.lock();
			held.countDown();
			ThreadTools.sleep(100);
			second.unlock();
		}).start();
		assertTrue(held.await(5, TimeUnit.SECONDS));
		try (AutoCloseableNonThrowing all = new MultiLock(Arrays.asList(first, second)).getLock()) {
			assertTrue(first.isHeldByCurrentThread() && second.isHeldByCurrentThread());
		}
		assertFalse(first.isLocked() || second.isLocked());
	}

	@Test
	void threadToolsReportAnInterruptAndSleepNoLongerThanIt() {
		Thread.currentThread().interrupt();
		// With the interrupt flag set, checkInterrupted throws ThreadInterruptedException.
		assertThrows(ThreadInterruptedException.class, ThreadTools::checkInterrupted);
		long start = System.nanoTime();
		// A 10 s sleep must return well within 5 s because of the pending interrupt.
		ThreadTools.sleep(10_000);
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(5));
		// The flag is still set after both calls; Thread.interrupted also clears it so it does not
		// carry over into later tests on this thread.
		assertTrue(Thread.interrupted());
	}
}
