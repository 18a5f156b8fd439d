/*
 * Implements RunnerThread with a one-worker FIFO ThreadPool, so tasks run one at a time in
 * submission order on the same thread.
 */
package de.fendedor.ivi.common.tools.threads;

import de.fendedor.ivi.common.general.ErrorHandler;

public class SimpleRunnerThread implements RunnerThread {

	private final ThreadPool threadPool = new ThreadPool(1);

	public SimpleRunnerThread() {
		threadPool.setFifo(true);
		threadPool.setDelegateJobOnOvercrowded(false);

	}

	@Override
	public ErrorHandler getErrorHandler() {
		return threadPool.getErrorHandler();
	}

	@Override
	public void setErrorHandler(ErrorHandler errorHandler) {
		threadPool.setErrorHandler(errorHandler);
	}

	@Override
	public void invokeAndWait(Runnable runnable) throws InterruptedException {
		final Object monitor = new Object();
		// Holding the monitor before queueing means the worker's notify, sent even when the task
		// throws or is cancelled, cannot come before wait(); must not be called from the runner
		// thread, whose only worker would then be the one waiting.
		synchronized (monitor) {
			threadPool.executeNonBlocking(runnable, monitor);
			monitor.wait();
		}
	}

	@Override
	public void invokeLater(Runnable runnable) {
		threadPool.executeNonBlocking(runnable);
	}

	@Override
	public boolean isRunnerThread() {
		return threadPool.isPoolThread(Thread.currentThread());
	}

}
