package de.fendedor.ivi.common.tools;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * Helpers for Windows only.
 */
public class WindowsUtils {

	/**
	 * Returns the current user's Desktop folder (on Windows the shell's home folder), or null when
	 * it can't be found.
	 */
	public static String getCurrentUserDesktopPath() {
		final File desktop = FileSystemView.getFileSystemView().getHomeDirectory();
		return desktop != null && desktop.isDirectory() ? desktop.getAbsolutePath() : null;
	}
}
