/*
 * Updates the PROFILES module, which is plain files under the module install directory. doInstall
 * runs three stages in fixed order: the inherited deletion, the inherited installation, and then
 * removal of local files that are no longer ignored. The last stage is reported as its own UI
 * step. getInfoRequestModules lists the installed files recursively through the inherited filter
 * and reports each with its relative path, its type and its modification time.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.impls;

import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.client.util.FileLister;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfilesModuleHandler extends AbstractModuleHandler {

	private static final Logger logger = LoggerFactory.getLogger(ProfilesModuleHandler.class);

	public ProfilesModuleHandler(PlatformTools platformTools) {
		super(ModuleType.PROFILES, platformTools);
	}
	
	/**
	 * Counts the extra deleting_unignored step that doInstall reports beyond the inherited delete
	 * and install steps.
	 */
	@Override
	public int getCountUpdateSteps() {
		return super.getCountUpdateSteps() + 1;
	}

	/**************************************************
	 * implementation of abstract methods from super type
	 **************************************************/

	@Override
	public boolean doInstall() {
	    // The cleanup runs last and gets the same infoResponseModules list that the installation
	    // just processed.
	    recDeleteOnModuleType();
        recInstallOnModuleType();
        deleteUnignoredFiles();
        return true;
	}
	
	@Override
	public boolean doOfflineInstall() {
		return false;
	}


	/**
	 * deletes local files of this module type that are no longer ignored
	 */
	private void deleteUnignoredFiles() {
		// The subject field is empty, so "\tPROFILES\tdeleting_unignored" splits into three fields
		// and humanizeStepName shows its fixed text for deleting_unignored.
		String stepName = "\t" + type + "\tdeleting_unignored";
		fireStepStarted(stepName);

		FileLister.deleteUnignoredFiles(type, new File(getModuleTypeInstallDirectoryPath()), infoResponseModules);

		fireStepFinished(stepName);
	}

	@Override
	public List<InfoRequestModule> getInfoRequestModules() {
		// The relative path comes from cutting the directory prefix and one leading separator.
		// With dir "/opt/profiles", the file "/opt/profiles/a/b.xml" becomes "a/b.xml". On Windows
		// the separators are also changed to "/".
		ArrayList<InfoRequestModule> result = new ArrayList<InfoRequestModule>();
		String dirPath = getModuleTypeInstallDirectoryPath();
		File dir = new File(dirPath);
		logger.debug("Looking for profile modules in {}", dirPath);

		if (dir.exists()) {
			String path;
			ArrayList<File> resultFiles = new ArrayList<File>();
			FileLister.listFilesRecursively(dir, type, filter, resultFiles);
			for (File currFile : resultFiles) {
				InfoRequestModule currModule = new InfoRequestModule();
				try {
					path = currFile.getCanonicalPath().substring(
							dir.getCanonicalPath().length());
				} catch (IOException e) {
					logger.error("Error while getting canonical path", e);
					path = currFile.getAbsolutePath().substring(
							dir.getAbsolutePath().length());
				}

				if (path.startsWith(File.separator) || path.startsWith("/")
						|| path.startsWith("\\")) {
					path = path.substring(1);
				}
				currModule.setFilePath(path.replace(File.separator, "/"));
				currModule.setModuleType(type);
				currModule.setLastUpdateTimestamp(currFile.lastModified());
				result.add(currModule);
			}
		} else {
			// A missing install directory gives an empty list, so nothing of this type is reported
			// as installed.
			logger.debug("The directory does not exist.");
		}
		return result;
	}

}
