/*
 * XML root element update-request, naming the single module to update in addition to the inherited
 * authentication.
 */
package net.dortalio.updater.updaterequest;

import jakarta.xml.bind.annotation.XmlRootElement;

import net.dortalio.updater.BaseRequest;

@XmlRootElement(name = "update-request")
public class UpdateRequest extends BaseRequest {
	private UpdateRequestModule module;

	public UpdateRequestModule getModule() {
		return module;
	}

	public void setModule(final UpdateRequestModule module) {
		this.module = module;
	}
}
