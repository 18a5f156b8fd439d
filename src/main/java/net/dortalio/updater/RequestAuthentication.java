/*
 * Holds the credentials sent with a request as three XML elements named by the getter annotations.
 * Each field stays null until its setter is called.
 */
package net.dortalio.updater;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Credentials of a request: username with either password or login token.
 */
@XmlType
public class RequestAuthentication {
	private String username;
	private String password;
	private String loginToken;

	@XmlElement(name = "username")
	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	@XmlElement(name = "password")
	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * The XML element name is hyphenated while the field is camel case; the annotation's name
	 * decides what is written.
	 */
	@XmlElement(name = "login-token")
	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(final String loginToken) {
		this.loginToken = loginToken;
	}
}
