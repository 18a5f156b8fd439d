/*
 * Reasons the process ends, each carrying a fixed exit code from 0 to 4.
 */
package de.fendedor.ivi.dortalio.updater.client;

public enum ExitReason {
	FINISHED(0), UPDATER_UPDATED(1), CANCEL(2), ERROR(3), ANOTHER_INSTANCE_IS_RUNNING(4);
	final int code;
	
	ExitReason(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
