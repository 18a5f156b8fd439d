package de.fendedor.ivi.dortalio.updater.client.handlers;

import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.CriticalDownloadException;
import de.fendedor.ivi.dortalio.updater.client.handlers.exceptions.DownloadException;

import java.io.IOException;
import java.util.List;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;
import net.dortalio.updater.inforesponse.InfoResponseModule;

/**
 * interface to control the different kind of modules which will be updated with
 * DORTALIO updater.
 * 
 */
public interface ModuleHandler {

	/**
	 * The ModuleType this handler is responsible for. Each implementation shown passes exactly one
	 * fixed type to its super constructor, for example ModuleType.JVM or ModuleType.PROFILES.
	 */
	public ModuleType getType();

	/**
	 * adds a listener to be informed if there is an event of this class
	 * 
	 * @param listener
	 */
	public void addListener(ModuleHandlerListener listener);

	/**
	 * this will initialize the ModuleHandler
	 */
	public void init();

	/**
	 * If there is a need to install an update
	 * 
	 * @return
	 */
	public boolean isAnythingToUpdate();

	/**
	 * the number of steps this handler will process (installing and
	 * downloading)
	 * 
	 * @return
	 */
	public int getCountUpdateSteps();

	/**
	 * provides one or more InfoRequestModules for this type.
	 * 
	 * @return
	 * @throws IOException
	 */
	public List<InfoRequestModule> getInfoRequestModules() throws IOException;

	/**
	 * do the whole download stuff
	 * 
	 * @return true if restart is needed
	 * @throws IOException
	 * @throws DownloadException
	 * @throws CriticalDownloadException
	 */
	public boolean doUpdateRequest() throws IOException, DownloadException,
			CriticalDownloadException;

	/**
	 * do the whole installation stuff
	 * 
	 * @return restart is needed
	 * @throws IOException
	 */
	public boolean doInstall() throws IOException;

	/**
	 * 
	 * @return the full path to the download source directory
	 */
	public String getModuleTypeDownloadDirectoryPath();

	/**
	 * 
	 * @return the full path to the installation directory
	 */
	public String getModuleTypeInstallDirectoryPath();

	/**
	 * Delete modules, that should NOT be installed from given response.
	 * 
	 * @param infoResponse
	 */
	public void truncateInfoResponse(List<InfoResponseModule> infoResponse);

	/**
	 * Install the given infoResponseModules
	 * 
	 * @param list
	 */
	public void delegateModulesToHandler(List<InfoResponseModule> list);

	/**
	 * Backup needs (additional) space on disk
	 * 
	 * @return the size of the additional backup files
	 */
	public long getAdditionalBackupSize();

	/**
	 * remove the current version, if backup file exists remove renamed .old
	 * files and rename backup to normal
	 */
	public void restore() throws IOException;

	/**
	 * to inform updaterMain if there was a module update of the module list,
	 * updater or JVM
	 */
	public void setGotUpdaterOrJvmUpdate();

	/**
	 * to be called if cancel button ius pressed in UI
	 * 
	 * @param b
	 *            true if update should be canceled, otherwise false
	 */
	public void setCanceled(boolean b);
	
	/**
	 * 
	 * @return true if there were files to be updated
	 * @throws IOException
	 */
	public boolean doOfflineInstall() throws IOException;

	/**
	 * takes deleteModules for self-protection if there is an interruption or restore
	 * @param mustBeDeleted
	 */
	public void setDeleteModules(List<InfoResponseModule> mustBeDeleted);

}
