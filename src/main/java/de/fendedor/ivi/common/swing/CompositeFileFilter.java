/*
 * Combines several Swing file filters into one that accepts a file as soon as any member filter
 * accepts it, checked in collection order. A file chooser shows only the given name as its
 * description.
 */
package de.fendedor.ivi.common.swing;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.filechooser.FileFilter;

/**
 * File Filter der aus mehreren FileFilter besteht, die nacheinander abgearbeitet werden.
 *
 */
public class CompositeFileFilter extends FileFilter {

	final String name;
	final Collection<FileFilter> filters;

	public CompositeFileFilter(String name, FileFilter... filters) {
		this( name, Arrays.asList( filters ) );
	}

	public CompositeFileFilter(String name, Collection<FileFilter> filters) {
		this.name = name; this.filters = filters;
	}

	@Override
	public boolean accept(File f) {
		// With an empty collection, no file is accepted.
		for( FileFilter freaderAcceptFileFilter : filters ) {
			if( freaderAcceptFileFilter.accept( f ) ) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getDescription() {
		return name;
	}

	public Collection<FileFilter> getFilters() {
		return filters;
	}

	
}
