/*
 * Deprecated module entry for change-log requests that adds a previousDate value, written as the
 * previousDate element and zero until it is set.
 */
package net.dortalio.updater.changelog;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import net.dortalio.updater.Module;

@XmlType
@Deprecated
public class ChangedModule extends Module {
	private long previousDate;

	@XmlElement(name = "previousDate")
	public long getPreviousDate() {
		return previousDate;
	}

	public void setPreviousDate(final long previousDate) {
		this.previousDate = previousDate;
	}
}
