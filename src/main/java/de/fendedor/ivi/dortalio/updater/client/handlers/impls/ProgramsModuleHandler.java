package de.fendedor.ivi.dortalio.updater.client.handlers.impls;

import de.fendedor.ivi.dortalio.updater.client.Configuration;
import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.client.util.FileLister;
import de.fendedor.ivi.dortalio.updater.client.util.config.ConfigReader;
import de.fendedor.ivi.dortalio.updater.client.util.config.ProgramConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import mslinks.ShellLink;
import mslinks.ShellLinkException;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgramsModuleHandler extends AbstractModuleHandler {

	private static final Logger logger = LoggerFactory.getLogger(ProgramsModuleHandler.class);

	public ProgramsModuleHandler(PlatformTools platformTools) {
		super(ModuleType.PROGRAMS, platformTools);
	}

	@Override
	public int getCountUpdateSteps() {
		// The total must equal the number of fireStepStarted calls in doInstall beyond the base
		// steps. Two steps come from removing shortcuts of deleted modules, and up to two from
		// removing shortcuts no longer specified, one per existing shortcut directory.
		// createDesktopAndStartMenuShortCuts fires, on Windows only, one step per response
		// module: one per program config module and one per other module. One
		// more is for deleteUnignoredFiles.
		return super.getCountUpdateSteps()

				// see: removeDesktopAndStartMenuShortCuts()
				+ (deleteModules.isEmpty() ? 0 : 2)

				// see: removeShortCutsNotSpecifiedAnymore()
				+ (getProgramConfigModules(infoResponseModules).isEmpty() ? 0
						: (getDesktopShortCutDirectory().exists() ? 1 : 0) + (getStartMenuShortCutDirectory().exists() ? 1 : 0))

				// see: createDesktopAndStartMenuShortCuts()
				+ (SystemUtils.IS_OS_WINDOWS ? infoResponseModules.size() : 0)

				// see: deleteUnignoredFiles();
				+ 1;
	}

	@Override
	public boolean doInstall() {
		// The order matters. Links of deleted modules are removed before new files land.
		// Unspecified links are checked only after install, so the new config files are read.
		// Creation comes after all removal, so fresh links are not deleted and stale links do not
		// suppress new ones.
		recDeleteOnModuleType();

		removeDesktopAndStartMenuShortCuts();

		recInstallOnModuleType();

		removeShortCutsNotSpecifiedAnymore();

		createDesktopAndStartMenuShortCuts();

		deleteUnignoredFiles();

		return true;
	}

	@Override
	public boolean doOfflineInstall() {
		return false;
	}

	/**
	 * Creates desktop and start menu short cuts for program updates /
	 * installs.
	 */
	private void createDesktopAndStartMenuShortCuts() {
		// Shortcut creation is skipped elsewhere, and its steps are not counted in
		// getCountUpdateSteps there.
		if (!SystemUtils.IS_OS_WINDOWS) {
			// short cuts are only created on Windows
			return;
		}

		// handle program config modules

		Set<InfoResponseModule> installedProgramConfigModules = getProgramConfigModules(infoResponseModules);

		for (InfoResponseModule module : installedProgramConfigModules) {
			// file path is in format: [path to program directory]/[program config file name]
			File programDir = new File(config.getInstallPathToDortalioModuleDirectory(type) + File.separator
					+ module.getFilePath().substring(0, module.getFilePath().lastIndexOf('/')));

			// Step names are tab-separated: subject, module type, step key.
			String stepName = programDir.getName() + '\t' + type + "\tcreating_all_shortcuts";
			fireStepStarted(stepName);

			File configFile = new File(config.getInstallPathToDortalioModuleDirectory(type) + File.separator
					+ module.getFilePath());

			ProgramConfig programConfig = ConfigReader.getProgramConfig(configFile);

			// Every skip still fires stepFinished so started and finished steps stay paired.
			if (programConfig == null) {
				logger.warn("ProgramConfig in file " + module.getFilePath()
						+ " was invalid, skipping shortcuts creation for program: " + programDir.getName());
				fireStepFinished(stepName);
				continue;
			}

			if (programConfig.getShortcuts() == null) {
				logger.warn("ProgramConfig in file " + module.getFilePath()
						+ " did not contain \"shortcuts\" key, shortcuts creation for program: " + programDir.getName());
				fireStepFinished(stepName);
				continue;
			}

			createShortCutsForProgram(programDir, programConfig.getShortcuts());
			fireStepFinished(stepName);
		}

		// handle all non program config modules

		for (InfoResponseModule module : infoResponseModules) {
			if (isProgramConfigModule(module)) {
				continue;
			}

			String stepName = module.getFilePath() + '\t' + type + "\tcreating_single_shortcut";
			fireStepStarted(stepName);

			InfoResponseModule programConfigModule = getProgramConfigModuleForModule(module);

			// The lookup module is built fresh, so this match depends on InfoResponseModule
			// equality, not identity. A match means the whole program's shortcuts were created in
			// the first loop.
			if (installedProgramConfigModules.contains(programConfigModule)) {
				// shortcut creation has already been done for this program config module
				fireStepFinished(stepName);
				continue;
			}

			File configFile = new File(config.getInstallPathToDortalioModuleDirectory(type) + File.separator
					+ programConfigModule.getFilePath());

			ProgramConfig programConfig = ConfigReader.getProgramConfig(configFile);

			if (programConfig == null) {
				logger.warn("ProgramConfig in file " + programConfigModule.getFilePath()
						+ " was invalid, skipping shortcuts creation for module: " + module.getFilePath());
				fireStepFinished(stepName);
				continue;
			}

			if (programConfig.getShortcuts() == null) {
				logger.warn("ProgramConfig in file " + programConfigModule.getFilePath()
						+ " did not contain \"shortcuts\" key, shortcuts creation for module: " + module.getFilePath());
				fireStepFinished(stepName);
				continue;
			}

			ProgramConfig.Shortcuts shortCutsConfig = programConfig.getShortcuts();

			String shortCutFileName = shortCutsConfig.getShortCutFileNameIfMatch(module);

			if (shortCutFileName != null) {
				// Without a dirName, start menu links go into the shortcut directory itself.
				String shortCutsDirName = shortCutsConfig.getDirName() != null ? shortCutsConfig.getDirName() : "/";
				// The first path segment is the program directory name, used to resolve name
				// clashes.
				String programName = module.getFilePath().split("/")[0];

				File targetFile = new File(Configuration.getInstance()
						.getInstallPathToDortalioModuleDirectory(module.getModuleType()) + File.separator + module.getFilePath());

				createDesktopAndStartMenuShortCut(programName, shortCutFileName, targetFile, shortCutsDirName);
			}

			fireStepFinished(stepName);
		}
	}

	private void createShortCutsForProgram(File programDir, ProgramConfig.Shortcuts shortCutsConfig) {
		// This holds absolute paths of explicitly listed targets. The type scan skips them, so
		// they get no second shortcut under the default name.
		Set<String> alreadyDone = new HashSet<>();
		String shortCutsDirName = shortCutsConfig.getDirName() != null ? shortCutsConfig.getDirName() : "/";

		if (shortCutsConfig.getPaths() != null) {
			for (ProgramConfig.Shortcuts.Path path : shortCutsConfig.getPaths()) {
				File targetFile = new File(programDir, path.getPath());

				// Explicitly listed targets that are missing are skipped rather than linked.
				if (!targetFile.exists()) {
					// specifically listed short cut files are created,
					// unless their target file does not exist
					logger.info("Skipping short cut creation for non-existent, but specifically listed file {}", targetFile);
					continue;
				}

				String shortCutFileName;
				if (path.getName() != null) {
					shortCutFileName = path.getName() + ".lnk";
				} else {
					// last index of '.' in file name, and not in whole path
					int dotIndex = targetFile.getName().lastIndexOf('.');
					shortCutFileName = (dotIndex < 0 ? targetFile.getName() : targetFile.getName().substring(0, dotIndex)) + ".lnk";
				}

				createDesktopAndStartMenuShortCut(programDir.getName(), shortCutFileName, targetFile, shortCutsDirName);

				alreadyDone.add(targetFile.getAbsolutePath());
			}
		}

		if (shortCutsConfig.getTypes() != null) {
			findMatchingFilesAndCreateShortCuts(programDir, programDir.getName(), shortCutsConfig.getTypes(), shortCutsDirName,
					alreadyDone);
		}
	}

	private void findMatchingFilesAndCreateShortCuts(File dir, String programName, List<String> types, String shortCutDirName,
			Set<String> alreadyDone) {
		for (File file : dir.listFiles()) {
			if (alreadyDone.contains(file.getAbsolutePath())) {
				continue;
			}

			if (file.isDirectory()) {
				findMatchingFilesAndCreateShortCuts(file, programName, types, shortCutDirName, alreadyDone);
			} else {
				// last index of '.' in file name, and not in whole path
				String type = file.getName().substring(file.getName().lastIndexOf('.') + 1);

				if (types.contains(type)) {
					// last index of '.' in file name, and not in whole path
					String shortCutFileName = file.getName().substring(0, file.getName().lastIndexOf('.')) + ".lnk";

					createDesktopAndStartMenuShortCut(programName, shortCutFileName, file, shortCutDirName);
				}
			}
		}
	}

	private void createDesktopAndStartMenuShortCut(String programName, String shortCutFileName, File targetFile, String shortCutDirName) {
		// The whole directory is searched recursively, so an existing link to the same target
		// under any name prevents a duplicate. Desktop and start menu are checked separately.
		if (!hasAlreadyExistingLinkToTarget(getDesktopShortCutDirectory(), targetFile)) {
			// create desktop short cut
			File desktopShortCutFile = new File(getDesktopShortCutDirectory(), shortCutFileName);

			createShortCut(programName, desktopShortCutFile, targetFile);
		}

		if (!hasAlreadyExistingLinkToTarget(getStartMenuShortCutDirectory(), targetFile)) {
			// create start menu short cut
			File startMenuShortCutFile = new File(getStartMenuShortCutDirectory(), shortCutDirName + File.separator + shortCutFileName);

			createShortCut(programName, startMenuShortCutFile, targetFile);
		}
	}

	private void createShortCut(String programName, File shortCutFile, File targetFile) {
		// On a name clash the program name is prefixed. Example: "run.lnk" becomes "app_run.lnk".
		// If that exists too, no shortcut is created.
		if (shortCutFile.exists()) {
			// Short cut file name already exists,
			// try to differ short cut file name by using program name.
			String originalName = shortCutFile.getName();
			String extendedName = programName + "_" + shortCutFile.getName();
			shortCutFile = new File(shortCutFile.getParent() + File.separator + extendedName);

			if (shortCutFile.exists()) {
				logger.warn(
						"Could not create shortcut, because files " + originalName + " and " + extendedName + " already exist in " + shortCutFile.getPath());
				return;
			}
		}

		// The start menu subfolder named by dirName may not exist yet.
		if (!shortCutFile.getParentFile().exists()) {
			shortCutFile.getParentFile().mkdirs();
		}

		try {
			ShellLink.createLink(targetFile.getAbsolutePath(), shortCutFile.getAbsolutePath());
		} catch (IOException e) {
			logger.error("Couldn't create link file for " + targetFile.getAbsolutePath(), e);
		}
	}

	private boolean hasAlreadyExistingLinkToTarget(File linkDir, File targetFile) {
		if (!linkDir.exists()) {
			return false;
		}

		// A null extension array lists every file, not only .lnk files. Any file that fails to
		// load counts as no match.
		return FileUtils.listFiles(linkDir, null, true).stream()
				.anyMatch(linkFile -> isLinkTarget(linkFile, targetFile));
	}

	private boolean isLinkTarget(File linkFile, File targetFile) {
		try {
			return new ShellLink(linkFile).resolveTarget().equals(targetFile.getAbsolutePath());
		} catch (IOException e) {
			logger.error("Couldn't read shortcut file: " + linkFile.getAbsolutePath(), e);
		} catch (ShellLinkException e) {
			logger.error("Couldn't load shortcut from file: " + linkFile.getAbsolutePath(), e);
		}

		return false;
	}

	/**
	 * Removes desktop and start menu shortcuts especially for program modules that
	 * are still installed after the update, but have not been specified by
	 * shortcut definitions anymore.
	 */
	private void removeShortCutsNotSpecifiedAnymore() {
		Set<InfoResponseModule> installedProgramConfigModules = getProgramConfigModules(infoResponseModules);

		if (installedProgramConfigModules.isEmpty()) {
			return;
		}

		if (getDesktopShortCutDirectory().exists()) {
			String stepName = "Auf dem Desktop" + '\t' + type + "\tremoving_shortcuts_not_specified_anymore";
			fireStepStarted(stepName);

			for (File shortCutFile : FileUtils.listFiles(getDesktopShortCutDirectory(), new String[] { "lnk" }, true)) {
				removeShortCutsNotSpecifiedAnymore(installedProgramConfigModules, shortCutFile);
			}

			fireStepFinished(stepName);
		}

		if (getStartMenuShortCutDirectory().exists()) {
			String stepName = "Im Startmenü" + '\t' + type + "\tremoving_shortcuts_not_specified_anymore";
			fireStepStarted(stepName);

			for (File shortCutFile : FileUtils.listFiles(getStartMenuShortCutDirectory(), new String[] { "lnk" }, true)) {
				removeShortCutsNotSpecifiedAnymore(installedProgramConfigModules, shortCutFile);
			}

			fireStepFinished(stepName);
		}
	}

	private void removeShortCutsNotSpecifiedAnymore(Set<InfoResponseModule> installedProgramConfigModules, File shortCutFile) {
		try {
			// This strips the install directory and its separator, then uses '/' as in module
			// paths. Example: "C:\m\programs\app\run.exe" under "C:\m\programs" gives
			// "app/run.exe".
			String linkTarget = new ShellLink(shortCutFile).resolveTarget()
					.substring(config.getInstallPathToDortalioModuleDirectory(type).length() + 1).replace("\\", "/");

			InfoResponseModule module = new InfoResponseModule();
			module.setModuleType(type);
			// The priority is copied so the built module can equal the set entries it is checked
			// against. get(0) cannot fail: an empty list yields no program config modules, and the
			// caller returned early on that.
			module.setPriority(infoResponseModules.get(0).getPriority());
			module.setFilePath(linkTarget);

			// never null, always built from the program directory of the link target
			InfoResponseModule programConfigModule = getProgramConfigModuleForModule(module);

			// Links whose program is not among this update's program config modules are left
			// untouched.
			if (!installedProgramConfigModules.contains(programConfigModule)) {
				// only shortcuts of installed program config modules are checked here
				return;
			}

			File configFile = new File(config.getInstallPathToDortalioModuleDirectory(type) + File.separator
					+ programConfigModule.getFilePath());

			ProgramConfig programConfig = ConfigReader.getProgramConfig(configFile);

			if (programConfig == null) {
				logger.warn("ProgramConfig in file " + programConfigModule.getFilePath()
						+ " was invalid, skipping shortcuts removing for module: " + module.getFilePath());
				return;
			}

			if (programConfig.getShortcuts() == null) {
				logger.warn("ProgramConfig in file " + programConfigModule.getFilePath()
						+ " did not contain \"shortcuts\" key, shortcuts removing for module: " + module.getFilePath());
				return;
			}

			ProgramConfig.Shortcuts shortCutsConfig = programConfig.getShortcuts();

			String shortCutFileName = shortCutsConfig.getShortCutFileNameIfMatch(module);

			// Null means the config no longer selects this target, so only this link is removed.
			if (shortCutFileName == null) {
				// shortcut file is not created anymore, has to be removed

				if (shortCutFile.delete()) {
					logger.debug("Deleted shortcut file: " + shortCutFile.getAbsolutePath());
				} else {
					logger.error("Couldn't delete shortcut file: " + shortCutFile.getAbsolutePath());
				}
			}

		} catch (IOException e) {
			logger.error("Couldn't read shortcut file: " + shortCutFile.getAbsolutePath(), e);
		} catch (ShellLinkException e) {
			logger.error("Couldn't load shortcut from file: " + shortCutFile.getAbsolutePath(), e);
		}
	}

	/**
	 * Removes desktop and start menu shortcuts especially for program modules that
	 * are deleted during the update.
	 */
	private void removeDesktopAndStartMenuShortCuts() {
		if (deleteModules.isEmpty()) {
			return;
		}

		Set<String> targetPrefixes = new HashSet<>();

		// program directories of all program config modules that are going to be removed
		Set<String> programModuleDirsForDeletion = getProgramConfigModules(deleteModules).stream()
				.map(m -> new File(m.getFilePath()).getParent())
				.collect(Collectors.toSet());

		targetPrefixes.addAll(programModuleDirsForDeletion);

		// all modules that are going to be removed
		targetPrefixes.addAll(deleteModules.stream().map(m -> m.getFilePath().replace("/", "\\")).collect(Collectors.toSet()));

		logger.debug("Removing shortcuts with target prefixes: " + targetPrefixes);

		// delete desktop short cuts first
		String desktopStepName = "Auf dem Desktop" + '\t' + type + "\tremoving_shortcuts_of_deleted_files";
		fireStepStarted(desktopStepName);
		removeShortCuts(getDesktopShortCutDirectory(), targetPrefixes, true);
		fireStepFinished(desktopStepName);

		// then delete start menu short cuts
		String startMenuStepName = "Im Startmenü" + '\t' + type + "\tremoving_shortcuts_of_deleted_files";
		fireStepStarted(startMenuStepName);
		removeShortCuts(getStartMenuShortCutDirectory(), targetPrefixes, true);
		fireStepFinished(startMenuStepName);
	}

	/**
	 * keepDirectory is true only for the top-level shortcut directories. Subfolders emptied by
	 * this pass are removed.
	 */
	private void removeShortCuts(File shortCutDir, Set<String> targetPrefixes, boolean keepDirectory) {
		if (!shortCutDir.exists() || targetPrefixes.isEmpty()) {
			return;
		}

		for (File f : shortCutDir.listFiles()) {
			if (f.isDirectory()) {
				removeShortCuts(f, targetPrefixes, false);
			} else if (f.getName().endsWith(".lnk")) {
				try {
					String linkTarget = new ShellLink(f).resolveTarget()
							.substring(config.getInstallPathToDortalioModuleDirectory(type).length() + 1);

					if (targetPrefixes.stream().anyMatch(p -> linkTarget.equals(p) || linkTarget.startsWith(p + "\\"))) {
						if (f.delete()) {
							logger.debug("Deleted shortcut file: " + f.getAbsolutePath());
						} else {
							logger.error("Couldn't delete shortcut file: " + f.getAbsolutePath());
						}
					}
				} catch (IOException e) {
					logger.error("Couldn't read shortcut file: " + f.getAbsolutePath(), e);
				} catch (ShellLinkException e) {
					logger.error("Couldn't load shortcut from file: " + f.getAbsolutePath(), e);
				}
			}
		}

		// The directory is listed after the loop, so links deleted just now count toward
		// emptiness.
		if (!keepDirectory && shortCutDir.list().length == 0) {
			if (!shortCutDir.delete()) {
				logger.error("Couldn't delete shortcut folder: " + shortCutDir.getAbsolutePath());
			}
		}
	}

	private Set<InfoResponseModule> getProgramConfigModules(List<InfoResponseModule> modules) {
		return modules.stream()
				.filter(this::isProgramConfigModule)
				.collect(Collectors.toSet());
	}

	/**
	 * Determines whether the given module is a program config module that means
	 * the module's path has the form: [program directory]/[program config file name]
	 */
	private boolean isProgramConfigModule(InfoResponseModule module) {
		// Exactly two segments are required. "app/<config name>" qualifies; "app/sub/<config
		// name>" does not.
		return module.getFilePath().split("/").length == 2
				&& module.getFilePath().split("/")[1].equals(config.getProgramConfigFileName());
	}

	/**
	 * Returns the program config module for a certain module. The module may
	 * or may not be a program config module in itself. In any case, the
	 * resulting program config module will be in the same program directory.
	 */
	private InfoResponseModule getProgramConfigModuleForModule(InfoResponseModule module) {
		InfoResponseModule programConfigModule = new InfoResponseModule();
		programConfigModule.setModuleType(module.getModuleType());
		programConfigModule.setPriority(module.getPriority());
		// This always returns a new module, never null, built from the first path segment.
		// Example: "app/bin/run.exe" gives "app/<config name>".
		programConfigModule.setFilePath(module.getFilePath().split("/")[0] + "/" + config.getProgramConfigFileName());
		return programConfigModule;
	}

	private File getDesktopShortCutDirectory() {
		return new File(System.getProperty("user.home") + File.separator + "Desktop" + File.separator + Configuration.getInstance().getShortCutPath());
	}

	private File getStartMenuShortCutDirectory() {
		return new File(System.getenv("APPDATA") + File.separator + "Microsoft" + File.separator + "Windows" + File.separator + "Start Menu"
				+ File.separator + "Programs" + Configuration.getInstance().getShortCutPath());
	}

	private void deleteUnignoredFiles() {
		String stepName = "\t" + type + "\tdeleting_unignored";
		fireStepStarted(stepName);

		// This runs last, so the installed set in infoResponseModules is final.
		FileLister.deleteUnignoredFiles(type, new File(getModuleTypeInstallDirectoryPath()), infoResponseModules);

		fireStepFinished(stepName);
	}

	@Override
	public List<InfoRequestModule> getInfoRequestModules() {
		ArrayList<InfoRequestModule> result = new ArrayList<>();
		String dirPath = getModuleTypeInstallDirectoryPath();
		File dir = new File(dirPath);

		logger.debug("Looking for programs modules in {}", dirPath);

		if (!dir.exists()) {
			logger.debug("The directory does not exist.");
			return result;
		}

		ArrayList<File> list = new ArrayList<>();
		FileLister.listFilesRecursively(dir, type, filter, list);

		for (File currFile : list) {
			InfoRequestModule currModule = new InfoRequestModule();

			String path;
			try {
				// Paths become relative to the install directory. Absolute paths are the fallback
				// when canonicalization fails. Example: "/d/programs/app/run.exe" under
				// "/d/programs" gives "app/run.exe".
				path = currFile.getCanonicalPath().substring(dir.getCanonicalPath().length());
			} catch (IOException e) {
				logger.error("Error while getting canonical path", e);
				path = currFile.getAbsolutePath().substring(dir.getAbsolutePath().length());
			}

			// Both separators are checked because the prefix left over depends on the platform.
			if (path.startsWith(File.separator) || path.startsWith("/") || path.startsWith("\\")) {
				path = path.substring(1);
			}

			currModule.setFilePath(path.replace(File.separator, "/"));
			currModule.setModuleType(type);
			currModule.setLastUpdateTimestamp(currFile.lastModified());

			result.add(currModule);
		}

		return result;
	}
}
