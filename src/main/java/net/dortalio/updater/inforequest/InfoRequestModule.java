/*
 * Module entry of an info request that adds the timestamp of the last update, written as the
 * last-update-timestamp element.
 */
package net.dortalio.updater.inforequest;

import jakarta.xml.bind.annotation.XmlElement;

import net.dortalio.updater.Module;

public final class InfoRequestModule extends Module {
	private long lastUpdateTimestamp;

	@XmlElement(name = "last-update-timestamp")
	public long getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}

	public void setLastUpdateTimestamp(final long lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}

	/**
	 * Equal only to another InfoRequestModule with the same filePath, moduleType and
	 * lastUpdateTimestamp. A null filePath or moduleType on this object throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof InfoRequestModule)) {
			return false;
		}

		final InfoRequestModule other = (InfoRequestModule) o;
		return filePath.equals(other.getFilePath()) && moduleType.equals(other.getModuleType())
				&& lastUpdateTimestamp == other.getLastUpdateTimestamp();
	}

	/**
	 * The timestamp is left out, so entries that differ only in timestamp share a hash. For
	 * example, hashes 10 and 3 give 10 % 3 = 1, then 37 * 1 + 42 = 79.
	 */
	@Override
	public int hashCode() {
		int result = filePath.hashCode() % moduleType.hashCode();
		return 37 * result + 42;
	}
}
