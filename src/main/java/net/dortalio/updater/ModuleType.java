/*
 * Names the kinds of updater modules and converts them to and from text. Gson serialises them
 * through ModuleTypeJsonAdapter, which writes stringValue and reads through fromString.
 */
package net.dortalio.updater;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(ModuleTypeJsonAdapter.class)
public enum ModuleType {

	VERSIONS("VERSIONS"),

	SQL("SQL"),

	RASTER("RASTER"),

	UPDATER("UPDATER"),

	JVM("JVM"),

	PROGRAMS("PROGRAMS"),

	PROFILES("PROFILES"),

	APK("APK");

	/**
	 * Each constant's stringValue equals its own name, so every written value reads back as the
	 * same constant.
	 */
	private String stringValue;

	ModuleType(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	/**
	 * Matching ignores case, so "sql" gives SQL and "program" gives VERSIONS. A null argument
	 * fails in toUpperCase, and unknown text throws IllegalArgumentException.
	 */
	public static ModuleType fromString(String moduleTypeString) {
		switch (moduleTypeString.toUpperCase()) {
			case "SQL":
				return SQL;
			// "PROGRAM" is accepted as an alias for VERSIONS
			case "PROGRAM":
			case "VERSIONS":
				return VERSIONS;
			case "RASTER":
				return RASTER;
			case "UPDATER":
				return UPDATER;
			case "JVM":
				return JVM;
			case "PROGRAMS":
				return PROGRAMS;
			case "PROFILES":
				return PROFILES;
			case "APK":
				return APK;
			default:
				throw new IllegalArgumentException("invalid module type string: " + moduleTypeString);
		}
	}
}
