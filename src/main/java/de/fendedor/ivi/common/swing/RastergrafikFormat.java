/*
 * Lists the raster image formats PNG and JPG, each with its file extension, whether it keeps
 * transparency, and a file chooser filter. The filter description comes from a localized message
 * pattern with the upper-case extension filled in.
 */
package de.fendedor.ivi.common.swing;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import lang.common.MessagesCommons;

public enum RastergrafikFormat {
	
	PNG,JPG;

	public String getExtension() {
		switch (this) {
		case PNG:
			return "png"; //$NON-NLS-1$
		case JPG:
			return "jpg"; //$NON-NLS-1$
		default:
			return null;
		}
	}

	public boolean unterstütztTransparenz() {
		switch (this) {
		case PNG:
			return true;
		case JPG:
			return false;
		default:
			return true;
		}
	}
	
	public FileFilter createFileFilter() {
		String description = null;
		String[] extensions = null;
		switch (this) {
		case PNG:
			description = String.format(MessagesCommons.getInstance().getString("fileFilter.imageFilter"), getExtension().toUpperCase()); //$NON-NLS-1$
			extensions = new String[] { "png" }; //$NON-NLS-1$
			break;
		case JPG:
			description = String.format(MessagesCommons.getInstance().getString("fileFilter.imageFilter"), getExtension().toUpperCase()); //$NON-NLS-1$
			// The JPG filter also accepts the jpeg spelling, though getExtension gives only jpg.
			extensions = new String[] { "jpg", "jpeg" }; //$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
		return new FileNameExtensionFilter(description, extensions);
	}
	
}
