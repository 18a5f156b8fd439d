/*
 * Delays a Runnable: execute requests a run timeUntilExecute ms later, and requests arriving
 * within the delay collapse into one run. With the inherited interval 0, daemonRun is called back
 * to back, each call blocking on monitor until a request arrives. When
 * waitTimeForFirstOrLastRequest is false each new request pushes the run back: with a 100 ms delay
 * and requests at 0 and 60, the run happens at 160 instead of 100.
 */
package de.fendedor.ivi.common.tools.threads;

public class DelayExecutionThread extends DaemonThread {

	private final boolean	waitTimeForFirstOrLastRequest;
	private final long		timeUntilExecute;
	private final Runnable	runnable;

	private long			timeExecute	= -1;	// Zeitpunkt, zu dem das Runnable ausgeführt werden soll

	private Object			monitor	= new Object();

	public DelayExecutionThread(String name, long timeUntilExecute, boolean waitTimeForFistOrLastRequest,
			Runnable runnable) {
		super(name);
		this.waitTimeForFirstOrLastRequest = waitTimeForFistOrLastRequest;
		this.timeUntilExecute = timeUntilExecute;
		this.runnable = runnable;
	}

	public DelayExecutionThread(long timeUntilExecute, boolean waitTimeForFistOrLastRequest, Runnable runnable) {
		this.waitTimeForFirstOrLastRequest = waitTimeForFistOrLastRequest;
		this.timeUntilExecute = timeUntilExecute;
		this.runnable = runnable;
	}

	@Override
	protected void daemonRun() throws Throwable {
		synchronized (monitor) {
			if (timeExecute < 0)
				monitor.wait();
		}
		while (timeExecute >= 0) {
			sleep(timeUntilExecute);
			if (!waitTimeForFirstOrLastRequest) {
				long t;
				while ((t = System.currentTimeMillis()) < timeExecute)
					sleep(timeExecute - t);
			}
			// A cancelExecute during the sleep skips the run; clearing before running lets a
			// request made during the run start another pass of the loop.
			if (timeExecute >= 0) {
				timeExecute = -1;
				runnable.run();
			}
		}
	}

	public void execute() {
		timeExecute = System.currentTimeMillis() + timeUntilExecute;
		synchronized (monitor) {
			// Starts the thread on first use; notifyAll under the same lock wakes a daemonRun
			// waiting for a request.
			if (getState() == State.NEW)
				this.start();
			monitor.notifyAll();
		}
	}

	public void cancelExecute() {
		timeExecute = -1;
	}

	public long getTimeUntilExecute() {
		return timeUntilExecute;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public boolean isWaitTimeForFistOrLastRequest() {
		return waitTimeForFirstOrLastRequest;
	}
}
