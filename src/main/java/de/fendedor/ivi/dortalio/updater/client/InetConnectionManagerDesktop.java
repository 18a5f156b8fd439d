/*
 * Provides the one desktop connection manager. Building it sets JDK proxy-auth properties,
 * installs the shared authenticator and applies the proxy settings from Configuration. Each server
 * request then opens an HttpURLConnection to the configured base URL with fixed timeouts.
 * resetProxy can be run again to push a changed proxy host, mode and credentials into
 * AllProxySelector and AuthenticatorManager.
 */
package de.fendedor.ivi.dortalio.updater.client;

import de.fendedor.ivi.dortalio.updater.client.io.CredentialManager;
import de.fendedor.ivi.dortalio.updater.client.io.DesktopCredentialManager;
import de.fendedor.ivi.dortalio.updater.utils.AllProxySelector;
import de.fendedor.ivi.dortalio.updater.utils.AuthenticatorManager;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InetConnectionManagerDesktop implements InetConnectionManager {

    protected final static Logger logger = LoggerFactory.getLogger(InetConnectionManagerDesktop.class);

    /**
     * Timeouts in milliseconds: 10 s to connect and 120 s between reads.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 120000;

    /**
     * Created eagerly when the class initializes, so the constructor's global side effects happen
     * once and getInstance never returns null.
     */
    private static InetConnectionManagerDesktop instance = new InetConnectionManagerDesktop();

    protected final Configuration config;
    private CredentialManager credentialManager;

    private InetConnectionManagerDesktop() {
        // An empty list disables no auth scheme, which lets the JDK use Basic authentication for
        // proxy tunneling and proxying, where it is disabled by default.
        System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
        System.setProperty("jdk.http.auth.proxying.disabledSchemes", "");
        // Configuration must already know its config file at this point, because its values are
        // read here and in resetProxy.
        config = Configuration.getInstance();
        credentialManager = new DesktopCredentialManager();

        // The authenticator is installed before resetProxy hands it the proxy credentials.
        AuthenticatorManager.getInstance().setAsDefault();
        resetProxy();
    }

    public static InetConnectionManagerDesktop getInstance() {
        return instance;
    }

    @Override
    public HttpURLConnection openHttpConnetionToServer(String resource) throws IOException {
        String urlString = config.getUrl();
        if (!urlString.endsWith("/")) {
            urlString += "/";
        }
        urlString += resource + "?version=5";

        java.net.URL url = new java.net.URL(urlString);
        // openConnection does not connect, so the caller still sets the method and headers and
        // triggers the request.
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) url.openConnection();
        con.setConnectTimeout(CONNECT_TIMEOUT);
        con.setReadTimeout(READ_TIMEOUT);
        return con;
    }

    public void resetProxy() {
        // Clearing first means an emptied host setting drops an earlier manual proxy instead of
        // keeping it.
        AllProxySelector.getInstance().clearManualProxy();

        AllProxySelector.ProxyMode proxyMode = config.getProxyMode();
        logger.info("Proxy mode: {}", proxyMode);
        if (config.getProxyHost() != null && !config.getProxyHost().isEmpty()) {
            AllProxySelector.getInstance().setManualProxy(config.getProxyHost(), config.getProxyPort());
        }

        String username, password;
        // Credentials come either from the credential store under a fixed key or in plain form
        // from Configuration. Either value may be null and is passed on unchanged.
        if (config.useProxyCredentialStorage()) {
            username = credentialManager.getUsername("de.fendedor.iv.dortalio.common.proxy");
            password = credentialManager.getPassword("de.fendedor.iv.dortalio.common.proxy");
        } else {
            username = config.getProxyUser();
            password = config.getProxyPassword();
        }

        AuthenticatorManager.getInstance().setDefaultProxyUsername(username);
        AuthenticatorManager.getInstance().setDefaultProxyPasswort(password);
        // The mode is applied last, after the manual proxy and the credentials are in place.
        AllProxySelector.getInstance().setMode(proxyMode);
    }
}
