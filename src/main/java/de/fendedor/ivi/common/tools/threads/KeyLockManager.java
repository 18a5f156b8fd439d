/*
 * Hands out one reentrant lock per key, and each lock is also the AutoCloseable that releases it.
 * mapLock serializes finding and creating key locks. A thread holding a lock for one key that asks
 * for a different key gets a NestedLockException, while asking again for the same key just
 * re-enters. lockAll takes mapLock and every existing key lock together, and keeps new keys out
 * until it is closed.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.dataStructures.collections.ReferenzValueMap;
import de.fendedor.ivi.common.tools.AutoCloseableNonThrowing;

import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

public class KeyLockManager<K> {

    private final Map<K, InternalLock> map;

    private final InternalLock mapLock = new InternalLock();

    public KeyLockManager(int cacheSize) {
        map = ReferenzValueMap.createWeakValueMap(cacheSize);
    }

    /**
     * Scans every entry and throws if the current thread holds a lock for any key other than
     * excludeKey; a null excludeKey makes any held lock count. A ConcurrentModificationException
     * restarts the whole scan.
     */
    private void assertNoOtherLocks(K excludeKey) {
        while (true) {
            try {
                for (Map.Entry<K, InternalLock> entry : map.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    K key = entry.getKey();
                    InternalLock lock = entry.getValue();
                    if (key == null) {
                        continue;
                    }
                    if (lock == null) {
                        continue;
                    }
                    if (excludeKey != null && key.equals(excludeKey)) {
                        continue;
                    }
                    if (lock.isHeldByCurrentThread()) {
                        throw new NestedLockException(
                                "Lock '" + entry.getKey() + "' already tacken before requsting '" + excludeKey + "'");
                    }
                }
                return;
            } catch (ConcurrentModificationException ex) {
                // map changed while iterating, check again
            }
        }
    }

    /**
     * A linear scan that only returns the key's lock when the current thread already holds it, so
     * re-entry needs no mapLock; entries are compared with key.equals.
     */
    private InternalLock findHeldLock(K key) {
        while (true) {
            try {
                for (Map.Entry<K, InternalLock> entry : map.entrySet()) {
                    if (entry == null || !key.equals(entry.getKey())) {
                        continue;
                    }
                    InternalLock lock = entry.getValue();
                    if (lock != null && lock.isHeldByCurrentThread()) {
                        return lock;
                    }
                }
                return null;
            } catch (ConcurrentModificationException ex) {
                // map changed while iterating, check again
            }
        }
    }

    /**
     * Each call must be matched by exactly one close of the returned object.
     */
    @SneakyThrows
    public LockAutoCloseable lock(K key) {
        if (key == null) {
            throw new NullPointerException("key is null");
        }
        InternalLock l = findHeldLock(key);
        if (l != null) {
            // re-locking a key this thread already holds needs no mapLock
            l.lock();
            return l;
        }
        // mapLock is released before blocking on the key lock, so waiting for one key does not
        // stop other threads from locking different keys.
        try (LockAutoCloseable mapLockAC = mapLock.lockAC()) {
            assertNoOtherLocks(key);
            l = map.get(key);
            if (l == null) {
                l = new InternalLock();
                map.put(key, l);
            }
        }
        l.lock();
        return l;
    }

    public AutoCloseableNonThrowing lockAll() {
        // A thread that already holds mapLock, such as one inside lockAll, skips the nested-lock
        // check and just re-enters.
        if (!mapLock.isHeldByCurrentThread()) {
            assertNoOtherLocks(null);
        }
        // mapLock stays held until close, which makes lock() for keys without a held lock wait.
        mapLock.lock();

        for (InternalLock l : map.values()) {
            if (l != null) {
                l.lock();
            }
        }
        return new AutoCloseableNonThrowing() {

            @Override
            public void close() {
                for (InternalLock l : map.values()) {
                    if (l != null) {
                        l.unlock();
                    }
                }
                mapLock.unlock();
            }

        };
    }

    /**
     * A ReentrantLock that doubles as its own release handle: close unlocks one level, so each
     * lock or lockAC needs one close.
     */
    private class InternalLock extends ReentrantLock implements LockAutoCloseable {

        private static final long serialVersionUID = 1L;

        @Override
        public Lock getLock() {
            return this;
        }

        public LockAutoCloseable lockAC() {
            lock();
            return this;
        }

        @Override
        public void close() {
            unlock();
        }

    }
}
