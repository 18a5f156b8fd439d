/*
 * Wraps the modules of an info request as repeated module elements. The getter creates an empty
 * list on first use, so callers can add to it without calling the setter.
 */
package net.dortalio.updater.inforequest;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

public class InfoRequestModules {
	private List<InfoRequestModule> modulesList;

	@XmlElement(name = "module")
	public List<InfoRequestModule> getModulesList() {
		if (modulesList == null) {
			modulesList = new ArrayList<>();
		}
		return modulesList;
	}

	public void setModulesList(final List<InfoRequestModule> modules) {
		this.modulesList = modules;
	}
}
