/*
 * Wraps a ModuleConfigurationFault as a checked exception whose message is "title - content". The
 * getters read title, content and module type from the fault, so the fault must not be null: the
 * constructor already reads it.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.exceptions;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.faults.ModuleConfigurationFault;

public class ModuleConfigurationException extends Exception {
	
	private final ModuleConfigurationFault fault;
	
	public ModuleConfigurationException(ModuleConfigurationFault fault) {
		super(fault.getTitle() + " - " + fault.getContent());
		this.fault = fault;
	}
	
	public String getTitle() {
		return fault.getTitle();
	}
	
	public String getContent() {
		return fault.getContent();
	}
	
	public ModuleType getModuleType() {
		return fault.getModuleType();
	}
	
}
