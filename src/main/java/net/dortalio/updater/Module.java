package net.dortalio.updater;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Common base of all module entries: the file path relative to the module type's directory, the
 * module type and the date (milliseconds).
 */
@XmlType
public class Module {
	protected String     filePath;
	protected ModuleType moduleType;
	private long         date;

	@XmlElement(name = "file-path")
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}

	@XmlElement(name = "module-type")
	public ModuleType getModuleType() {
		return moduleType;
	}

	public void setModuleType(final ModuleType moduleType) {
		this.moduleType = moduleType;
	}

	@XmlElement(name = "date")
	public long getDate() {
		return date;
	}

	public void setDate(final long date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return moduleType + ":" + filePath + " (" + date + ")";
	}
}
