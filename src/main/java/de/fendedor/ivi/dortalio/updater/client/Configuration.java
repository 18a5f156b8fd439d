/*
 * Holds the client's settings in one Properties store, either loaded from a properties file on the
 * first getInstance call or passed in directly. Typed getters read a key and fall back to a
 * built-in default when the key is absent or, for numbers, not parsable. The override methods
 * write values back through putConfig, where a null value removes the key. Module and install
 * paths combine a base path with a per-module folder name chosen by ModuleType. The interactive
 * level and the offline and skip-database flags live in fields, not in the store, and
 * correctConfigFileEntries writes the in-memory values back into configFile.
 */
package de.fendedor.ivi.dortalio.updater.client;

import de.fendedor.ivi.dortalio.updater.utils.AllProxySelector;
import de.fendedor.ivi.dortalio.updater.utils.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.annotation.Nullable;

import net.dortalio.updater.ModuleType;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.configuration2.io.FileHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {
    /**
     * Key for the login token; isSecretKey also matches it, so its value is masked when logged.
     */
    public static final String KEY_LOGIN_TOKEN = "logintoken";
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Created lazily by getInstance; the public Properties constructor does not set it.
     */
    private static Configuration instance;
    /**
     * Read by the private constructor and by correctConfigFileEntries; setConfigFile only affects
     * loading if it runs before the first getInstance call.
     */
    private static String configFile = "config.properties";
    /**
     * Backing store for all settings; when it is null, the String overload of
     * getPropertyOrDefaultValue returns its default.
     */
    protected Properties config;
    private InteractiveLevel interactiveLevel;
    private boolean offline;
    private boolean skipDB;

    public static final int VERSION = 5;

    /**
     * Reads configFile as a properties file; if it is missing or unreadable, a warning is logged
     * and the store stays empty, so every getter returns its default.
     */
    private Configuration() {
        config = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        } catch (IOException e) {
            logger.warn("Could not load Configuration", e);
        }
    }

    /**
     * Uses the given Properties object itself as the store without loading any file, so later
     * putConfig calls change that same object.
     */
    public Configuration(Properties props) {
        config = props;
    }

    /**
     * Setzt den InteractiveLevel von außen.
     */
    public void setInteractiveLevel(final InteractiveLevel interactiveLevel) {
        // Held only in memory and never written to the properties.
        this.interactiveLevel = interactiveLevel;
    }

    protected void setOffline(final boolean offline) {
        this.offline = offline;
    }

    protected void setSkipDB(final boolean skipDB) {
        this.skipDB = skipDB;
    }

    /**
     * Static, so it affects both the singleton and correctConfigFileEntries on every instance.
     */
    public static void setConfigFile(final String configFile) {
        Configuration.configFile = configFile;
    }

    /**
     * Builds the instance from configFile on first use and returns that same object on every later
     * call.
     */
    public static Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public String getUrl() {
        String value = getPropertyOrDefaultValue("update-server-url", "?");
        // "?" acts as the not-set marker, so a stored value of exactly "?" also leads to the built
        // URL.
        if (value.equals("?")) {
            final StringBuilder sb = new StringBuilder();
            if (useHTTPS()) {
                sb.append("https");
            } else {
                sb.append("http");
            }
            sb.append("://");
            sb.append(getHostname());
            sb.append(":");
            if (useHTTPS()) {
                sb.append(getSecurePort());
            } else {
                sb.append(getPort());
            }
            return sb.toString();
        } else {
            return value;
        }
    }

    @Deprecated
    public String getHostname() {
        return getPropertyOrDefaultValue("update-server-hostname", "updates.example");
    }

    @Deprecated
    public String getPort() {
        return getPropertyOrDefaultValue("update-server-port", "80");
    }

    @Deprecated
    public String getSecurePort() {
        return getPropertyOrDefaultValue("update-server-secure-port", "443");
    }

    @Deprecated
    public boolean disableSSLVerification() {
        return getPropertyOrDefaultValue("update-server-disableSslVerification", false);
    }

    @Deprecated
    public boolean useHTTPS() {
        return getPropertyOrDefaultValue("update-server-use-https", true);
    }

    public String getServerAuthResource() {
        return getPropertyOrDefaultValue("update-server-auth-resource", "rest/auth");
    }

    public String getServerInfoResource() {
        return getPropertyOrDefaultValue("update-server-info-resource", "rest/info");
    }

    public String getServerUpdateResource() {
        return getPropertyOrDefaultValue("update-server-update-resource", "rest/update");
    }

    public String getServerChangeLogResource() {
        return getPropertyOrDefaultValue("update-server-changelog-resource", "rest/changelog");
    }

    public String getDortalioInstallPath() {
        return getPropertyOrDefaultValue("dortalio-installation-path", "..");
    }

    public String getDortalioDownloadPath() {
        return getPropertyOrDefaultValue("dortalio-download-path", "../tmp");
    }

    /**
     * Maps each listed ModuleType to its folder-name getter; the default branch returns null.
     */
    public String getDortalioModuleDirectory(final ModuleType type) {
        switch (type) {
            case VERSIONS:
                return getDortalioVersionsDirectory();
            case SQL:
                return getDortalioSqlDataDirectory();
            case RASTER:
                return getDortalioRasterDataDirectory();
            case UPDATER:
                return getDortalioUpdaterDirectoryName();
            case JVM:
                return getDortalioJvmDirectory();
            case PROGRAMS:
                return getDortalioProgramsDirectory();
            case PROFILES:
                return getDortalioProfilesDirectory();
            case APK:
                return getDortalioApkDirectory();
            default:
                return null;
        }
    }

    public String getDortalioVersionsDirectory() {
        if (config.containsKey("dortalio-versions-directory")) {
            // The fallback key is "dortalio-programs-directory", not the
            // "dortalio-programs-data-directory" read by getDortalioProgramsDirectory.
            return getPropertyOrDefaultValue("dortalio-versions-directory", "Versionen");
        } else {
            // Fallback auf den Schluessel "dortalio-programs-directory"
            return getPropertyOrDefaultValue("dortalio-programs-directory", "Versionen");
        }
    }

    public String getDortalioSqlDataDirectory() {
        return getPropertyOrDefaultValue("dortalio-sql-data-directory", "SQL-Daten");
    }

    public String getDortalioRasterDataDirectory() {
        return getPropertyOrDefaultValue("dortalio-raster-data-directory", "Rasterdaten");
    }

    public String getDortalioUpdaterDirectoryName() {
        return getPropertyOrDefaultValue("dortalio-updater-directory-name", "Updater");
    }

    public String getDortalioJvmDirectory() {
        return getPropertyOrDefaultValue("dortalio-jvm-data-directory", "JVM");
    }

    public String getDortalioProgramsDirectory() {
        return getPropertyOrDefaultValue("dortalio-programs-data-directory", "Programme");
    }

    public String getDortalioProfilesDirectory() {
        return getPropertyOrDefaultValue("dortalio-profiles-data-directory", "Profile");
    }

    public String getDortalioApkDirectory() {
        return getPropertyOrDefaultValue("dortalio-apk-data-directory", "APK");
    }

    public String getDortalioJDKWindowsDirectory() {
        return getPropertyOrDefaultValue("dortalio-jdk-windows-directory", "windows");
    }

    public String getDortalioJDKLinuxDirectory() {
        return getPropertyOrDefaultValue("dortalio-jdk-linux-directory", "linux");
    }

    public String getDortalioJDKMacOSDirectory() {
        return getPropertyOrDefaultValue("dortalio-jdk-macos-directory", "macos");
    }

    public String getDortalioJDKAndroidDirectory() {
        return getPropertyOrDefaultValue("dortalio-jdk-android-directory", "android");
    }

    /**
     * The default is the absolute form of the working directory, computed on each call, so it ends
     * in "." (e.g. /opt/app/.).
     */
    public String getDortalioUpdaterAbsoluteExecutionPath() {
        return getPropertyOrDefaultValue("dortalio-updater-absolute-execution-path", new File(".").getAbsolutePath());
    }

    /**
     * Username, password and login token are trimmed when read, and each yields an empty string
     * when its key is missing.
     */
    public String getUsername() {
        return getPropertyOrDefaultValue("username", "").trim();
    }

    public String getPassword() {
        return getPropertyOrDefaultValue("password", "").trim();
    }

    public String getLoginToken() {
        return getPropertyOrDefaultValue(KEY_LOGIN_TOKEN, "").trim();
    }

    public boolean useLoginCredentialStorage() {
        return getPropertyOrDefaultValue("login-use-credential-storage", false);
    }

    public boolean useProxyCredentialStorage() {
        return getPropertyOrDefaultValue("proxy-use-credential-storage", false);
    }

    /**
     * Joins the download path and the module folder. For an absolute folder only its last name
     * part is kept, so folder /data/SQL-Daten with the default download path gives
     * ../tmp/SQL-Daten, using the platform separator.
     */
    public String getDownloadPathToDortalioModuleDirectory(final ModuleType type) {
        final File path = new File(getDortalioModuleDirectory(type));
        if (path.isAbsolute()) {
            return getDortalioDownloadPath() + File.separator + path.getName();
        } else {
            return getDortalioDownloadPath() + File.separator + getDortalioModuleDirectory(type);
        }
    }

    /**
     * The updater module goes to its own execution path. Other modules use an absolute folder as
     * it is, or else join it to the install path, so the SQL default gives ../SQL-Daten.
     */
    public String getInstallPathToDortalioModuleDirectory(final ModuleType type) {
        if (type == ModuleType.UPDATER) {
            return getDortalioUpdaterAbsoluteExecutionPath();
        } else {
            final File path = new File(getDortalioModuleDirectory(type));
            if (path.isAbsolute()) {
                return path.getAbsolutePath();
            } else {
                return getDortalioInstallPath() + File.separator + getDortalioModuleDirectory(type);
            }
        }
    }

    /**
     * Same absolute-or-relative rule as for modules, applied to the profiles folder alone.
     */
    public String getInstallPathToDortalioProfilesDirectory() {
        final File path = new File(getDortalioProfilesDirectory());
        if (path.isAbsolute()) {
            return path.getAbsolutePath();
        } else {
            return getDortalioInstallPath() + File.separator + getDortalioProfilesDirectory();
        }
    }

    /**
     * Null until setInteractiveLevel is called.
     */
    public InteractiveLevel getInteractiveLevel() {
        return interactiveLevel;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isSkipDB() {
        return skipDB;
    }

    public String getDortalioTempDir() {
        return getPropertyOrDefaultValue("temp-directory", "temp");
    }

    public String getProxyHost() {
        // Returns null when the key is absent; the other proxy text getters below behave the same
        // way.
        return getPropertyOrDefaultValue("proxy-host", null);
    }

    public int getProxyPort() {
        // Falls back to 80 when the key is missing or its text is not an integer.
        return getPropertyOrDefaultValue("proxy-port", 80);
    }

    public String getProxyUser() {
        return getPropertyOrDefaultValue("proxy-user", null);
    }

    public String getProxyPassword() {
        return getPropertyOrDefaultValue("proxy-password", null);
    }

    public String getProxyDomain() {
        return getPropertyOrDefaultValue("proxy-domain", null);
    }

    public String getProxyWorkstation() {
        return getPropertyOrDefaultValue("proxy-workstation", null);
    }

    public String getDbUsername() {
        return getPropertyOrDefaultValue("db-username", "root");
    }

    public String getDbPassword() {
        return getPropertyOrDefaultValue("db-password", "");
    }

    public String getDbPort() {
        return getPropertyOrDefaultValue("db-port", "3306");
    }

    public String getDbHost() {
        return getPropertyOrDefaultValue("db-host", "localhost");
    }

    public String getDbMySqlExePath() {
        return getPropertyOrDefaultValue("db-mysql-exe-path", "mysql.exe");
    }

    public String getDortalioBackupDirectory() {
        return getPropertyOrDefaultValue("dortalio-backup-directory", "Backup");
    }

    /**
     * Matching ignores case, so "Manual" selects MANUAL; an unknown value is logged and treated as
     * AUTO, the same as the default.
     */
    public AllProxySelector.ProxyMode getProxyMode() {
        String s = getPropertyOrDefaultValue("proxy-mode", "auto");
        s = s.toLowerCase();
        if (s.equals("auto")) {
            return AllProxySelector.ProxyMode.AUTO;
        } else if (s.equals("manual")) {
            return AllProxySelector.ProxyMode.MANUAL;
        } else if (s.equals("direct")) {
            return AllProxySelector.ProxyMode.DIRECT;
        } else if (s.equals("system")) {
            return AllProxySelector.ProxyMode.SYSTEM;
        } else {
            logger.error("Unrecognized proxy mode {}", s);
            return AllProxySelector.ProxyMode.AUTO;
        }
    }

    public boolean isDbWriteConfigToDortalio() {
        // This one has a typo in it, look very closely for this: wrtie
        boolean a = getPropertyOrDefaultValue("db-wrtie-config-to-dortalio", true);
        // While this one doesn't and is the correct one
        boolean b = getPropertyOrDefaultValue("db-write-config-to-dortalio", true);
        // Both keys default to true; setting either one to anything other than "true" (any case)
        // makes the result false.
        return a && b;
    }

    public String getProgramConfigFileName() {
        return getPropertyOrDefaultValue("file-name-program-config", ".program-config.toml");
    }

    public String getIgnoreFileName() {
        return getPropertyOrDefaultValue("file-name-ignore", ".updater-ignore.toml");
    }

    public String getShortCutPath() {
        return getPropertyOrDefaultValue("shortcut-path", "/");
    }


    /**
     * Returns the default when the store is null or lacks the key; Properties.getProperty also
     * searches the store's default Properties.
     */
    protected String getPropertyOrDefaultValue(final String key, final String defaultValue) {
        if (config == null) {
            return defaultValue;
        }
        final String result = config.getProperty(key);
        return (result == null) ? defaultValue : result;
    }

    /**
     * Text such as "abc" falls back to the default instead of throwing.
     */
    protected int getPropertyOrDefaultValue(final String key, final int defaultValue) {
        final String v = config.getProperty(key);
        if (null != v) {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Same fallback rule as the int overload, parsed as a long.
     */
    protected long getPropertyOrDefaultValue(final String key, final long defaultValue) {
        final String v = config.getProperty(key);
        if (null != v) {
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" read as false,
     * not as the default.
     */
    protected boolean getPropertyOrDefaultValue(final String key, final boolean defaultValue) {
        final String v = config.getProperty(key);
        if (null != v) {
            try {
                return Boolean.parseBoolean(v);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    public void overrideUrl(final String url) {
        // Trims before storing; because trim is called on it, the url must not be null.
        putConfig("update-server-url", url.trim());
    }


    public void overrideUsername(final String username) {
        putConfig("username", username.trim());
    }

    public void overridePassword(final String password) {
        // Stored untrimmed, unlike the username, and null removes the key.
        putConfig("password", password);
    }

    public void overrideDBSettings(final String host, final int port, final String username, final String password) {
        putConfig("db-host", host);
        // The port is stored as decimal text, which is how getDbPort returns it.
        putConfig("db-port", String.valueOf(port));
        putConfig("db-username", username);
        putConfig("db-password", password);
    }

    public void overrideMySQLExePath(final String path) {
        putConfig("db-mysql-exe-path", path);
    }

    public void overrideLoginCredentialStorage(final boolean store) {
        // Autoboxed to Boolean, so the Boolean putConfig overload stores "true" or "false".
        putConfig("login-use-credential-storage", store);
    }

    public void overrideLoginToken(final String token) {
        // A non-empty token also removes the password key, because overridePassword(null) goes
        // through the String putConfig, where null deletes the entry.
        putConfig(KEY_LOGIN_TOKEN, token.trim());
        if (!token.isEmpty()) {
            overridePassword(null);
        }
    }

    public void overrideProxyCredentialStorage(final boolean store) {
        putConfig("proxy-use-credential-storage", store);
    }

    public void overrideDownloadPath(final String path) {
        putConfig("dortalio-download-path", path);
    }

    public void overrideProxy(final @Nullable String host, final @Nullable String port, final @Nullable String mode) {
        // Each value passes through StringTools.normalisiereString first, and if that returns null
        // the key is removed.
        putConfig("proxy-host", StringTools.normalisiereString(host));
        putConfig("proxy-port", StringTools.normalisiereString(port));
        putConfig("proxy-mode", StringTools.normalisiereString(mode));
    }

    public void overrideProxyLogin(final @Nullable String username, final @Nullable String password) {
        putConfig("proxy-user", StringTools.normalisiereString(username));
        putConfig("proxy-password", StringTools.normalisiereString(password));
    }

    // Passwoerter und Tokens werden nicht im Klartext geloggt
    private static boolean isSecretKey(final String key) {
        // Matches any key containing "password" in any case, such as proxy-password or
        // db-password, plus the exact login token key.
        return key.toLowerCase().contains("password") || key.equals(KEY_LOGIN_TOKEN);
    }

    protected void putConfig(final @Nullable String key, final @Nullable String value) {
        if (key == null) return;
        // Secret values are masked only when they are non-null, so a removal logs null for any
        // key.
        logger.info("Overriding {} with {}", key, (value != null && isSecretKey(key)) ? "********" : value);
        if (value == null) {
            // After removal, the getters fall back to their defaults, or to the store's default
            // Properties if it has any.
            config.remove(key);
        } else config.put(key, value);
    }

    protected void putConfig(final @Nullable String key, final @Nullable Integer value) {
        if (key == null) return;
        // Integer, Long and Boolean values are logged as they are, since only the String overload
        // checks isSecretKey.
        logger.info("Overriding {} with {}", key, value);
        if (value == null) {
            config.remove(key);
        } else config.put(key, value.toString());
    }

    protected void putConfig(final @Nullable String key, final @Nullable Long value) {
        if (key == null) return;
        logger.info("Overriding {} with {}", key, value);
        if (value == null) {
            config.remove(key);
        } else config.put(key, value.toString());
    }

    protected void putConfig(final @Nullable String key, final @Nullable Boolean value) {
        if (key == null) return;
        logger.info("Overriding {} with {}", key, value);
        if (value == null) {
            config.remove(key);
        } else config.put(key, value.toString());
    }

    /**
     * Loads the existing file with Apache Commons Configuration, sets every in-memory key on it
     * and saves it back. Keys found only in the file stay, while shared keys take the in-memory
     * value; a ConfigurationException is rethrown unchecked.
     */
    public void correctConfigFileEntries() {
        final PropertiesConfiguration conf = new PropertiesConfiguration();
        final FileHandler handler = new FileHandler(conf);
        try {
            handler.setFile(new File(configFile));
            handler.load();
            // keySet holds only keys stored directly in the Properties, not values inherited
            // through its defaults.
            for (final Object key : config.keySet()) {
                conf.setProperty((String) key, config.getProperty((String) key));
            }
            handler.save();
        } catch (ConfigurationException e) {
            throw new RuntimeException("Could not modify config file: " + configFile, e);
        }
    }
}
