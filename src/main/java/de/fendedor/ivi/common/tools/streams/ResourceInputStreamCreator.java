/*
 * Opens a class-path resource relative to a class, which defaults to this class;
 * getResourceAsStream returns null when the resource is absent, so callers must check for null.
 */
package de.fendedor.ivi.common.tools.streams;

import java.io.InputStream;

public class ResourceInputStreamCreator implements InputStreamCreator {
	private final Class<?> clazz;
	private final String path;
	
	public ResourceInputStreamCreator(String path){
		this(null, path);
	}
	
	public ResourceInputStreamCreator(Class<?> clazz, String path){
		// Without a class, relative paths resolve against this class's package.
		this.clazz= clazz!=null ? clazz : getClass();
		this.path=path;
	}

	@Override
	public InputStream createInputStream() {
		return clazz.getResourceAsStream(path);
	}

}
