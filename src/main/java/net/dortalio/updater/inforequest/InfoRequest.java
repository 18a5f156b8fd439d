/*
 * XML root element info-request, combining the inherited authentication, the wrapper of modules
 * the caller knows about and the target platform.
 */
package net.dortalio.updater.inforequest;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import net.dortalio.updater.BaseRequest;
import net.dortalio.updater.Platform;

@XmlRootElement(name = "info-request")
public class InfoRequest extends BaseRequest {
	private InfoRequestModules modules;
	private Platform           platform;

	@XmlElement(name = "modules")
	public InfoRequestModules getModules() {
		return modules;
	}

	public void setModules(final InfoRequestModules modules) {
		this.modules = modules;
	}

	/**
	 * Under default JAXB access, the platform is bound through this public getter and setter pair
	 * even though it has no XmlElement annotation.
	 */
	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(final Platform platform) {
		this.platform = platform;
	}
}
