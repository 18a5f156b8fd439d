/*
 * Installs JVM modules that arrive as zip files and reports the installed ones back for the next
 * info request. doInstall reads the inherited deleteModules and infoResponseModules lists, so
 * these must be filled before it runs. It first removes the folders of modules marked for
 * deletion. For each downloaded zip it then unpacks into "<folder>.new", writes an info file
 * carrying the zip's timestamp, moves the current folder to "<folder>.old", moves ".new" into
 * place and removes ".old". getInfoRequestModules does the reverse: it finds folders holding that
 * info file and reports them as zip paths with the info file's timestamp.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.impls;

import de.fendedor.ivi.dortalio.updater.client.UpdaterApp;
import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.utils.NullTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * implementation of AbstractModuleHandler to handle files of ModuleType.JVM 
 *
 */
public class JvmModuleHandler extends AbstractModuleHandler {

	/**
	 * A folder counts as an installed JVM only when it holds this file; its modification time
	 * records when the source zip was last modified.
	 */
	private static final String INFO_FILE_NAME = ".dortalio-updater.txt";

	private static final Logger logger = LoggerFactory
			.getLogger(JvmModuleHandler.class);

	public JvmModuleHandler(PlatformTools platformTools) {
		super(ModuleType.JVM, platformTools);
	}

	/**
	 * Failures are handled per module: an IOException is logged and the loop goes on with the next
	 * module. The method returns true in every case.
	 */
	@Override
	public boolean doInstall() {
		// delete first
		logger.debug("Started deleting " + deleteModules.size() + " " + type + " modules");
		for (InfoResponseModule module : deleteModules) {
			// Drops the last four characters, which assumes a ".zip" ending; "win/jdk8.zip"
			// becomes the folder "win/jdk8".
			String jdkDirName = module.getFilePath().substring(0,
					module.getFilePath().length() - 4);
			File jdkDir = new File(config.getInstallPathToDortalioModuleDirectory(module.getModuleType()) + File.separator + jdkDirName);
			// A file path containing ".." could point outside the module directory; such modules
			// are skipped instead of deleted.
			if (!isInsideDirectory(new File(config.getInstallPathToDortalioModuleDirectory(module.getModuleType())), jdkDir)) {
				logger.warn("Skipping jdk dir outside of module directory: {}", module.getFilePath());
				continue;
			}
			if (jdkDir.exists() && jdkDir.isDirectory()) {
				try {
					FileUtils.deleteDirectory(jdkDir);
					logger.info("Deleted directory " + jdkDir.getAbsolutePath());
				} catch (IOException e) {
					logger.error("Could not delete jdk dir", e);
				}
			} else {
				logger.warn("File "+ jdkDir + " should be a jdk dir, but is not");
			}
		}
		
		logger.debug("Started installing " + infoResponseModules.size() + " " + type + " modules");
		for (InfoResponseModule module : infoResponseModules) {
			try {
				// Only zip modules can be unpacked; any other file of this type is logged and left
				// alone.
				if (!module.getFilePath().endsWith(".zip")) {
					logger.warn(
							"JVM modul contains other files then ZIP-Files. This file is ignored: {}",
							module.getFilePath());
				} else {
					// the zip file as found in local module directory
					File file = new File(module.getFilePath());

					// directory of this JVM: <install directory to modules>/jvm/<zip path without ".zip">
					File installPath = new File(
							config.getInstallPathToDortalioModuleDirectory(ModuleType.JVM),
							file.getPath().substring(0,
									module.getFilePath().length() - 4));
					// Unpacking goes to the ".new" folder and the running JVM moves to ".old", so
					// the live folder is only replaced by two renames after the unpacking has
					// finished.
					File installPathNew = new File(installPath.getPath() + ".new");
					File installPathOld = new File(installPath.getPath() + ".old");

					String zipPath = config
							.getDownloadPathToDortalioModuleDirectory(ModuleType.JVM)
							+ File.separator + module.getFilePath();

					// Both the folder to install into and the zip to read from must resolve inside
					// their module roots.
					if (!isInsideDirectory(new File(config.getInstallPathToDortalioModuleDirectory(ModuleType.JVM)), installPath)
							|| !isInsideDirectory(new File(config.getDownloadPathToDortalioModuleDirectory(ModuleType.JVM)), new File(zipPath))) {
						logger.warn("Skipping JVM module outside of module directory: {}", module.getFilePath());
						continue;
					}

					// Clears a ".new" folder left over from an earlier interrupted run, so no old
					// files mix with the new ones.
					deleteRecursive(installPathNew);
					installPathNew.mkdirs();
					
					String stepName = zipPath + "\t" + type + "\tunzipping";
					// Read before unzipping because unzipModuleFile deletes the zip at the end;
					// afterwards lastModified would return 0.
					long lastModified = new File(zipPath).lastModified();
					fireStepStarted(stepName);
					logger.debug("Unzipping new JVM  to '{}", installPathNew.getPath());
					unzipModuleFile(zipPath, installPathNew.getPath());
					fireStepFinished(stepName);
					
					// Deleting first lets createNewFile return true even when the file was copied
					// out of the zip. If creating the file or setting its time fails, this is only
					// logged.
					File infoFile = new File(installPathNew, INFO_FILE_NAME);
					infoFile.delete();
					if (!infoFile.createNewFile() || !infoFile.setLastModified(lastModified)) {
						logger.error("Error creating and updating info file for JVM {}", infoFile.getPath());
					}

					logger.debug("Trying to rename old JVM  from '{}' to '{}'", installPath.getPath(), installPathOld.getPath());
					// rename the current JVM folder to <folder>.old
					if (installPath.exists() && !installPath.renameTo(installPathOld)) {
						logger.warn("Old JVM folder could not be renamed (probably currently used). Will be renamed on next updater start: {}",
								installPath);
						continue;
					} else {
						logger.debug("Renamed old JVM from '{}' to '{}'", installPath.getPath(), installPathOld.getPath());
					}
					
					logger.debug("Trying to rename new JVM  from '{}' to '{}'", installPathNew.getPath(), installPath.getPath());
					// rename <folder>.new to the JVM folder
					if (!installPathNew.renameTo(installPath)) {
						logger.error(
								"Error while renaming new JVM folder: {} - to: {}",
								installPathNew, installPath);
					} else {
						logger.debug("Renamed new JVM from '{}' to '{}'", installPathNew.getPath(), installPath.getPath());

						if (installPathOld.exists()) {
							deleteRecursive(installPathOld);
						}
					}
				}

			} catch (IOException e) {
				logger.error("Error while install JVM", e);
			}
		}
		// Returns true even when every module was skipped or failed.
		return true;
	}

	/**
	 * JVM modules have no offline install; false reports that no files were updated.
	 */
	@Override
	public boolean doOfflineInstall() {
		return false;
	}
	
	/**
	 * Looks in exactly one subfolder, chosen by operating system in the order Windows, Linux,
	 * macOS, Android. On any other system, or when that folder does not exist, the list is empty.
	 * Only direct child folders that hold the info file are reported.
	 */
	@Override
	public List<InfoRequestModule> getInfoRequestModules() {
		ArrayList<InfoRequestModule> result = new ArrayList<>();
		String dirName = getModuleTypeInstallDirectoryPath();
		File dir = new File(dirName);
		File osDir = null;
		if (SystemUtils.IS_OS_WINDOWS) {
			osDir = new File(dir, config.getDortalioJDKWindowsDirectory());
		} else if (SystemUtils.IS_OS_LINUX) {
			osDir = new File(dir, config.getDortalioJDKLinuxDirectory());
		} else if (SystemUtils.IS_OS_MAC) {
			osDir = new File(dir, config.getDortalioJDKMacOSDirectory());
		} else if (platformTools.isAndroidOS()) {
			osDir = new File(dir, config.getDortalioJDKAndroidDirectory());
		}
		logger.debug("Looking for jvm modules in {}", osDir);
		if (osDir != null && osDir.exists()) {
			String path;
			for (File jdkFolder : NullTools.nonNull(osDir.listFiles(), new File[0])) {
				if (jdkFolder.isDirectory()) {
					File infoFile = new File(jdkFolder, INFO_FILE_NAME);
					if (infoFile.isFile()) {
						InfoRequestModule currModule = new InfoRequestModule();

						try {
							// The path relative to the module directory comes from cutting off its
							// canonical prefix. If canonical resolution fails, absolute paths are
							// used instead.
							path = infoFile.getCanonicalPath().substring(
									dir.getCanonicalPath().length());
						} catch (IOException e) {
							logger.error("", e);
							path = infoFile.getAbsolutePath().substring(
									dir.getAbsolutePath().length());
						}

						// Removes the single leading separator left by the cut, so the path is
						// relative.
						if (path.startsWith(File.separator) || path.startsWith("/")
								|| path.startsWith("\\")) {
							path = path.substring(1, path.length());
						}
						
						// This equals the timestamp of the zip it was installed from, because
						// doInstall copied that time onto the info file.
						currModule.setLastUpdateTimestamp(infoFile.lastModified());
						 
						// ".dortalio-updater.txt" is 20 characters, so 21 are cut including the
						// separator: "win/jdk8/.dortalio-updater.txt" becomes "win/jdk8", then
						// "win/jdk8.zip". This matches the zip path that doInstall expects.
						path = path.substring(0, path.length()
								- INFO_FILE_NAME.length() - 1) + ".zip";

						// Paths always use "/" separators, whatever the platform; "win\jdk8.zip"
						// becomes "win/jdk8.zip".
						currModule.setFilePath(path.replace(File.separator, "/"));
						
						currModule.setModuleType(type);
						result.add(currModule);
					}
				}
			}
		} else {
			logger.debug("The directory does not exist.");
		}
		
		return result;
	}

	/**
	 * Unpacks every zip entry below destDirPath and then deletes the zip. An IOException leaves
	 * the method before the delete, so the zip stays on disk.
	 */
	private void unzipModuleFile(String zipPath, String destDirPath)
			throws IOException {
		File destDir = new File(destDirPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// The trailing separator keeps a sibling such as "dest-x" from matching the prefix "dest".
		String destDirCanonical = destDir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
		ZipEntry entry = in.getNextEntry();
		// iterates over entries in the zip file
		while (entry != null) {
			String filePath = destDirPath + File.separator + entry.getName();
			// skip entries that would be written outside of the destination directory
			if (!new File(filePath).getCanonicalPath().startsWith(destDirCanonical)) {
				logger.warn("Skipping zip entry outside of destination directory: {}", entry.getName());
			} else if (!entry.isDirectory()) {
				// if the entry is a file, extracts it
				new File(filePath).getParentFile().mkdirs();
				try (BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(filePath))) {
				byte[] bytes = new byte[4096];
				int read = 0;
				// The stream reads only the current entry and returns -1 at its end; the 4096-byte
				// buffer is then refilled for the next entry.
				while ((read = in.read(bytes)) != -1) {
					out.write(bytes, 0, read);
				}
				}
			} else {
				// if the entry is a directory, make the directory
				File dir = new File(filePath);
				dir.mkdirs();
			}
			in.closeEntry();
			entry = in.getNextEntry();
		}
		}
		File zipFile = new File(zipPath);
		zipFile.delete();
	}

	/**
	 * checks whether the given file lies inside the given base directory
	 * 
	 * @param baseDir
	 *            the base directory
	 * @param file
	 *            the file to check
	 * @return true if the file is located below the base directory
	 */
	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			logger.error("Could not resolve path {}", file, e);
			return false;
		}
	}

	/**
	 * recursively deletes the given file/directory
	 * 
	 * @param file
	 *            the file/directory to delete
	 */
	private void deleteRecursive(File file) {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				deleteRecursive(f);
			}
		}
		file.delete();
	}

	/**
	 * Sets the application-wide flag in UpdaterApp that records an updater or JVM update.
	 */
	@Override
    public void setGotUpdaterOrJvmUpdate() {
		UpdaterApp.setGotUpdaterOrJvmUpdate();
	}

}
