/*
 * Base class of the XML request objects, carrying the authentication data that each subclass
 * request serialises as the authentication element.
 */
package net.dortalio.updater;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlType
public class BaseRequest {
	private RequestAuthentication authentication;

	@XmlElement(name = "authentication")
	public RequestAuthentication getAuthentication() {
		return authentication;
	}

	public void setAuthentication(final RequestAuthentication authentication) {
		this.authentication = authentication;
	}
}
