/*
 * Accepts files whose names end with any of the given suffixes, compared case-sensitively, both as
 * a FileFilter and as a FilenameFilter that ignores dir.
 */
package de.fendedor.ivi.common.tools;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Collection;

public class FileExtentionFilter implements FileFilter, FilenameFilter {

	final Collection<String> extentions;
	
	public FileExtentionFilter(Collection<String> extentions) {
		this.extentions = extentions;
	}

	@Override
	public boolean accept(File pathname) {
		return accept(null, pathname.getName());
	}

	@Override
	public boolean accept(File dir, String name) {
		// Plain endsWith, so "txt" also accepts "footxt".
		for(String s : extentions) {
			if(name.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

}
