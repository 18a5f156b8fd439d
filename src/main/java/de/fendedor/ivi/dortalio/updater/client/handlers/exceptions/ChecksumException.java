/*
 * Signals a checksum mismatch; because it extends DownloadException, callers that catch
 * DownloadException also catch it.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.exceptions;

public class ChecksumException extends DownloadException{
	
	public ChecksumException(String msg) {
		super(msg);
	}
	
	public ChecksumException(Throwable e) {
		super(e);
	}
	
	public ChecksumException(String message, Throwable cause) {
		super(message, cause);
	}

}
