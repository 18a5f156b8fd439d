/*
 * Installs SQL modules by running every .sql file found in per-module subfolders through
 * MySqlExecuter, and reports the installed ones to the server. The subfolders are read from the
 * download directory when online and from the install directory when config.isOffline() is set.
 * collectSqlDirs feeds collectSqlFiles, whose [folder path, folder name, file name] triples
 * executeSqlFiles passes to MySqlExecuter; restore builds the same triples from the install
 * directory. Listeners receive step events and connection failures, and config.isSkipDB() turns
 * the database work off.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers.impls;

import de.fendedor.ivi.dortalio.updater.client.handlers.AbstractModuleHandler;
import de.fendedor.ivi.dortalio.updater.client.handlers.ModuleHandlerListener;
import de.fendedor.ivi.dortalio.updater.client.io.PlatformTools;
import de.fendedor.ivi.dortalio.updater.client.sql.MySqlExecuter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dortalio.updater.ModuleType;
import net.dortalio.updater.inforequest.InfoRequestModule;
import net.dortalio.updater.inforesponse.InfoResponseModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * contains the necessary functionality to install, restore and list available sql files.
 */
public class SqlModuleHandler extends AbstractModuleHandler {

	private static final Logger logger = LoggerFactory.getLogger(SqlModuleHandler.class);

	public SqlModuleHandler(PlatformTools platformTools) {
		super(ModuleType.SQL, platformTools);
	}

	@Override
	public int getCountUpdateSteps() {

		// Offline with the database enabled, each collected .sql file is one step. Otherwise each
		// response module counts 5 steps if it is a .sql file and the database is used, else 4,
		// plus one per deletion: two .sql modules, one other module and one deletion give 5+5+4+1
		// = 15.
		if (!config.isSkipDB() && config.isOffline()) {
			ArrayList<String> dirs = collectSqlDirs();
			ArrayList<String[]> files = collectSqlFiles(dirs);
			return files.size();
		}
		else {
			if (isAnythingToUpdate()) {
				int result = 0;
				for (InfoResponseModule m : infoResponseModules) {
					if (!config.isSkipDB() && m.getFilePath().endsWith(".sql")) {
						result += 5;
					}
					else {
						result += 4;
					}
				}
				result += deleteModules.size();
				return result;
			}
			else {
				return 0;
			}
		}
	}

	/**
	 * Stops at the first response module of type SQL whose path ends in .sql; doInstall only
	 * checks the connection when this is true.
	 */
	private boolean existsSqlFiles() {
		for (InfoResponseModule m : infoResponseModules) {
			if (m.getModuleType() == ModuleType.SQL && m.getFilePath().endsWith(".sql")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean doInstall() {

		// If .sql modules are pending and the connection check fails, nothing is deleted or
		// installed, yet the result is still true. A refused connection (mysql's non-zero exit
		// code) informs the listeners; a check that throws, e.g. a missing client, informs them with the error.
		if (!config.isSkipDB() && existsSqlFiles() && !onInstallCheckDBConnection()) {
			return true;
		}
		else {
			// Deletion comes before running the new SQL, and a failed SQL run returns false before
			// recInstallOnModuleType, so the new files are then not installed.
			recDeleteOnModuleType();

			if (!config.isSkipDB()) {
				if (!onInstallExecuteSqlFiles()) {
					return false;
				}
			}

			recInstallOnModuleType();
			return true;
		}
	}

	@Override
	public boolean doOfflineInstall() {

		// Unlike doInstall, this checks the connection even when skipDB is set; a failed check
		// returns true with nothing executed.
		if (!onInstallCheckDBConnection()) {
			return true;
		}
		else {
			if (!onInstallExecuteSqlFiles()) {
				return false;
			}
			else {
				return true;
			}
		}
	}

	/**
	 * Catches every Throwable so a failing check becomes false plus a listener event instead of an
	 * exception.
	 */
	private boolean onInstallCheckDBConnection() {
		try {
			if (checkDBConnection()) {
				return true;
			}
			else {
				fireDBConnectionFailed();
				return false;
			}
		}
		catch (Throwable e) {
			logger.error("Error while checking DB", e);
			fireDBConnectionFailed(e);
			return false;
		}
	}

	/**
	 * Lists the folders anew on each call; files run before a failing one stay applied, since only
	 * the outcome is reported.
	 */
	private boolean onInstallExecuteSqlFiles() {
		ArrayList<String> newSqlDirs = collectSqlDirs();
		ArrayList<String[]> newSqlFiles = collectSqlFiles(newSqlDirs);
		try {
			executeSqlFiles(newSqlFiles);
			return true;
		}
		catch (Throwable e) {
			logger.error("Error while executing SQL files", e);
			return false;
		}
	}

	/**
	 * Each name in dirs is resolved under the install (offline) or download directory, and missing
	 * or unreadable folders are skipped. Folders keep the order of dirs, while files inside one
	 * folder run in sorted order.
	 */
	@SuppressWarnings("Duplicates")
	protected ArrayList<String[]> collectSqlFiles(ArrayList<String> dirs) {

		logger.debug("Collecting sql files.");

		ArrayList<String[]> result = new ArrayList<>();

		if (dirs == null || dirs.isEmpty()) {
			return result;
		}

		for (String dirName : dirs) {

			logger.debug("\tin dir {}", dirName);

			File dir;
			if (config.isOffline()) {
				dir = new File(getModuleTypeInstallDirectoryPath() + File.separator + dirName);
			}
			else {
				dir = new File(getModuleTypeDownloadDirectoryPath() + File.separator + dirName);
			}
			if (!dir.exists() || !dir.isDirectory()) {
				continue;
			}

			String[] content = dir.list();

			if (content == null) {
				continue;
			}
			// Sorting is by plain string order, so "10_b.sql" runs before "2_a.sql".
			Arrays.sort(content);

			for (int i = 0; i < content.length; i++) {

				logger.debug("\t\tchecking file {}", content[i]);

				if (content[i].endsWith(".sql")) {

					String[] current;
					if (config.isOffline()) {
						current = new String[] {
								getModuleTypeInstallDirectoryPath() + File.separator + dir.getName(),
								dir.getName(),
								content[i]
						};
					}
					else {
						current = new String[] {
								getModuleTypeDownloadDirectoryPath() + File.separator + dir.getName(),
								dir.getName(),
								content[i]
						};
					}
					result.add(current);

					logger.debug("\t\t\tadded.");
				}
			}
		}

		return result;
	}

	/**
	 * Returns bare subfolder names, not paths, in whatever order File.list gives; empty when the
	 * base directory is missing.
	 */
	protected ArrayList<String> collectSqlDirs() {

		logger.debug("Collecting sql dirs.");

		ArrayList<String> result = new ArrayList<>();

		File sqlDir;
		if (config.isOffline()) {
			sqlDir = new File(getModuleTypeInstallDirectoryPath());
		}
		else {
			sqlDir = new File(getModuleTypeDownloadDirectoryPath());
		}
		if (!sqlDir.exists() || !sqlDir.isDirectory()) {
			return result;
		}

		String[] content = sqlDir.list();

		if (content == null) {
			return result;
		}

		for (int i = 0; i < content.length; i++) {

			logger.debug("\tChecking dir candidate {}", content[i]);

			if (new File(sqlDir.getAbsolutePath() + File.separator + content[i]).isDirectory()) {
				result.add(content[i]);

				logger.debug("\t\tAdded.");
			}
		}

		return result;
	}

	/**
	 * The step name is the file path relative to the base directory. An IOException from doIt ends
	 * the loop, and that step gets no finished event.
	 */
	private void executeSqlFiles(List<String[]> files) throws IOException {

		if (files == null) {
			return;
		}

		for (String[] fileName : files) {

			File moduleDir;
			if (config.isOffline()) {
				moduleDir = new File(getModuleTypeInstallDirectoryPath());
			}
			else {
				moduleDir = new File(getModuleTypeDownloadDirectoryPath());
			}
			File moduleFile = new File(fileName[0] + File.separator + fileName[2]);
			String moduleFilePath;
			try {
				// Canonical paths resolve links and ".." so the base prefix lengths match; e.g.
				// base /opt/sql and file /opt/sql/core/01.sql leave "/core/01.sql".
				moduleFilePath = moduleFile.getCanonicalPath().substring(moduleDir.getCanonicalPath().length());
			}
			catch (IOException e) {
				logger.error("Error while getting canonical path", e);
				moduleFilePath = moduleFile.getAbsolutePath().substring(moduleDir.getAbsolutePath().length());
			}
			// Drops one leading separator of either kind, then turns native separators into "/",
			// giving "core/01.sql".
			if (moduleFilePath.startsWith(File.separator) || moduleFilePath.startsWith("/") || moduleFilePath.startsWith("\\")) {
				moduleFilePath = moduleFilePath.substring(1, moduleFilePath.length());
			}
			moduleFilePath = moduleFilePath.replace(File.separator, "/");

			String stepName = moduleFilePath + "\tSQL\texecuting";
			fireStepStarted(stepName);
			MySqlExecuter mySqlExecuter = new MySqlExecuter(fileName[1], new File(fileName[0]), fileName[2]);
			mySqlExecuter.doIt();
			fireStepFinished(stepName);
		}
	}

	/**
	 * Re-runs every installed .sql file regardless of offline mode, reporting progress as executed
	 * out of total, e.g. 3 of 7.
	 */
	@Override
	public void restore() throws IOException {

		String stepName = "allExistingSQLFiles\tSQL\trestoring";
		fireStepStarted(stepName);

		ArrayList<String[]> sqlFiles = collectInstalledSqlFiles();
		fireStepProcess(stepName, 0L, sqlFiles.size());

		int executed = 0;
		for (String[] fileName : sqlFiles) {
			MySqlExecuter mySqlExecuter = new MySqlExecuter(fileName[1], new File(fileName[0]), fileName[2]);
			mySqlExecuter.doIt();

			executed++;
			fireStepProcess(stepName, executed, sqlFiles.size());
		}

		fireStepFinished(stepName);
	}

	/**
	 * Always reads the install directory and stores absolute folder paths; folders are taken in
	 * listFiles order, files sorted within each.
	 */
	private ArrayList<String[]> collectInstalledSqlFiles() {

		ArrayList<String[]> result = new ArrayList<>();

		File sqlDir = new File(getModuleTypeInstallDirectoryPath());

		if (!sqlDir.exists() || !sqlDir.isDirectory()) {
			return result;
		}
		else {
			for (File dir : sqlDir.listFiles()) {
				if (!dir.exists() || !dir.isDirectory()) {
					continue;
				}
				else {
					String[] content = dir.list();
					Arrays.sort(content);

					for (int i = 0; i < content.length; i++) {

						logger.debug("\t\tchecking file {}", content[i]);

						if (content[i].endsWith(".sql")) {

							String[] current = {
									dir.getAbsolutePath(),
									dir.getName(),
									content[i]
							};
							result.add(current);

							logger.debug("\t\t\tadded.");
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Looks one level deep: only files inside subfolders of the install directory that pass filter
	 * are reported, each with its "/"-separated relative path and last-modified time; files
	 * directly in the install directory are ignored.
	 */
	@Override
	public List<InfoRequestModule> getInfoRequestModules() {

		List<InfoRequestModule> result = new ArrayList<>();
		String dirName = getModuleTypeInstallDirectoryPath();
		File dir = new File(dirName);

		logger.debug("Looking for sql modules in {}", dirName);

		if (!dir.exists()) {
			logger.debug("The directory does not exist.");
			return result;
		}
		for (File currDir : dir.listFiles()) {
			if (currDir.isDirectory()) {
				for (File currInnerFile : currDir.listFiles()) {
					if (filter.accept(currInnerFile)) {
						InfoRequestModule currModule = new InfoRequestModule();
						String path;
						try {
							path = currInnerFile.getCanonicalPath().substring(dir.getCanonicalPath().length());
						}
						catch (IOException e) {
							logger.error("Error while getting canonical path", e);
							path = currInnerFile.getAbsolutePath().substring(dir.getAbsolutePath().length());
						}
						if (path.startsWith(File.separator) || path.startsWith("/") || path.startsWith("\\")) {
							path = path.substring(1, path.length());
						}
						currModule.setFilePath(path.replace(File.separator, "/"));
						currModule.setModuleType(type);
						currModule.setLastUpdateTimestamp(currInnerFile.lastModified());
						result.add(currModule);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds an executer with no module arguments just to run testConnection; protected so a
	 * subclass can replace the check.
	 */
	protected boolean checkDBConnection() throws Throwable {
		return new MySqlExecuter(null, null, null).testConnection();
	}

	/**
	 * Used when the check returns false, as opposed to the overload below, which carries the
	 * exception thrown by the check.
	 */
	protected void fireDBConnectionFailed() {
		for (ModuleHandlerListener l : listeners) {
			l.informDBConnectionFailed(this);
		}
	}

	protected void fireDBConnectionFailed(Throwable e) {
		for (ModuleHandlerListener l : listeners) {
			l.informDBConnectionFailed(this, e);
		}
	}
}
