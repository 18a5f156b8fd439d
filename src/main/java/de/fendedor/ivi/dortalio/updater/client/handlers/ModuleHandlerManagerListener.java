package de.fendedor.ivi.dortalio.updater.client.handlers;

import java.io.File;
import java.util.List;

import net.dortalio.updater.inforesponse.InfoResponseModule;

/**
 * Progress and outcome callbacks of a ModuleHandlerManager. Several of them mirror a
 * ModuleHandlerListener event and add the manager as the source.
 */
public interface ModuleHandlerManagerListener {

	/**
	 * Fired when the info requests of all handlers are done. It receives the response modules of
	 * all handlers together.
	 */
	public abstract void informAllInfoRequestsDone(ModuleHandlerManager manager,
                                                   List<InfoResponseModule> infoResponseModules);

	/**
	 * done and max count whole update steps, not bytes or percent.
	 */
	public abstract void informStepDone(ModuleHandlerManager moduleHandlerManager,
                                        int done, int max);

	/**
	 * Progress of the running step only, as a percentage. informStepDone reports the count of
	 * whole steps.
	 */
	public abstract void informCurrentStepProgress(ModuleHandlerManager moduleHandlerManager,
                                                   String currentStepName, int currentStepPercentage);

	/**
	 * Sizes arrive as int here, although ProcessingStep tracks its progress as long.
	 */
	public abstract void informDownloadProgress(ModuleHandlerManager moduleHandlerManager,
                                                int doneSize, int totalSize);
	
    /**
     * Fired when the download was canceled instead of finishing or failing.
     */
    void informDownloadCanceled(ModuleHandlerManager manager);

	/**
	 * Fired when the whole update has finished, including installation.
	 */
	public abstract void informAllUpdatesDone(ModuleHandlerManager manager);

	/**
	 * Fired when all downloads have finished, before the update as a whole is done.
	 */
	public abstract void informAllUpdatesDownloaded(ModuleHandlerManager manager);

	/**
	 * additional Info about what is currently done
	 * 
	 * @param moduleHandlerManager
	 * @param currentStepName
	 */
	public abstract void informStepStarted(ModuleHandlerManager moduleHandlerManager,
                                           String currentStepName);

	/**
	 * Fired when running an SQL file that belongs to an update failed.
	 */
	public abstract void informSQLFileExecutionFailed(ModuleHandlerManager moduleHandlerManager);

	/**
	 * Fired when the authentication for the update failed.
	 */
	public abstract void informAuthenticationFailed(ModuleHandlerManager moduleHandlerManager);

	/**
	 * informs GUI that the update was canceled because of an exception
	 * 
	 * @param moduleHandlerManager
	 * @param string
	 */
	public abstract void informUpdateFailed(ModuleHandlerManager moduleHandlerManager,
                                            String string);

	/**
	 * Information to user that restore was finished
	 * 
	 * @param moduleHandlerManager
	 */
	public abstract void informDBRestored(ModuleHandlerManager moduleHandlerManager);

	/**
	 * there was no space at all
	 * 
	 * @param moduleHandlerManager
	 */
	public abstract void informNotEnoughDownloadSpace(ModuleHandlerManager moduleHandlerManager);

	/**
	 * There is not enough space at all. The raster module will be removed. Next
	 * update will work if it will successful pass this module
	 * 
	 * @param moduleHandlerManager
	 */
	public abstract void informNotEnoughDownloadSpaceRasterRemoved(ModuleHandlerManager moduleHandlerManager);

	/**
	 * There is not enough space for the installation of the update
	 * 
	 * @param moduleHandlerManager
	 */
	public abstract void informNotEnoughInstallSpace(ModuleHandlerManager moduleHandlerManager);

	/**
	 * fired if modules configFile was rejected after install
	 * 
	 * @param moduleHandlerManager
	 * @param abstractModuleHandler
	 * @param file
	 */
	public abstract void informConfigFileRejected(ModuleHandlerManager moduleHandlerManager,
                                                  AbstractModuleHandler abstractModuleHandler, File file);

	/**
	 * It will receive a list of unreachable Urls
	 * 
	 * @param moduleHandlerManager
	 * @param moduleHandler
	 * @param unreachables
	 */
	public abstract void informUnreachableUrls(ModuleHandlerManager moduleHandlerManager,
                                               ModuleHandler moduleHandler, List<String> unreachables);

	/**
	 * Informs the user/GUI of unreachable databases
	 * 
	 * @param moduleHandlerManager
	 * @param moduleHandler
	 */
	public abstract void informDBConnectionFailed(ModuleHandlerManager moduleHandlerManager,
                                                  ModuleHandler moduleHandler);

	/**
	 * Overload that carries the cause; the two-argument variant has none.
	 */
	public abstract void informDBConnectionFailed(
            ModuleHandlerManager moduleHandlerManager,
            ModuleHandler moduleHandler, Throwable t);

	/**
	 * Fired when a handler finds no internet connection.
	 */
	public abstract void informNoInetConnection(
            ModuleHandlerManager moduleHandlerManager,
            ModuleHandler moduleHandler);

}
