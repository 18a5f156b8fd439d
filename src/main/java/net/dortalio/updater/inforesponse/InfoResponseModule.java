/*
 * Extends the common module entry with the server's answer for one module: size, permission flag,
 * comment and priority, each bound to an XML element through its getter. Equality and hashing use
 * only module type, file path and priority, so two answers that differ in size, date, permission
 * or comment count as one entry in a set or map.
 */
package net.dortalio.updater.inforesponse;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.Objects;

import net.dortalio.updater.Module;

public class InfoResponseModule extends Module {
	/**
	 * A size of -1 marks a module that is to be deleted.
	 */
	private long    size;
	private boolean permitted;
	private String  comment;
	private int     priority;

	@XmlElement(name = "size")
	public long getSize() {
		return size;
	}

	public void setSize(final long size) {
		this.size = size;
	}

	@XmlElement(name = "permitted")
	public boolean isPermitted() {
		return permitted;
	}

	public void setPermitted(final boolean permitted) {
		this.permitted = permitted;
	}

	@XmlElement(name = "comment")
	public String getComment() {
		return comment;
	}

	public void setComment(final String comment) {
		this.comment = comment;
	}

	@XmlElement(name = "priority")
	public int getPriority() {
		return priority;
	}

	public void setPriority(final int priority) {
		this.priority = priority;
	}

	/**
	 * Identity is type, path and priority.
	 */
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof InfoResponseModule)) {
			return false;
		}

		final InfoResponseModule other = (InfoResponseModule) o;
		// The file path goes through Objects.equals, so two entries with null paths still match.
		return moduleType == other.getModuleType() && Objects.equals(filePath, other.getFilePath())
				&& priority == other.getPriority();
	}

	@Override
	public int hashCode() {
		// Hashes exactly the three fields that equals compares, so equal entries always get equal
		// hash codes.
		return Objects.hash(moduleType, filePath, priority);
	}
}
