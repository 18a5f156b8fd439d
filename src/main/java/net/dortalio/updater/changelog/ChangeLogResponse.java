/*
 * XML root element changelog-response, marked deprecated, whose single changes appear as repeated
 * change elements. The list stays null until it is set.
 */
package net.dortalio.updater.changelog;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

@XmlRootElement(name = "changelog-response")
@Deprecated
public class ChangeLogResponse {
	private List<SingleChange> changeList;

	@XmlElement(name = "change")
	public List<SingleChange> getChangeList() {
		return changeList;
	}

	public void setChangeList(final List<SingleChange> changeList) {
		this.changeList = changeList;
	}
}
