/*
 * Keeps configuration properties in a java.util.Properties object and puts a prefix before every
 * key, so several property sets can share one Properties instance.
 */
package de.fendedor.ivi.common.tools.properties;

import java.util.Properties;

public class SimpleConfigurationProperties extends ConfigurationProperties {
	/**
	 * Prepended to every key: prefix "app." with property "size" uses the key "app.size".
	 */
	private final String prefix;
	private final Properties properties;
	
	public SimpleConfigurationProperties(String prefix, Properties properties) {
		this.prefix=prefix;
		this.properties=properties;
	}
	
	public SimpleConfigurationProperties() {
		// An empty prefix uses keys exactly as given.
		this("", new Properties()); //$NON-NLS-1$
	}

	@Override
	protected String readProperty(String property) {
		return properties.getProperty(prefix+property);
	}

	@Override
	protected void writeProperty(String property, String value) {
		if(value==null)
			properties.remove(prefix+property);
		else
			properties.setProperty(prefix+property, value);
	}

	@Override
	public boolean isProperty(String property) {
		return properties.containsKey(prefix+property);
	}
	
	public Properties getProperties() {
		return properties;
	}

	@Override
	public void flush() {
		// Always throws; this class offers no way to persist its values.
		throw new UnsupportedOperationException("nicht schreibbar"); //$NON-NLS-1$
	}
}
