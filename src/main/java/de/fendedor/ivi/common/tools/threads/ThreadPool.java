/*
 * Runs submitted jobs on a fixed set of daemon worker threads that share one deque, whose own
 * monitor guards it and wakes idle workers. Each entry pairs a Runnable with an optional monitor,
 * notified after the job runs, fails, is cancelled or is dropped at termination, so a submitter
 * can wait on it. Workers take jobs from the head in fifo mode and from the tail otherwise, prefer
 * unblocked RunnableBlockable jobs, and count as working from taking a job until it ends.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.general.ErrorHandler;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a thread pool.
 */
public class ThreadPool implements AutoCloseable  {

	private static Logger logger = LoggerFactory.getLogger(ThreadPool.class);

	private ThreadPoolListener listener;

	private final PoolWorker[] threads;

	/**
	 * False takes the newest job first (tail of the deque), true the oldest.
	 */
	private boolean fifo = false;

	/**
	 * While true, workers keep waiting even with jobs queued; jobs already running go on.
	 */
	private volatile boolean pause = false;

	private final Deque<Tuple2<Runnable, Object>> queue;

	private boolean terminated;

	private boolean delegateJobOnOvercrowded = true;

	/**
	 * Defaults to ten per worker, e.g. four workers give 40, so execute() runs jobs on the caller
	 * once 41 are queued.
	 */
	private int overcrowdedThreshold;

	ErrorHandler errorHandler;

	private Object mWorkerFinished = new Object();

	/**
	 * Raised under the queue lock as a job is handed out and lowered after it ends, so an empty
	 * queue with zero here means idle.
	 */
	private AtomicInteger countWoringThreads = new AtomicInteger(0);

	private static volatile ThreadPool instance;
	
	/**
	 * Lazily builds one shared default-size pool; the volatile field and the second null check
	 * under the class lock keep concurrent first callers from creating two.
	 */
	public static ThreadPool getGloabalInstance() {
		if (instance == null) {
			synchronized (ThreadPool.class) {
				if (instance == null) instance = new ThreadPool();
			}
		}
		return instance;
	}
	

	public ThreadPool(String name) {
		this(Runtime.getRuntime().availableProcessors() * 2, name);
	}

	public ThreadPool() {
		this(Runtime.getRuntime().availableProcessors() * 2);
	}

	public ThreadPool(int nThreads) {
		this(nThreads, null);
	}

	public ThreadPool(int nThreads, String name) {
		if (nThreads < 1)
			throw new IllegalArgumentException("At least one theard nessesary!");
		overcrowdedThreshold = nThreads * 10;
		queue = new LinkedList<>();
		threads = new PoolWorker[nThreads];
		this.terminated = false;
		for (int i = 0; i < nThreads; i++) {
			threads[i] = new PoolWorker(i, name);
			threads[i].setDaemon(true);
			threads[i].start();
		}
	}

	public void setFifo(boolean fifo) {
		this.fifo = fifo;
	}
	
	public boolean isPoolThread(Thread t) {
		for (Thread t2 : threads) {
			if (t2 == t) return true;
		}
		
		return false;
	}

	public void setDelegateJobOnOvercrowded(boolean delegateJobOnOvercrowded) {
		this.delegateJobOnOvercrowded = delegateJobOnOvercrowded;
	}

	public boolean isDelegateJobOnOvercrowded() {
		return delegateJobOnOvercrowded;
	}

	public int getOvercrowdedThreshold() {
		return overcrowdedThreshold;
	}

	public void setOvercrowdedThreshold(int overcrowdedThreshold) {
		this.overcrowdedThreshold = overcrowdedThreshold;
	}

	public void setListener(ThreadPoolListener listener) {
		this.listener = listener;
	}

	/**
	 * Removes only the first queued entry holding this very Runnable and wakes its waiter although
	 * the job never runs; a job already taken by a worker is not affected.
	 */
	public void cancel(Runnable r) {
		synchronized (queue) {
			Tuple2<Runnable, Object> t;
			for (Iterator<Tuple2<Runnable, Object>> iter = queue.iterator(); iter.hasNext();) {
				t = iter.next();
				if (t.getO1() == r) {
					iter.remove();
					Object monitor = t.getO2();
					if (monitor != null) {
						synchronized (monitor) {
							monitor.notifyAll();
						}
					}
					break;
				}
			}

		}
	}

	public void cancelAll() {
		synchronized (queue) {
			for (Tuple2<Runnable, Object> t : queue) {
				Object monitor = t.getO2();
				if (monitor != null) {
					synchronized (monitor) {
						monitor.notifyAll();
					}
				}
			}
			queue.clear();
		}
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
		synchronized (queue) {
			queue.notifyAll();
		}

	}

	public void executeNonBlocking(Runnable r, Object monitor) {
		synchronized (queue) {
			// Reports the idle-to-busy change before queueing, while holding the queue lock.
			if (queue.isEmpty() && countWoringThreads.get() == 0) {
				fireWorkStated();
			}
			queue.offer(new Tuple2<Runnable, Object>(r, monitor));
			queue.notifyAll();
		}

	}

	public void executeNonBlocking(Runnable r) {
		executeNonBlocking(r, null);
	}

	public void execute(Runnable r, Object monitor) {
		// When overcrowded, the job runs on the caller via runIt: listeners and monitor fire, but
		// it is not counted as working and join() does not wait for it.
		if (isOvercrowded() && delegateJobOnOvercrowded) {
			runIt(r, monitor);
		} else {
			executeNonBlocking(r, monitor);

		}

	}

	public void execute(Runnable r) {
		execute(r, null);
	}

	public int size() {
		return queue.size();
	}

	public boolean isOvercrowded() {
		// Strictly greater: a queue exactly at the threshold is not overcrowded.
		if (queue.size() > overcrowdedThreshold) {
			return true;
		}
		return false;
	}

	/**
	 * Interrupting ends workers waiting in pollNextRunnable and interrupts running jobs; queued
	 * jobs stay in place and are not run.
	 */
	public void terminate() {
		terminated = true;
		for (int i = 0; i < threads.length; i++) {
			threads[i].interrupt();
		}
	}

	@SuppressWarnings("deprecation")
	public void terminateHard() {
		terminated = true;
		for (int i = 0; i < threads.length; i++) {
			threads[i].interrupt();
			threads[i].stop();
		}
	}

	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void close() {
		terminate();
	}

	public void join() {
		// Rechecks under mWorkerFinished before waiting; since workerHasFinished decrements and
		// notifies under that lock, no finish is missed. Interrupts are ignored, and while the
		// pool is paused with jobs queued this keeps waiting.
		while (!queue.isEmpty() || countWoringThreads.get() > 0) {
			synchronized (mWorkerFinished) {
				try {
					if (!queue.isEmpty() || countWoringThreads.get() > 0)
						mWorkerFinished.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected void workerHasFinished() {
		synchronized (mWorkerFinished) {
			mWorkerFinished.notifyAll();
			countWoringThreads.decrementAndGet();
			// Fires work-finished only when this was the last busy worker and nothing is queued.
			if (queue.isEmpty() && countWoringThreads.get() == 0) {
				fireWorkFinished();
			}
		}
	}

	/**
	 * Returns the number of threads in the thread pool.
	 *
	 * @return The number of threads in the thread pool.
	 */
	public int getCountThreads() {
		return threads.length;
	}

	/**
	 * Gets the count of currently woring threads.
	 *
	 * @return The count of currently woring threads.
	 */
	public int getCountWoringThreads() {
		return countWoringThreads.get();
	}

	/**
	 * Blocks under the queue lock until a job is available and not paused, picks one and counts
	 * the worker as working before releasing the lock. Returns null without counting when
	 * interrupted after terminate or when an error occurs.
	 */
	protected Tuple2<Runnable, Object> pollNextRunnable() {
		try {
			synchronized (queue) {
				Tuple2<Runnable, Object> r = null;
				Tuple2<Runnable, Object> rt;
				while (r == null) {
					while (queue.isEmpty() || pause) {
						try {
							queue.wait();
						} catch (InterruptedException ignored) {
							if (terminated)
								return null;
						}
					}
					rt = fifo ? queue.peekFirst() : queue.peekLast();
					if (rt.getO1() instanceof RunnableBlockable) {
						// the Runnable is RunnableBlockable
						try {
							RunnableBlockable x = (RunnableBlockable) rt.getO1();
							// Scans the whole queue in the same order, taking the first plain or
							// unblocked job, or for a blocked job the task it names; e.g. with
							// blocked A naming B, B's queued entry and monitor are taken, and if B
							// is not queued it runs with no monitor while A stays queued.
							if (x.isBlocked()) {
								// it is blocked! We have to search for an unblocked job!
								for (Iterator<Tuple2<Runnable, Object>> iter = fifo ? queue.iterator() : queue.descendingIterator(); r == null && iter.hasNext();) {
									rt = iter.next();
									if (rt.getO1() instanceof RunnableBlockable) {
										x = (RunnableBlockable) rt.getO1();
										if (x.isBlocked()) {
											Runnable blocker = x.getNextFreeBlockingTask();
											if (blocker != null) {
												for (Iterator<Tuple2<Runnable, Object>> iter2 = fifo ? queue.iterator() : queue.descendingIterator(); r == null && iter2.hasNext();) {
													rt = iter2.next();
													if (blocker == rt.getO1()) {
														r = rt;
														iter2.remove();
													}
												}
												if (r == null)
													r = new Tuple2<Runnable, Object>(blocker, null);
											}
										} else {
											// found unblocked job!
											r = rt;
											iter.remove();// remove the job from queue
										}
									} else {
										// is no RunnableBlockable - so it is unblocked!
										r = rt;
										iter.remove();
									}
								}
							} else {
								// found unblocked job!
								r = fifo ? queue.pollFirst() : queue.pollLast();
							}
						} catch (Throwable e) {
							logger.warn("Error while searching unblocked job...", e);
							// Any error while checking falls back to taking the candidate end of
							// the queue regardless of blocking; the assert only fails with
							// assertions enabled.
							assert false : "Error while searching unblocked job...";
							r = fifo ? queue.pollFirst() : queue.pollLast();
						}
					} else {
						r = fifo ? queue.pollFirst() : queue.pollLast();
					}
					// Every queued job is blocked with no free task, so the lock is released for
					// 10 ms to let new jobs or state changes arrive before retrying.
					if (r == null) {
						try {
							queue.wait(10);
						} catch (InterruptedException ignored) {
							if (terminated)
								return null;
						}
					}
				}
				// Counted while still holding the queue lock, so executeNonBlocking, which checks
				// queue and count under that lock, never sees an idle pool while a job changes
				// hands.
				countWoringThreads.incrementAndGet();
				return r;
			}
		} catch (Throwable e) {
			try {
				if (errorHandler != null) {
					errorHandler.handleError(e);
				} else
					logger.error("Error while pollNextRunnable():", e);
			} catch (Throwable e2) {
				logger.error("Error in error handler...", e2);
				logger.error("...While handling error in pollNextRunnable():", e);
			}
		}
		return null;
	}

	/**
	 * Fires the before and after callbacks around the job; a null job is skipped but still
	 * reported. Failures go to fireOnError and then the error handler or the log, and the finally
	 * block notifies the monitor in every case so waiters are released.
	 */
	protected void runIt(Runnable r, Object monitor) {
		try {
			try {
				fireOnExecuteNext(r);
				if (r != null)
					r.run();
				fireOnExecuted(r);
			} catch (Throwable e) {
				fireOnError(r, e);
				try {
					if (errorHandler != null) {
						errorHandler.handleError(e);
					} else {
						logger.error("Error while runIt():", e);
					}
				} catch (Throwable e2) {
					logger.error("Error in error handler...", e2);
					logger.error("...While handling error in runIt():", e);
				}
			}
		} finally {
			if (monitor != null)
				synchronized (monitor) {
					monitor.notifyAll();
				}
		}
	}

	/**
	 * Each fire method catches and logs listener failures, so a listener cannot end a worker or
	 * skip the monitor notification.
	 */
	private void fireWorkFinished() {
		try {
			if (listener != null)
				listener.threadPoolLWorkFinished();
		} catch (Throwable e) {
			logger.error("Error in fireWorkFinished()", e);
		}
	}

	private void fireWorkStated() {
		try {
			if (listener != null)
				listener.threadPoolLWorkStated();
		} catch (Throwable e) {
			logger.error("Error in fireWorkStated()", e);
		}
	}

	private void fireOnExecuteNext(Runnable r) {
		try {
			if (listener != null)
				listener.threadPoolLOnExecuteNext(r);
		} catch (Throwable e) {
			logger.error("Error in fireOnExecuteNext()", e);
		}

	}

	private void fireOnExecuted(Runnable r) {
		try {
			if (listener != null)
				listener.threadPoolLOnExecuted(r);
		} catch (Throwable e) {
			logger.error("Error in fireOnExecuteNext()", e);
		}

	}

	private void fireOnError(Runnable r, Throwable error) {
		try {
			if (listener != null)
				listener.threadPoolLOnError(r, error);
		} catch (Throwable e) {
			logger.error("Error in fireOnExecuteNext()", e);
		}
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
	
	/**
	 * Snapshot read without locking, so a listed task may already have ended; each field is read
	 * once into a local so a concurrent clear cannot cause a null.
	 */
	public List<Runnable> listCurrentRunningTasks() {
		List<Runnable> l = new ArrayList<>(threads.length);
		for (PoolWorker w : threads) {
			Tuple2<Runnable, Object> currentTask = w.currentTask;
			if (currentTask != null) l.add(currentTask.getO1());
		}
		
		return l;
	}

	/**
	 * This class is a worker thread.
	 */
	private class PoolWorker extends DaemonThread {
		
		protected Tuple2<Runnable, Object> currentTask;
		
		public PoolWorker(int index, String name) {
			setName("Thread-Pool-Worker[" + index + "]" + (name != null ? " - " + name : ""));
		}

		@Override
		protected void daemonRun() throws Throwable {
			if (terminated) {
				stopIt();
				return;
			}

			currentTask = pollNextRunnable();
			if (currentTask == null)
				return;

			if (terminated) {
				stopIt();
				Object monitor = currentTask.getO2();
				if (monitor != null)
					synchronized (monitor) {
						monitor.notifyAll();
					}
			} else {
				runIt(currentTask.getO1(), currentTask.getO2());
			}
			
			currentTask = null;
			workerHasFinished();
		}
	}

	/**
	 * This mehtods are called by pool. Please note, that a listener 
	 * method should return as soon as possible. If not, the thread pool will be blocked!
	 *
	 */
	public static interface ThreadPoolListener {

		public void threadPoolLWorkFinished();
		
		/**
		 * Called on the submitting thread, under the queue lock, when a job reaches an idle pool.
		 */
		public void threadPoolLWorkStated();

		public void threadPoolLOnExecuteNext(Runnable r);
		
		public void threadPoolLOnExecuted(Runnable r);

		public void threadPoolLOnError(Runnable r, Throwable error);

	}

}
