/*
 * Wraps the module entries of an info response as repeated module elements. Unlike the request
 * wrapper, the list stays null until it is set.
 */
package net.dortalio.updater.inforesponse;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

public class InfoResponseModules {
	private List<InfoResponseModule> modulesList;

	@XmlElement(name = "module")
	public List<InfoResponseModule> getModulesList() {
		return modulesList;
	}

	public void setModulesList(final List<InfoResponseModule> modulesList) {
		this.modulesList = modulesList;
	}
}
