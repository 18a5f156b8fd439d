/*
 * Installs updates to the updater itself by moving downloaded files into the updater's execution
 * directory, and lists the files there for the server. doInstall calls recDeleteOnModuleType,
 * gives the downloaded Updater_Client exe, sh and jar files ".new" names, moves every downloaded
 * file across and, when UpdaterApp reports an updater or JVM update, starts the OS launcher and
 * ends the JVM. That update flag lives in UpdaterApp, set through setGotUpdaterOrJvmUpdate and
 * read by isAnythingToUpdate.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.impls;

import de.fendedor.ivi.dortalio.updater.client.UpdaterApp;
import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.client.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * contains the necessary functionality to install and list available updater files.
 */
public class UpdaterModuleHandler extends AbstractModuleHandler {

	private static final Logger logger = LoggerFactory.getLogger(UpdaterModuleHandler.class);
	//os specific updaters
	private static final String UPDATER = "Updater.exe";
	private static final String UPDATER_SH = "Updater.sh";
	/**
	 * The ".new" names let the moved client files land beside, not over, files of the original
	 * names in the execution directory.
	 */
	private static final String UPDATER_IMPL_EXE = "Updater_Client.exe";
	private static final String UPDATER_IMPL_EXE_NEW = "Updater_Client.new.exe";
	private static final String UPDATER_IMPL_JAR = "Updater_Client.jar";
	private static final String UPDATER_IMPL_JAR_NEW = "Updater_Client.new.jar";
	private static final String UPDATER_IMPL_SH = "Updater_Client.sh";
	private static final String UPDATER_IMPL_SH_NEW = "Updater_Client.new.sh";

	public UpdaterModuleHandler(PlatformTools platformTools) {
		super(ModuleType.UPDATER,  platformTools);
	}

	@Override
	public boolean doInstall() {

		recDeleteOnModuleType();

		logger.debug("Started installing {} {} modules", infoResponseModules.size(), type);

		//choose download dir corresponding to the moduleType;
		File downloadModuleDir = new File(getModuleTypeDownloadDirectoryPath());
		// The launcher is Updater.exe on Windows and Updater.sh elsewhere, looked up in the
		// execution path, not the download folder.
		File updaterUpdaterFile = new File(
				config.getDortalioUpdaterAbsoluteExecutionPath(), SystemUtils.IS_OS_WINDOWS ? UPDATER : UPDATER_SH);
		File updaterFile = new File(downloadModuleDir, UPDATER_IMPL_EXE);
		File newUpdaterFile = new File(downloadModuleDir, UPDATER_IMPL_EXE_NEW);

		// The rename result is ignored; if it fails the file is later moved under its original
		// name.
		if (updaterFile.exists()) {
			updaterFile.renameTo(newUpdaterFile);
		}

		updaterFile = new File(downloadModuleDir, UPDATER_IMPL_SH);
		newUpdaterFile = new File(downloadModuleDir, UPDATER_IMPL_SH_NEW);

		if (updaterFile.exists()) {
			updaterFile.renameTo(newUpdaterFile);
		}

		updaterFile = new File(downloadModuleDir, UPDATER_IMPL_JAR);
		newUpdaterFile = new File(downloadModuleDir, UPDATER_IMPL_JAR_NEW);

		if (updaterFile.exists()) {
			updaterFile.renameTo(newUpdaterFile);
		}

		// Every downloaded file becomes one step. Names ending in ".dll" get ".new.dll", e.g.
		// "jni.dll" becomes "jni.new.dll". The target is deleted first so renameTo can succeed;
		// otherwise Files.move with REPLACE_EXISTING is tried, and a failure is only logged while
		// the step still finishes.
		if (downloadModuleDir.exists()) {
			for (File file : downloadModuleDir.listFiles()) {
				String moduleFilePath;
				try {
					moduleFilePath = file.getCanonicalPath()
							.substring(downloadModuleDir.getCanonicalPath().length());
				}
				catch (IOException e) {
					logger.error("Error while getting canonical path", e);
					moduleFilePath = file.getAbsolutePath().substring(downloadModuleDir.getAbsolutePath().length());
				}
				// The leading separator is not stripped here, so names look like
				// "/Updater_Client.new.jar", then the type and "copying", tab-separated.
				String stepName = moduleFilePath + "\t" + type + "\tcopying";

				fireStepStarted(stepName);

				String fileName = file.getName();
				if (fileName.endsWith(".dll")) {
					fileName = fileName.substring(0, fileName.length() - 4) + ".new.dll";
				}
				File oldFile = new File(config.getDortalioUpdaterAbsoluteExecutionPath() + File.separator + fileName);
				oldFile.delete();
				if (!file.renameTo(oldFile)) {
					try {
						Files.move(file.toPath(), oldFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						file.delete();
					}
					catch (IOException e) {
						logger.error("Error while moving {} to {}", file, oldFile, e);
					}
				}

				// Called for every moved file, whatever its extension.
				FileTools.markShellScriptExecutable(oldFile);

				fireStepFinished(stepName);
			}
		}

		// The launcher is started without waiting, and System.exit(0) runs even if starting
		// failed, so nothing after this handler runs in this process; true is returned only when
		// no restart happens.
		if (UpdaterApp.gotUpdaterOrJvmUpdate() && updaterUpdaterFile.exists()) {
			logger.debug("Starting updater: {}", updaterUpdaterFile);
			ProcessBuilder processbuilder = new ProcessBuilder(updaterUpdaterFile.getAbsolutePath())
					.redirectErrorStream(true);
			try {
				processbuilder.start();
			}
			catch (IOException e) {
				logger.error("Problem occurred during start of: {}", updaterUpdaterFile, e);
			}
			//end this updater.
			System.exit(0);
		}
		return true;
	}

	/**
	 * Offline installation is not supported for this module type and always reports false.
	 */
	@Override
	public boolean doOfflineInstall() {return false;}

	/**
	 * Unlike the SQL handler, only files directly in the execution path are checked, with no
	 * descent into subfolders; each accepted file is reported with its "/"-separated relative path
	 * and last-modified time.
	 */
	@Override
	public List<InfoRequestModule> getInfoRequestModules() {

		List<InfoRequestModule> result = new ArrayList<>();
		String dirName = config.getDortalioUpdaterAbsoluteExecutionPath();
		File dir = new File(dirName);

		logger.debug("Looking for updater modules in {}", dirName);

		if (!dir.exists()) {
			logger.debug("The directory does not exist.");
			return result;
		}

		for (File currFile : dir.listFiles()) {
			if (filter.accept(currFile)) {
				InfoRequestModule currModule = new InfoRequestModule();
				String path;
				try {
					path = currFile.getCanonicalPath().substring(dir.getCanonicalPath().length());
				}
				catch (IOException e) {
					logger.error("Error while getting canonical path", e);
					path = currFile.getAbsolutePath().substring(dir.getAbsolutePath().length());
				}
				if (path.startsWith(File.separator) || path.startsWith("/") || path.startsWith("\\")) {
					path = path.substring(1, path.length());
				}
				currModule.setFilePath(path.replace(File.separator, "/"));
				currModule.setModuleType(type);
				currModule.setLastUpdateTimestamp(currFile.lastModified());
				result.add(currModule);
			}
		}

		return result;
	}

	@Override
	public void setGotUpdaterOrJvmUpdate() {
		UpdaterApp.setGotUpdaterOrJvmUpdate();
	}

	@Override
	public boolean isAnythingToUpdate() {
		// Reports work when the shared flag is set even without modules, so doInstall still runs
		// and can trigger the restart.
		return super.isAnythingToUpdate() || UpdaterApp.gotUpdaterOrJvmUpdate();
	}
}
