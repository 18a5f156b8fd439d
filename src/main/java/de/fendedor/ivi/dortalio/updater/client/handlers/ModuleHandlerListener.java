package de.fendedor.ivi.dortalio.updater.client.handlers;

import java.io.File;
import java.util.List;

import net.dortalio.updater.inforesponse.InfoResponse;

/**
 * Callbacks a ModuleHandler fires while it works. Step names passed here have the form
 * "<subject>\t<type>\t<action>", which ProcessingStep.humanizeStepName turns into readable text.
 */
public interface ModuleHandlerListener {

	/**
	 * Fired if the InfoRequestModules for this Module Type were processed
	 * 
	 * @param handler
	 *            (itself)
	 * @param infoResponse
	 */
	public void informInfoRequestDone(ModuleHandler handler,
			InfoResponse infoResponse);

	/**
	 * Fired when a processing step of a module was started
	 * 
	 * @param handler
	 * @param stepName
	 */
	public void informStepStarted(ModuleHandler handler, String stepName);

	/**
	 * Fired when a processing step of a module was finished
	 * 
	 * @param handler
	 * @param stepName
	 */
	public void informStepFinished(ModuleHandler handler, String stepName);

	/**
	 * Fired on progress of a processing step
	 * 
	 * @param handler
	 * @param stepName
	 * @param finished
	 * @param total
	 */
	public void informStepProcess(ModuleHandler handler, String stepName,
			long finished, long total);

	/**
	 * fired if download of an infoResponseModule was successful
	 * 
	 * @param moduleHandler
	 */
	public void informDownloadProgress(ModuleHandler moduleHandler);

	/**
	 * fired if modules configFile was rejected after install
	 * 
	 * @param abstractModuleHandler
	 * @param file
	 */
	public void informConfigFileRejected(AbstractModuleHandler abstractModuleHandler,
            File file);

	/**
	 * Inform the user in GUI of unreachable URLs
	 * 
	 * @param moduleHandler
	 * @param unreachables
	 */
	public void informUnreachableUrls(ModuleHandler moduleHandler,
            List<String> unreachables);

	/**
	 * inform that the db is not available after update.
	 * 
	 * @param handler
	 */
	public void informDBConnectionFailed(ModuleHandler handler);

	/**
	 * Variant of the event above that also carries the cause of the failed connection.
	 */
	public void informDBConnectionFailed(ModuleHandler handler, Throwable t);
	
	/**
	 * Fired when this handler finds no internet connection.
	 */
	public void informNoInetConnection(ModuleHandler handler);

}
