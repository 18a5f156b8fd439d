/*
 * Stores configuration properties in a java.util.prefs.Preferences node. Reads, writes and
 * existence checks map to get, put and remove on that node. The node is either passed in or looked
 * up by path under the user root or the system root.
 */
package de.fendedor.ivi.common.tools.properties;

import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesConfigurationProperties extends ConfigurationProperties {
	private final Preferences preferences;
	
	public PreferencesConfigurationProperties(Preferences preferences) {
		this.preferences=preferences;
	}
	
	public PreferencesConfigurationProperties(String nodePath, boolean systemRoot) {
		// Preferences.node creates the node if it does not exist yet.
		this(systemRoot ? Preferences.systemRoot().node(nodePath) : Preferences.userRoot().node(nodePath));
	}
	
	@Override
	protected String readProperty(String property) {
		return preferences.get(property, null);
	}

	@Override
	protected void writeProperty(String property, String value) {
		// A null value removes the key, so readProperty then returns null and isProperty returns
		// false.
		if(value==null)
			preferences.remove(property);
		else
			preferences.put(property, value);
	}

	@Override
	public boolean isProperty(String property) {
		return preferences.get(property, null)!=null;
	}

	@Override
	public void flush() throws IOException {
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			// The BackingStoreException is wrapped so callers of flush deal only with IOException.
			throw new IOException(e);
		}
	}
}
