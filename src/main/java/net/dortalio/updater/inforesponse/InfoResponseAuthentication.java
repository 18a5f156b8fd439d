/*
 * Authentication outcome of an info response: a success flag and a login token. The token is held
 * in the field token but is reached through the LoginToken accessors.
 */
package net.dortalio.updater.inforesponse;

public class InfoResponseAuthentication {
	private boolean successful;
	private String  token;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(final boolean successful) {
		this.successful = successful;
	}

	public String getLoginToken() {
		return token;
	}

	public void setLoginToken(final String loginToken) {
		this.token = loginToken;
	}
}
