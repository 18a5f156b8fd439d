package net.dortalio.updater.faults;

import net.dortalio.updater.ModuleType;

/**
 * Eine Zusammenfassung für einen Fehler beim Release dass zur Konfiguration des UpdaterClient führt
 *
 */
public class ModuleConfigurationFault {

	/**
	 * All fields are final and set once in the constructor; none is checked for null.
	 */
	private final String title;
	private final String content;
	private final ModuleType moduleType;

	public ModuleConfigurationFault(String title, String content, ModuleType moduleType) {
		this.title = title;
		this.content = content;
		this.moduleType = moduleType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ModuleType getModuleType() {
		return moduleType;
	}
}
