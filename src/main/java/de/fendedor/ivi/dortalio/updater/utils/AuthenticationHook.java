package de.fendedor.ivi.dortalio.updater.utils;

import java.net.URL;

/**
 * Hook to check, if user is allowed to enter password to given java url.
 *
 *
 */
public interface AuthenticationHook {
	/**
	 *
	 * @return the requesting {@link URL}
	 */
	public URL getRequestingHost();
	/**
	 * Checks, if prompt is allowed.
	 *
	 * @return <code>true</code> if prompt is allowed, <code>false</code> otherwise
	 */
	public boolean askForAuthenticationPrompt();
}
