/*
 * XML root element auth-request, carrying the inherited authentication and whether a login token
 * is wanted. That flag starts as false, but the setter also accepts null.
 */
package net.dortalio.updater.authrequest;

import jakarta.xml.bind.annotation.XmlRootElement;

import net.dortalio.updater.BaseRequest;

@XmlRootElement(name = "auth-request")
public class AuthRequest extends BaseRequest {
	private Boolean loginTokenRequested = false;

	public void setLoginTokenRequested(final Boolean loginTokenRequested) {
		this.loginTokenRequested = loginTokenRequested;
	}

	public Boolean isLoginTokenRequested() {
		return loginTokenRequested;
	}
}
