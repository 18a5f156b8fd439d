/*
 * Makes shell scripts executable on systems other than Windows.
 */
package de.fendedor.ivi.dortalio.updater.client.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTools {

	private static final Logger logger = LoggerFactory.getLogger(FileTools.class);

	/**
	 * Marks a shell script (.sh) as executable if not running on Windows.
	 */
	public static void markShellScriptExecutable(File script) {
		if (SystemUtils.IS_OS_WINDOWS || !script.getName().endsWith(".sh")) {
			return;
		}
		try {
			Path scriptPath = script.toPath();
			// Adds execute permission for owner, group and others to the existing set, leaving the
			// read and write bits as they were.
			Set<PosixFilePermission> perms = Files.getPosixFilePermissions(scriptPath);
			perms.add(PosixFilePermission.OWNER_EXECUTE);
			perms.add(PosixFilePermission.GROUP_EXECUTE);
			perms.add(PosixFilePermission.OTHERS_EXECUTE);
			Files.setPosixFilePermissions(scriptPath, perms);
			logger.info("Marked script executable: {}", script);
		} catch (Throwable e) {
			logger.error("Error marking shell script '{}' executable: {}", script, e.getMessage());
		}
	}

}
