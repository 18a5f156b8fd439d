package net.dortalio.updater;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Kapselt die Plattformen für den UpdaterClient.
 *
 */
public enum Platform {
	/** Platform unabhängig */
	INDEPENDENT,
	/** Platform Windows */
	WINDOWS,
	/** Platform MacOS */
	MACOS,
	/** Platform Linux */
	LINUX,
	/** Platform Android */
	ANDROID;

	/**
	 * returns all Platforms without {@link #INDEPENDENT}
	 * @return list of all platform-specific Platforms
	 */
	public static List<Platform> getAll() {
		// Builds a new list on every call, keeping declaration order; INDEPENDENT is never
		// included.
		return Arrays.stream(values())
				.filter(platform -> platform != INDEPENDENT)
				.collect(Collectors.toList());
	}
}
