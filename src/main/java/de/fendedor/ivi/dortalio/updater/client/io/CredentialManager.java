/*
 * Stores, reads and clears a username and password pair for each string key; the two constants are
 * the keys used for the proxy and updater login entries.
 */
package de.fendedor.ivi.dortalio.updater.client.io;

public interface CredentialManager {
    public static final String CREDENTIALS_KEY_PROXY = "de.fendedor.iv.dortalio.common.proxy";
    public static final String CREDENTIALS_KEY_LOGIN = "de.fendedor.iv.dortalio.updater.login";

    public void saveCredentials(String key, String username, String password);

    public String getUsername(String key);

    public String getPassword(String key);

    public void clearCredentials(String key);
}
