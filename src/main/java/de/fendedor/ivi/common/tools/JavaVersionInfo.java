package de.fendedor.ivi.common.tools;

/**
 * Zugriff auf Informationen zur Java Version
 * 
 */
public class JavaVersionInfo{

	private int majorVersion;
	private int minorVersion;
	private int update;

	/**
	 * Only the factory uses this, and it fills the fields through parseSunVersionString.
	 */
	private JavaVersionInfo() {
	}

	public JavaVersionInfo(int majorVersion, int minorVersion, int update) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.update = update;
	}

	/**
	 * 
	 * @return bei fehlendem oder ungültigen Format wird null zurückgegeben
	 */
	public static JavaVersionInfo createJavaVersionInfo() {
		return createJavaVersionInfo(System.getProperty("java.version"));
	}
	
	/**
	 * 
	 * @return bei fehlendem oder ungültigen Format wird null zurückgegeben
	 */
	public static JavaVersionInfo createJavaVersionInfo(String versionNumber) {
		if (versionNumber == null) {
			return null;
		}
		JavaVersionInfo i = new JavaVersionInfo();
		if (i.parseSunVersionString(versionNumber)) {
			return i;
		}else{
			return null;
		}
	}

	/**
	 * Teilt die übergebene Version-Number in ihren Bestandteilen auf.
	 * @param ver
	 * @return false bei fehlerhaftem Format
	 */
	public boolean parseSunVersionString(String ver) {
		// Only "major.minor.patch_update" is accepted. For example, "1.8.0_202" gives major 1,
		// minor 8 and update 202, and the patch number 0 is not stored. "11.0.2" and "17" are
		// rejected.
		String[] parts = ver.split("\\.");
		if (parts.length != 3) {
			return false;
		}
		// In the regex, "\\_" matches a plain underscore.
		String[] subParts = parts[2].split("\\_");
		if (subParts.length != 2) {
			return false;
		}
		// If a later part fails to parse, the fields parsed before it keep their new values.
		try{
			majorVersion = Integer.parseInt(parts[0]);
			minorVersion = Integer.parseInt(parts[1]);
			update = Integer.parseInt(subParts[1]);
		}catch (NumberFormatException e) {
			return false;
		}
		return true;
	}



	public int getMajorVersion() {
		return majorVersion;
	}


	public int getMinorVersion() {
		return minorVersion;
	}

	public int getUpdate() {
		return update;
	}
}
