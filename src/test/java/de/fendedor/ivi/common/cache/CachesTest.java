/*
 * Exercises the cache classes. Both soft LRU caches, hash-based and list-based, run one shared
 * eviction scenario through method references, so size, trim and clear are tested the same way on
 * each. Further tests check the object size estimator's counting rules, including nested walks
 * that must not wait for pooled objects, and the fly-weight pool's blocking and non-blocking
 * hand-out.
 */
package de.fendedor.ivi.common.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class CachesTest {

	/** Adds three equal entries, uses the first and trims by one entry: the second goes. */
	private static void checkLru(Function<Object, CacheReference<?>> add, LongSupplier size, LongConsumer trimToSize, Runnable clear) {
		CacheReference<?> a = add.apply(new byte[1000]);
		CacheReference<?> b = add.apply(new byte[1000]);
		// Measures the cost of one entry as the growth caused by the third add, so the test holds
		// whatever an entry's overhead is.
		long two = size.getAsLong();
		CacheReference<?> c = add.apply(new byte[1000]);
		long entry = size.getAsLong() - two;
		// Reading a makes b the least recently used entry, so b is the one evicted by the trim
		// below.
		a.get();
		// The target is one entry below the current size: three entries of size E trimmed to 3E -
		// E = 2E drop exactly one.
		trimToSize.accept(size.getAsLong() - entry);
		assertTrue(b.isLost());
		assertFalse(a.isLost() || c.isLost());
		// a locked entry survives clearing
		c.lock();
		clear.run();
		assertTrue(a.isLost());
		assertFalse(c.isLost());
	}

	@Test
	void softLruCachesEvictTheLeastRecentlyUsedUnlockedEntries() {
		// With Long.MAX_VALUE as the limit, adding never evicts, so only trimToSize and clear
		// remove entries here.
		SoftLruHashCache hashCache = new SoftLruHashCache(Long.MAX_VALUE);
		// a JDK class's fields are measured too (java.lang opened, see README)
		assertEquals("text", hashCache.add("text").get());
		checkLru(hashCache::add, hashCache::getSizeInBytes, hashCache::trimToSize, hashCache::clear);
		SoftLruLinkedListCache listCache = new SoftLruLinkedListCache(Long.MAX_VALUE);
		checkLru(listCache::add, listCache::getSizeInBytes, listCache::trimToSize, listCache::clear);

		// adding beyond the limit evicts the oldest; the same object again gives its reference
		SoftLruHashCache probe = new SoftLruHashCache(Long.MAX_VALUE);
		// The probe cache only measures what one 1000-byte entry costs.
		CacheReference<byte[]> p = probe.add(new byte[1000]);
		// A limit of one entry plus 10 bytes leaves room for one entry but not two.
		SoftLruHashCache small = new SoftLruHashCache(probe.getSizeInBytes() + 10);
		CacheReference<byte[]> x = small.add(new byte[1000]);
		// Adding the same array again returns its existing reference instead of a second entry, so
		// x is still the only entry afterwards.
		assertSame(x, small.add(x.get()));
		// The second distinct array exceeds the limit, so the older x is dropped.
		CacheReference<byte[]> y = small.add(new byte[1000]);
		assertTrue(x.isLost());
		assertFalse(y.isLost());
	}

	static class Node {
		int value;
		Node next;
		byte[] data;
		@IgnoreMemorySize
		Object ignored;
	}

	@Test
	void sizeEstimateCountsSharedObjectsOnceAndSkipsIgnoredFields() {
		Node first = new Node();
		Node second = new Node();
		first.next = second;
		second.next = first;
		first.data = second.data = new byte[10];
		// The 1000 ignored bytes appear nowhere in the expected totals; the class size below also
		// counts three references, not four.
		first.ignored = new byte[1000];
		// header 8 + int 4 + three references 24
		assertEquals(36, ObjectSizeEstimater.computeSizeInBytesOfClassInstance(Node.class));
		// two nodes and one array of 8 + 4 + 8 + 10
		assertEquals(36 + 36 + 30, ObjectSizeEstimater.computeSizeInBytesOfObject(first));
	}

	/** Measures its content with a walk of its own, as the caches' references do. */
	static class Holder implements MemorySizeAware {
		/**
		 * The content is measured by its own estimator call from inside getSizeInBytes, so that
		 * walk starts while the outer walk is still running.
		 */
		final Object content;

		Holder(Object content) {
			this.content = content;
		}

		@Override
		public long getSizeInBytes() {
			return ObjectSizeEstimater.computeSizeInBytesOfObject(content);
		}

		@Override
		public void clearSizeInByte() {
		}
	}

	@Test
	void sizeEstimateOfNestedWalksDoesNotWaitForItsOwnPooledObjects() {
		// one nested walk more than there are pooled sets
		Object nested = new byte[10];
		// The loop runs availableProcessors() + 1 times: on 8 processors it wraps 9 Holders around
		// the array.
		for (int i = 0; i <= Runtime.getRuntime().availableProcessors(); i++) {
			nested = new Holder(nested);
		}
		Object outer = nested;
		// The expected 30 is just the innermost 10-byte array, passed up through each Holder's own
		// getSizeInBytes; the timeout turns a hang into a failure after 10 seconds.
		assertEquals(30, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ObjectSizeEstimater.computeSizeInBytesOfObject(outer)));
	}

	@Test
	void flyWeightCacheHandsOutResetObjectsAndWaitsWhenExhausted() throws Exception {
		FlyWeightObjectCache<List<String>> pool = new FlyWeightObjectCache<>(1, new FlyWeightObjectCache.FlyWeightObjectSupport<List<String>>() {
			@Override
			public List<String> createNewFlyWeigthObject() {
				return new ArrayList<>();
			}

			@Override
			public void resetFlyWeigthObject(List<String> o) {
				o.clear();
			}
		}, StrongCacheReferenceFactory.getGlobalInstance());
		// The pool has capacity 1, so this call takes its only object.
		List<String> first = pool.getObject(true);
		first.add("x");
		CompletableFuture<List<String>> second = CompletableFuture.supplyAsync(() -> pool.getObject(true));
		// With the only object out, the blocking request must still be waiting after 200 ms.
		assertThrows(TimeoutException.class, () -> second.get(200, TimeUnit.MILLISECONDS));
		pool.returnObject(first);
		// Returning first hands that same object to the waiting caller, and the reset has already
		// cleared the "x" added above.
		assertSame(first, second.get(5, TimeUnit.SECONDS));
		assertTrue(first.isEmpty());
	}

	@Test
	void flyWeightCacheCreatesAnObjectWithoutWaitingWhileAnotherCallerWaits() throws Exception {
		FlyWeightObjectCache<Object> pool = new FlyWeightObjectCache<>(1, Object.class);
		Object first = pool.getObject(true);
		CompletableFuture<Object> waiting = CompletableFuture.supplyAsync(() -> pool.getObject(true));
		assertThrows(TimeoutException.class, () -> waiting.get(200, TimeUnit.MILLISECONDS));
		// getObject(false) does not wait: with the only pooled object taken, it returns a newly
		// created one.
		assertNotSame(first, CompletableFuture.supplyAsync(() -> pool.getObject(false)).get(5, TimeUnit.SECONDS));
		pool.returnObject(first);
		// The blocked caller still gets first, since the extra object was never returned to the
		// pool.
		assertSame(first, waiting.get(5, TimeUnit.SECONDS));
	}
}
