/*
 * Job that can report being blocked and name another task to run first.
 */
package de.fendedor.ivi.common.tools.threads;

public interface RunnableBlockable extends Runnable {
	
	public boolean isBlocked();
	
	public Runnable getNextFreeBlockingTask();

}
