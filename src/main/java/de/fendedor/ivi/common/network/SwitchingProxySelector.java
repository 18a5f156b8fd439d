/*
 * Lets proxy use be switched per target, so that each scheme-host-port target can go through the
 * system proxy, one manual HTTP proxy, or a direct connection. init must run once: it enables
 * system proxies, keeps the platform default selector as delegate, installs InternalProxySelector
 * as the JVM-wide default and, if credentials are given, a proxy-only Authenticator. When a
 * connection fails, connectFailed advances the stored mode for that target, so the next select
 * tries the next route. The modes map is shared by all threads through the singleton.
 */
package de.fendedor.ivi.common.network;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwitchingProxySelector {

    private static final Logger logger = LoggerFactory.getLogger(SwitchingProxySelector.class);
    /**
     * Created eagerly; the package-private constructor only fills the scheme set, and nothing
     * takes effect until init is called.
     */
    private static SwitchingProxySelector instance = new SwitchingProxySelector();

    private int modeDefault;

    public static SwitchingProxySelector getInstance() {
        return instance;
    }

    public boolean isInited() {
        // delegate is set only by init, so this reports whether init has run.
        if (delegate != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean init() {
        return init(null, 0);
    }

    public boolean init(String host, int port) {
        return init(host, port, null, null);
    }

    public boolean init(String host, int port, String username, String passwort) {

        // A second call returns false and changes nothing; the manual proxy is created only when
        // host is non-null, and credentials are installed only when both are non-null.
        if (delegate != null) {
            return false;
        }

        // Set before ProxySelector.getDefault, so the platform selector kept as delegate can use
        // the operating system's proxy settings.
        System.setProperty("java.net.useSystemProxies", "true");

        delegate = ProxySelector.getDefault();

        ProxySelector.setDefault(new InternalProxySelector());

        if (username != null && passwort != null) {
            Authenticator.setDefault(new ProxyAuth(username, passwort));
        }

        if (host != null) {
            this.manualProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        }

        modeDefault = 0; // 0 system-proxy, 1 manual-proxy, 2 no-proxy

        return true;
    }

    private ProxySelector delegate = null;
    /**
     * Only these schemes are ever proxied, and any other scheme gets NO_PROXY; an empty set would
     * let every scheme through to the mode checks.
     */
    private Set<String> schemas = new HashSet<>();
    private Proxy manualProxy;

    /**
     * Per-target mode, keyed by getUriId; a target without an entry uses modeDefault.
     */
    private Map<String, Integer> modes = Collections.synchronizedMap(new HashMap<>()); // 0 system-proxy, 1 manual-proxy, 2 no-proxy

    SwitchingProxySelector() {
        schemas.add("http");
        schemas.add("https");
    }

    private static String getUriId(URI uri) {
        return new StringBuilder(String.valueOf(uri.getScheme())).append(":").append(uri.getHost()).append(uri.getPort()).toString();
    }

    private class InternalProxySelector extends ProxySelector {

        @Override
        public List<Proxy> select(URI uri) {

            if (uri == null) {
                throw new IllegalArgumentException("URI can't be null.");
            }

            String uriId = getUriId(uri);

            Integer mode = modes.get(uriId);
            if (mode == null) {
                mode = modeDefault;
            }

            String protocol = uri.getScheme().toLowerCase();

            // Checked first: mode 2, or a scheme outside the set, yields a direct connection
            // whatever else is configured.
            if (mode == 2 || (!schemas.isEmpty() && !schemas.contains(protocol))) {
                ArrayList<Proxy> l = new ArrayList<>(1);
                l.add(Proxy.NO_PROXY);

                logger.debug("Connetion through no proxy: {}- URI-Id: {}", protocol, uriId);

                return l;
            }

            // Mode 1 without a manual proxy falls through to the final direct connection.
            if (mode == 1 && manualProxy != null && ("http".equals(protocol) || "https".equals(protocol))) {
                ArrayList<Proxy> l = new ArrayList<>(1);
                l.add(manualProxy);

                logger.debug("Connetion through manual proxy: {} - URI-Id: {}", protocol, uriId);

                return l;
            }

            if (mode == 0 && delegate != null) {
                logger.debug("Connetion through system proxy: {} - URI-Id: {}", protocol, uriId);
                return delegate.select(uri);
            }

            ArrayList<Proxy> l = new ArrayList<>(1);
            l.add(Proxy.NO_PROXY);

            logger.debug("Connetion through no proxy: {}- URI-Id: {}", protocol, uriId);

            return l;
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            if (uri == null || sa == null || ioe == null) {
                throw new IllegalArgumentException("Arguments can't be null.");
            }
            // Called by the URL connection code when a proxy returned by select could not be
            // reached; the shared mode for that target then advances.
            notifyUriConnectFailed(uri);
        }

    }

    public void notifyUriConnectFailed(URI uri) {

        if (uri == null) {
            return;
        }

        final String uriId = getUriId(uri);

        Integer mode = modes.get(uriId);

        if (mode == null) {
            mode = modeDefault;
        }

        // Cycles 0 → 1 → 2 → 0; without a manual proxy, 0 goes straight to 2 and 2 goes back to 0.
        // The first failure for a target with no entry starts from modeDefault.
        mode = (mode + 1) % 3;

        // without a manual proxy, skip straight to no-proxy
        if (mode == 1 && manualProxy == null) {
            mode = 2;
        }

        modes.put(uriId, mode);

        logger.info("Changing proxy mode: {} for {}", mode, uriId);
    }

    /**
     * Installed JVM-wide by init; it returns the stored credentials each time a proxy asks for
     * them.
     */
    private static class ProxyAuth extends Authenticator {

        private String username;
        private String passwort;

        public ProxyAuth(String username, String passwort) {
            this.username = username;
            this.passwort = passwort;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // only the proxy gets these credentials, not the servers reached through it
            if (getRequestorType() != RequestorType.PROXY) {
                return null;
            }
            return new PasswordAuthentication(username, passwort.toCharArray());
        }
    }
}
