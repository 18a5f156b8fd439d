/*
 * XML root element changelog-request, marked deprecated, holding the inherited authentication plus
 * the changed modules, each of which is written as a repeated module element.
 */
package net.dortalio.updater.changelog;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import net.dortalio.updater.BaseRequest;

@XmlRootElement(name = "changelog-request")
@Deprecated
public class ChangeLogRequest extends BaseRequest {
	private List<ChangedModule> moduleList;

	@XmlElement(name = "module")
	public List<ChangedModule> getModuleList() {
		return moduleList;
	}

	public void setModuleList(final List<ChangedModule> moduleList) {
		this.moduleList = moduleList;
	}
}
