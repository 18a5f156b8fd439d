package de.fendedor.ivi.common.tools.threads;

public class ThreadTools {

	/**
	 * Non-positive durations return at once. An interrupt ends the sleep early and the interrupt flag is kept set.
	 */
	public static void sleep(long millisec) {
		try {
			if (millisec > 0) {
				Thread.sleep(millisec);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			
		}
	}
	
	public static void checkInterrupted() {
		if (Thread.currentThread().isInterrupted()) throw new ThreadInterruptedException("Thread interrupted!");
	}

}
