/*
 * Marks a failed module download. Wrapping a Throwable reuses the cause's localized message and
 * keeps the cause attached for logging.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.exceptions;

public class DownloadException extends Exception {

	private static final long serialVersionUID = 8716191749447535008L;

	public DownloadException(String msg) {
		super(msg);
	}
	
	public DownloadException(Throwable e) {
		super(e.getLocalizedMessage(), e);
	}
	
	public DownloadException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
