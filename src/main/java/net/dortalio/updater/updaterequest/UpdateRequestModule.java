/*
 * Module entry of an update request whose equality compares only moduleType and filePath. Its hash
 * uses the same remainder formula as InfoRequestModule, so hashes 10 and 3 give 79.
 */
package net.dortalio.updater.updaterequest;

import net.dortalio.updater.Module;

public class UpdateRequestModule extends Module {
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof UpdateRequestModule)) {
			return false;
		}

		final UpdateRequestModule other = (UpdateRequestModule) o;
		return moduleType.equals(other.getModuleType()) && filePath.equals(other.getFilePath());
	}

	@Override
	public int hashCode() {
		int result = filePath.hashCode() % moduleType.hashCode();
		return 37 * result + 42;
	}
}
