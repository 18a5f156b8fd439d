/*
 * XML root element info-response, carrying the authentication outcome and the wrapper of module
 * entries answered for an info request.
 */
package net.dortalio.updater.inforesponse;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "info-response")
public class InfoResponse {
	private InfoResponseAuthentication authentication;
	private InfoResponseModules        modules;

	/**
	 * Bound as the authentication element through this public getter and setter pair, although it
	 * has no annotation.
	 */
	public InfoResponseAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(final InfoResponseAuthentication authentication) {
		this.authentication = authentication;
	}

	@XmlElement(name = "modules")
	public InfoResponseModules getModules() {
		return modules;
	}

	public void setModules(final InfoResponseModules modules) {
		this.modules = modules;
	}
}
