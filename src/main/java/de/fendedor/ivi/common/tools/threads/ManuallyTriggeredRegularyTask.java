/*
 * Runs a job at most once per period when triggered, either on the caller's thread or on a new
 * background thread. nextExecutionTime holds the earliest allowed start: runIt sets it from a
 * NextExecutionTimeGiver just before the job runs, and resets it to zero when the job throws so
 * that a failed run may be retried at once.
 */
package de.fendedor.ivi.common.tools.threads;

import org.slf4j.LoggerFactory;

public class ManuallyTriggeredRegularyTask implements Runnable {
	private long nextExecutionTime = 0;
	private Thread thread = null;
	
	private final Object runMonitor = new Object();
	private final Object startMonitor = new Object();
	
	private final Runnable defaultJob;
	private final NextExecutionTimeGiver defaultNextExecutionTimeGiver;
	
	/**
	 * The period counts from each run's start: with 5000 ms, a run started at t=1000 refuses
	 * further calls until t=6000.
	 */
	public ManuallyTriggeredRegularyTask(Runnable defaultJob, long minTimeBetweenExecutions) {
		this(
				defaultJob,
				new NextExecutionTimeGiver() {

					@Override
					public long computeNextExecutionTime() {
						return System.currentTimeMillis() + minTimeBetweenExecutions;
					}
				});
	}

	public ManuallyTriggeredRegularyTask(Runnable defaultJob, NextExecutionTimeGiver defaultNextExecutionTimeGiver) {
		this.defaultJob = defaultJob;
		this.defaultNextExecutionTimeGiver = defaultNextExecutionTimeGiver;
	}
	
	/**
	 * Null arguments fall back to the defaults. Returns false with no job or when too early, and
	 * true once the job ran, even if it threw. The check repeats under runMonitor because a run
	 * that ended while this caller waited has moved the time forward; with no giver the time stays
	 * put and waiting callers run one after another.
	 */
	public boolean runIt(Runnable job, NextExecutionTimeGiver nextExecutionTimeGiver) {
		if (job == null) job =  defaultJob;
		if (job == null) return false;
		if (nextExecutionTimeGiver == null) nextExecutionTimeGiver = defaultNextExecutionTimeGiver;
		if (System.currentTimeMillis() < nextExecutionTime) return false;
		synchronized (runMonitor) {
			if (System.currentTimeMillis() < nextExecutionTime) return false;
			try {
				if (nextExecutionTimeGiver != null) nextExecutionTime = nextExecutionTimeGiver.computeNextExecutionTime();
				job.run();
			} catch (Throwable e) {
				nextExecutionTime = 0;
				LoggerFactory.getLogger(getClass()).error("Fehler beim Ausführen des regelmäßigen Task", e);
			}
		}
		return true;
	}

	@Override
	public void run() {
		runIt(null, null);		
	}
	
	public boolean startInBackground() {
		return startInBackground(null, null);
	}
	
	public boolean startInBackground(final Runnable job, final NextExecutionTimeGiver nextExecutionTimeGiver) {
		return startInBackground(Thread.MIN_PRIORITY, job, nextExecutionTimeGiver);
	}
	
	/**
	 * True only means a thread was started, since its runIt may still decline; both checks repeat
	 * under startMonitor so concurrent callers cannot start two threads.
	 */
	public boolean startInBackground(int threadPriority, final Runnable job, final NextExecutionTimeGiver nextExecutionTimeGiver) {
		if (System.currentTimeMillis() < nextExecutionTime) return false;
		if (thread != null && thread.isAlive()) return false;
		synchronized (startMonitor) {
			if (System.currentTimeMillis() < nextExecutionTime) return false;
			if (thread != null && thread.isAlive()) return false;
			thread = new Thread() {
				@Override
				public void run() {
					ManuallyTriggeredRegularyTask.this.runIt(job, nextExecutionTimeGiver);
				}
			};
			// keep the requested priority inside the valid range
			thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, threadPriority)));
			thread.start();
			return true;
		}
	}
	
	/**
	 * Returns an absolute time in milliseconds, compared with System.currentTimeMillis().
	 */
	public interface NextExecutionTimeGiver {
		public long computeNextExecutionTime();
	}

}
