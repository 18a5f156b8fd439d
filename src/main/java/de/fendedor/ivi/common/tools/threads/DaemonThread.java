/*
 * Runs a task repeatedly on a daemon thread, either a given Runnable or an overridden daemonRun,
 * waiting until nextExecutionTime between runs. The run loop waits on sleepMonitor, calls
 * callDeamonRun, then derives the next time from executionInterval; a negative interval or a pause
 * sets it to Long.MAX_VALUE, so no timed run follows until something resets it. Setters wake the
 * loop by interrupting it so it recomputes its wait. The running flag, guarded by runningMonitor,
 * keeps executions from overlapping, including ones started from other threads, and
 * executionMonitor lets callers wait for one to end.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.dataStructures.collections.WeakRefAndStrongRefSet;
import de.fendedor.ivi.common.general.ErrorHandler;
import de.fendedor.ivi.common.tools.AutoCloseableNonThrowing;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eine einfache Thread-Klasse, die entweder direkt für eigene Unterklassen verwendet werden kann oder als Wrapper für andere Runnables benutzt
 * werden kann. Sollen asynchron komplexe Dinge erledigt werden, die zeitverzögert oder regelmäßig ausgeführt werden, so ist diese
 * Klasse gut geeignet.
 * 
 */
public class DaemonThread extends Thread {

	private static final Logger		logger				= LoggerFactory.getLogger(DaemonThread.class);

	public DaemonThread() {
		init();
	}

	private void init() {
		setDaemon(true);
	}

	public DaemonThread(Runnable target, String name) {
		super(name);
		init();
		deamonRunable = target;

	}

	public DaemonThread(Runnable target) {
		init();
		deamonRunable = target;
	}

	public DaemonThread(Runnable target, String name, long executionInterval) {
		super(name);
		init();
		deamonRunable = target;
		this.executionInterval = executionInterval;
	}

	public DaemonThread(Runnable target, long executionInterval) {
		init();
		deamonRunable = target;
		this.executionInterval = executionInterval;
	}

	public DaemonThread(String name) {
		super(name);
		init();
	}

	public DaemonThread(long executionInterval) {
		init();
		this.executionInterval = executionInterval;
	}

	public DaemonThread(String name, long executionInterval) {
		super(name);
		init();
		this.executionInterval = executionInterval;
	}

	public DaemonThread(ThreadGroup group, String name) {
		super(group, name);
		init();

	}

	private final WeakRefAndStrongRefSet<DaemonThreadListener>	listeners			= new WeakRefAndStrongRefSet<DaemonThreadListener>();

	private Runnable											deamonRunable;

	/**
	 * Per-instance handler; when null, handleError falls back to the global handler and then to
	 * logging.
	 */
	private ErrorHandler										errorHandler;
	private static ErrorHandler									errorHandlerGlobal;

	private Object												userObject;

	/**
	 * Set by stopIt; the loop checks it before waiting and before each execution, so a run already
	 * in progress still finishes.
	 */
	private volatile boolean									stopped				= false;

	private volatile boolean									paused				= false;
	private volatile boolean									running				= false;

	private final Object										executionMonitor	= new Object();

	private final Object										sleepMonitor		= new Object();

	private final Object										runningMonitor		= new Object();

	/**
	 * Jobs queued by addJobAfterNextExecution or executeIfNotRunningElseAfter; they run once after
	 * the next successful execution and are then dropped.
	 */
	private final List<Runnable>								jobsAfterNextExecution = Collections
																					.synchronizedList(new ArrayList<Runnable>());

	/**
	 * Set by runAgain during an execution so the loop starts the next one right away.
	 */
	private volatile boolean									rerun;

	/**
	 * True measures the interval from start to start by subtracting the last duration; false
	 * counts it from the end of a run.
	 */
	private volatile boolean									executionIntervalAbsolutely = true;

	private volatile long										executionInterval	= 0;

	/**
	 * Stays -1 until the first execution finishes.
	 */
	private volatile long										lastExecutionTime	= -1;

	private volatile long										lastExecutionDuration = -1;

	/**
	 * Zero at construction, so a plain start runs the task immediately.
	 */
	private volatile long										nextExecutionTime	= 0;

	/**
	 * Threads currently inside run, used by stopAll; each thread adds itself on entry and removes
	 * itself on exit.
	 */
	private static List<DaemonThread>							runningThreads		= Collections
																					.synchronizedList(new ArrayList<DaemonThread>());

	private AutoCloseableNonThrowing							thisAsAutoCloseable;

	@Override
	public synchronized void start() {
		// A negative interval means no timed runs, so the first run waits until something sets the
		// time.
		if (executionInterval < 0)
			nextExecutionTime = Long.MAX_VALUE;
		super.start();
	}

	public synchronized void start(boolean sofortBeginnen) {
		// Passing false delays the first run by one interval from now instead of running at start.
		if (!sofortBeginnen)
			updateNextExecutionTime();
		else if (executionInterval < 0)
			nextExecutionTime = Long.MAX_VALUE;
		super.start();
	}

	public void restart() {
		// Calls Thread.stop; the resulting ThreadDeath is caught inside the run loop, logged, and
		// the loop carries on with its next wait.
		stop();
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void run() {
		runningThreads.add(this);
		try {
			while (!stopped) {
				try {
					// sleep
					{
						while (!stopped) {
							long timeToSleep = getDurationUntilNextExecution();
							if (timeToSleep <= 0)
								break;
							// Clears a pending interrupt so the wait below does not throw at once;
							// an interrupt during the wait ends it early and the loop recomputes
							// the time.
							interrupted();
							try {
								synchronized (sleepMonitor) {
									// Wartezeit nach oben begrenzen
									sleepMonitor.wait(timeToSleep % -1944854528L);
								}
							} catch (InterruptedException e) {
								interrupted();
							}
						}
					}
					// execution
					if (!stopped) {
						// Clears an interrupt left from a wake-up so the task does not see it.
						interrupted();
						long startTime = System.currentTimeMillis();
						rerun = false;
						callDeamonRun();
						lastExecutionTime = System.currentTimeMillis();
						lastExecutionDuration = lastExecutionTime - startTime;
						if (rerun) {
							nextExecutionTime = lastExecutionTime;// Intervallzeit wird nicht
																// eingehalten
							continue;
						}
						// With interval 1000 and a 300 ms run, absolute mode schedules the next
						// run 700 ms after this one ended, 1000 after it started; a 1500 ms run
						// gives -500, which Math.max turns into now. The default interval 0
						// therefore runs the task back to back.
						if (executionInterval >= 0 && !paused)
							nextExecutionTime = Math.max(lastExecutionTime, lastExecutionTime
									+ executionInterval - (executionIntervalAbsolutely ? lastExecutionDuration : 0));
						else
							// Hinlegen bis man begrabt wird
							nextExecutionTime = Long.MAX_VALUE;
					}
				} catch (ThreadDeath e) {
					logger.info("Thread {} has been reset hardly!", getName());
				} catch (Throwable e) {
					try {
						handleInternalError(e);
					} catch (Throwable e2) {
						e2.printStackTrace();
					}
				} finally {
					rerun = false;
				}
			}
		} finally {
			// In finally, so a loop that ends by an error also leaves the registry.
			runningThreads.remove(this);

		}
	}

	protected void callDeamonRun() {
		// Checked once without the lock and again under runningMonitor, so at most one execution
		// runs at a time; a concurrent call returns without running the task.
		if (running)
			return;
		synchronized (runningMonitor) {
			if (running)
				return;
			running = true;
		}
		// Ausführung
		try {
			try {
				daemonRun();
				// Listeners and queued jobs run only if daemonRun returned normally; after a
				// failure, jobs stay queued for the next successful execution.
				for (DaemonThreadListener l : listeners)
					l.daemonThreadExecuted(this);
				// Holding the list lock keeps jobs added meanwhile from being cleared without
				// running.
				synchronized (jobsAfterNextExecution) {
					for (Runnable r : jobsAfterNextExecution)
						r.run();
					jobsAfterNextExecution.clear();
				}
			} catch (Throwable e) {
				try {
					handleError(e);
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
			}
		} finally {
			// Reset in finally so a failing task does not block later executions; the notifyAll
			// then releases waitForNextExecution callers.
			synchronized (runningMonitor) {
				running = false;
			}
			synchronized (executionMonitor) {
				executionMonitor.notifyAll();
			}
		}
	}

	protected void daemonRun() throws Throwable {
		if (deamonRunable == null)
			throw new IllegalStateException("No deamon runable set!");
		deamonRunable.run();
	}

	protected void handleError(Throwable e) {
		if (errorHandler != null)
			errorHandler.handleError(e);
		else if (errorHandlerGlobal != null)
			errorHandlerGlobal.handleError(e);
		else {
			logger.error("Fehler in DeamonThread {}", getName(), e);
		}
	}

	protected void handleInternalError(Throwable e) {
		logger.error("Fehler in DeamonThread {}", getName(), e);
	}

	protected void updateNextExecutionTime() {
		// A negative interval, a pause or a stop parks the next run at Long.MAX_VALUE; the
		// interrupt wakes a waiting loop so it recomputes the wait.
		if (executionInterval >= 0 && !paused && !stopped)
			nextExecutionTime = System.currentTimeMillis() + executionInterval;
		else
			nextExecutionTime = Long.MAX_VALUE;
		interrupt();
	}

	public long getExecutionInterval() {
		return executionInterval;
	}

	public void setExecutionInterval(long executionInterval) {
		this.executionInterval = executionInterval;
		updateNextExecutionTime();
		for (DaemonThreadListener l : listeners)
			l.daemonThreadExecutionIntervalChanged(this);
	}

	public boolean isExecutionIntervalAbsolutely() {
		return executionIntervalAbsolutely;
	}

	public void setExecutionIntervalAbsolutely(boolean executionIntervalAbsolutely) {
		this.executionIntervalAbsolutely = executionIntervalAbsolutely;
	}

	public void addJobAfterNextExecution(Runnable r) {
		jobsAfterNextExecution.add(r);
	}

	/**
	 * Runs r in the caller's thread while holding runningMonitor, so no execution can start until
	 * r returns; if one is running, r is queued and false is returned.
	 */
	public boolean executeIfNotRunningElseAfter(Runnable r) {
		synchronized (runningMonitor) {
			if (running) {
				addJobAfterNextExecution(r);
				return false;
			}
			r.run();
			return true;
		}

	}

	/**
	 * Marks the task due now. During an execution it sets rerun so another starts right after;
	 * while the thread waits it wakes it; if the thread is not alive the task runs in the caller's
	 * thread.
	 */
	public void runAgain() {
		nextExecutionTime = System.currentTimeMillis();
		if (this.isAlive()) {
			if (running) {
				rerun = true;
			} else {
				synchronized (sleepMonitor) {
					sleepMonitor.notifyAll();
				}
			}
		} else
			callDeamonRun();
	}

	/**
	 * Unlike runAgain, a call during an execution only sets the time, which the loop overwrites
	 * when that execution ends, so no extra run follows.
	 */
	public void forceToRun() {
		nextExecutionTime = System.currentTimeMillis();
		if (this.isAlive()) {
			if (!running) {
				synchronized (sleepMonitor) {
					sleepMonitor.notifyAll();
				}
			}
		} else
			callDeamonRun();

	}

	/**
	 * The loop exits after any current execution; the interrupt ends a pending wait.
	 */
	public void stopIt() {
		stopped = true;
		this.interrupt();
	}

	public static void stopAll() {
		// Iterates a copy because stopping threads remove themselves from the shared list as their
		// loops end.
		for (DaemonThread t : new ArrayList<DaemonThread>(runningThreads)) {
			t.stopIt();
			t.interrupt();
		}
		runningThreads.clear();
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isPausedExecutions() {
		return paused;
	}

	public void pauseExecutions() {
		if (paused)
			return;
		paused = true;
		updateNextExecutionTime();
		for (DaemonThreadListener l : listeners)
			l.daemonThreadPaused(this);
	}

	public void resumeExecutions() {
		if (!paused)
			return;
		paused = false;
		updateNextExecutionTime();
		interrupt();
		for (DaemonThreadListener l : listeners)
			l.daemonThreadResumed(this);
	}

	public long getLastExecutionTime() {
		return lastExecutionTime;
	}

	public long getLastExecutionDuration() {
		return lastExecutionDuration;
	}

	public long getDurationSincLastExecution() {
		// Long.MAX_VALUE until the first execution has finished.
		if (lastExecutionDuration < 0)
			return Long.MAX_VALUE;
		return System.currentTimeMillis() - lastExecutionTime;
	}

	public long getNextExecutionTime() {
		return nextExecutionTime;
	}

	public void setNextExecutionTime(long nextExecutionTime) {
		this.nextExecutionTime = nextExecutionTime;
	}

	public long getDurationUntilNextExecution() {
		return Math.max(0, nextExecutionTime - System.currentTimeMillis());
	}

	public void waitForNextExecution() {
		waitForNextExecution(-1);
	}

	/**
	 * Blocks until the next execution ends or timeout ms pass; a negative timeout waits without
	 * limit. An interrupt ends the wait and the flag is restored for the caller.
	 */
	public void waitForNextExecution(long timeout) {
		synchronized (executionMonitor) {
			try {
				if (timeout < 0)
					executionMonitor.wait();
				else
					executionMonitor.wait(timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public static void setErrorHandlerGlobal(ErrorHandler errorHandlerGlobal) {
		DaemonThread.errorHandlerGlobal = errorHandlerGlobal;
	}

	public static ErrorHandler getErrorHandlerGlobal() {
		return errorHandlerGlobal;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	/**
	 * Returns this thread's stack one frame per line, or the exception text on an IOException.
	 */
	public String printThreadDump() {
		try (StringWriter w = new StringWriter()) {
			printThreadDump(w);
			return w.toString();
		} catch (IOException e) {
			return e.toString();
		}

	}

	public void printThreadDump(Writer out) throws IOException {
		// Print each element in the array of StackTraceElements
		// using a for-each loop
		for (StackTraceElement element : getStackTrace()) {
			out.write(element.toString());
			out.write("\n");
		}
	}

	public WeakRefAndStrongRefSet<DaemonThreadListener> getListeners() {
		return listeners;
	}

	public AutoCloseableNonThrowing asAutoCloseable() {
		// Created once on first call; closing it calls stopIt.
		if (thisAsAutoCloseable == null)
			thisAsAutoCloseable = new AutoCloseableNonThrowing() {

				@Override
				public void close() {
					DaemonThread.this.stopIt();
				}

			};
		return thisAsAutoCloseable;
	}

	/**
	 * Callbacks run on the thread making the change; daemonThreadExecuted follows each successful
	 * task run on the daemon thread.
	 */
	public static interface DaemonThreadListener {
		public void daemonThreadExecutionIntervalChanged(DaemonThread daemonThread);

		public void daemonThreadPaused(DaemonThread daemonThread);

		public void daemonThreadResumed(DaemonThread daemonThread);

		public void daemonThreadExecuted(DaemonThread daemonThread);
	}

}
