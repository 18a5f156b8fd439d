/*
 * Marks a download failure severe enough to abort the update, kept separate from
 * DownloadException. The Throwable constructor reuses the cause's localized message as its own.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.exceptions;

public class CriticalDownloadException extends Exception {

	private static final long serialVersionUID = 8716191749447535008L;

	public CriticalDownloadException(String msg) {
		super(msg);
	}
	
	public CriticalDownloadException(Throwable e) {
		super(e.getLocalizedMessage(), e);
	}
	
	public CriticalDownloadException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
