package de.fendedor.ivi.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse ersetzt den Standard-ProxySelector von Java und setzt dabei die property
 * java.net.useSystemProxies. Zudem bietet diese Klasse eine Blacklist von
 * Proxies. Wird ein vom Java-System vorgeschlagener Proxy nicht verwendbar, so wird dieser
 * für 30s ignoriert.
 *
 * @see Verbose-Mode in Tomcat: java.net.debug=all
 */
public class AllProxySelector {
    /**
     * Thirty seconds in milliseconds, counted from the last connectFailed report for that proxy
     * address.
     */
    @SuppressWarnings("javadoc")
    public final static long PROXY_BLACK_LIST_TIMEOUT = 30*1000;

    @SuppressWarnings("javadoc")
    public static enum ProxyMode {
        /**
         * Es werden alle Proxys des Systems, manuell auf die Instanz gesetzte und kein-Proxy verwendet.
         */
        AUTO,
        /**
         * F√ºr jede Anfrage wird ein manuell gesetzter Proxy verwendet.
         */
        MANUAL,
        /**
         * Es wird ausschlie√ülich die Proxys des Systems verwendet.
         */
        SYSTEM,
        /**
         * Es wird ausschlie√ülich keine Proxys verwendet.
         */
        DIRECT
    }

    private final static Logger logger = LoggerFactory.getLogger(AllProxySelector.class);

    /**
     * Eager singleton. Loading this class already replaces the JVM-wide ProxySelector. Each
     * further instance would wrap the previous wrapper.
     */
    private final static AllProxySelector instance = new AllProxySelector();

    /**
     * @return Liefert die alleinige Instanz dieser Singleton-KLasse.
     */
    public static AllProxySelector getInstance() {
        return instance;
    }

    private final Set<String> localhosts = new HashSet<>();
    private final ProxySelector delegate;
    private final Set<String> schemas = new HashSet<>();
    private final Set<String> ignoreHosts = new HashSet<>();
    private final Map<SocketAddress, Long> proxyBlacklist = Collections.synchronizedMap(new HashMap<>());
    private Proxy manualProxy;
    private ProxyMode mode = ProxyMode.AUTO;

    AllProxySelector() {
        // Set before the default selector is captured below, so the delegate can take proxies from
        // the operating system settings.
        System.setProperty("java.net.useSystemProxies", "true");

        this.schemas.add("http");
        this.schemas.add("https");

        this.localhosts.add("localhost");
        this.localhosts.add("127.0.0.1");
        this.localhosts.add("::1");
        // Hosts are compared as plain strings, so each spelling of the IPv6 loopback must be
        // listed separately.
        this.localhosts.add("0000:0000:0000:0000:0000:0000:0000:0001");

        // If enumeration fails, only the fixed loopback names bypass the proxy.
        try {
            for (final InetAddress adr : NetworkTools.getCurrentInetAddresses())
                this.localhosts.add(adr.getHostAddress());
        } catch (final SocketException e) {
            logger.debug("Konnte lokale IPs nicht ermitteln", e);
        }

        this.delegate = ProxySelector.getDefault();
        // The previous default must be captured before this replaces it. Otherwise the delegate
        // would be the InternalProxySelector itself, and select would recurse.
        ProxySelector.setDefault(new InternalProxySelector());
    }

    /**
     * L√∂scht den manuellen Proxy. Dieser wird anschlie√üend nicht weiter verwendet.
     */
    public void clearManualProxy() {
        this.manualProxy = null;
    }

    /**
     * @return Liefert Set mit allen Hosts, die ignoriert werden sollen und nicht gegen ein
     *         Prozy gemapped.
     */
    public Set<String> getIgnoreHosts() {
        // Returns the live set that select reads, so changes to it take effect immediately.
        return this.ignoreHosts;
    }

    /**
     * Setzt mit diesem Aufruf alle Hosts, die nicht durch den Eintrag 'auszunehmen vom Proxy'
     * definiert sind.
     *
     * @param ignoreHosts Liste der Hosts. Diese werden sowohl um lower-case-Modus getestet. Wieder
     *        Schematas wird nicht unterschieden.
     */
    public void setIgnoreHosts(final String... ignoreHosts) {
        if (ignoreHosts == null)
            this.ignoreHosts.clear();
        else
            this.setIgnoreHosts(Arrays.asList(ignoreHosts));
    }

    /**
     * Über die Methode werden alle auszulassenden Hosts gesetzt/zurückgesetzt.
     * @see AllProxySelector#setIgnoreHosts(String...)
     * @param ignoreHosts Hosts, die nicht mit dem internen Proxy übergeben werden sollen.
     */
    public void setIgnoreHosts(final Collection<String> ignoreHosts) {
        // Replaces the set rather than merging into it.
        this.ignoreHosts.clear();
        this.ignoreHosts.addAll(ignoreHosts);
    }

    /**
     * Setzt den zu verwendenden Proxy. Wird der Host als {@code null} übergeben, so
     * bleibt der bisherige Proxy unverändert.
     *
     * @param host Der Host dessen Adresse verwendet werden soll oder {@code null}
     * @param port Der Port des Proxys
     */
    public void setManualProxy(final String host, final int port) {
        // A null host keeps the previous proxy; use clearManualProxy to remove it. The address is
        // resolved when created here.
        if (host != null)
            this.manualProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    /**
     * @return Liefert den internen Modus mit dem die Proxy-Abstimmung funktioniert.
     * @see AllProxySelector#setMode(ProxyMode)
     */
    public ProxyMode getMode() {
        return this.mode;
    }

    /**
     * Setzt den Modus mit dem die Proxy-Abstimmungen verlaufen sollen. Dieser l√§sst sich jederzeit
     * wechseln. Es werden jedoch existierende offene Verbindungen dadurch nicht neu etabliert.
     *
     * @param mode Der zu verwendende Modus.
     */
    public void setMode(final ProxyMode mode) {
        this.mode = mode;
    }

    /**
     * Pr√ºft, ob der System-Proxy, blockiert ist, oder nicht verwendet werden darf. Dabei wird ein
     * Hard-Timout verwendet.
     *
     * @param p Der Proxy, dessen Verwendung gepr√ºft werden soll
     * @return Liefert {@code true}, wenn der System-Prozy nicht verwendet werden soll.
     */
    protected boolean isProxyBlocked(final Proxy p) {
        final Long timestamp = this.proxyBlacklist.get(p.address());
        if (timestamp == null)
            return false;

        // Proxy ist zwar in der Blacklist aber die Zeit ist abgelaufen
        if (timestamp + PROXY_BLACK_LIST_TIMEOUT < System.currentTimeMillis())
            return false;

        logger.debug("Proxy is still blocked: {}", p.address());
        return true;
    }

    /**
     * Meldet, dass ein Proxy Verbindungsprobleme hat, und nicht verwendet werden soll.
     *
     * @param sa Der Proxy, dessen Verwendung gesperrt werden soll.
     */
    protected void notifyProxyBlocked(final SocketAddress sa) {
        // Reporting an address again restarts its 30 s window.
        this.proxyBlacklist.put(sa, System.currentTimeMillis());
        logger.debug("Proxy is newly blocked: {}", sa);
    }

    private class InternalProxySelector extends ProxySelector {

        @Override
        public List<Proxy> select(final URI uri) {
            // A URI without host or scheme, such as an opaque URI, goes to the delegate regardless
            // of mode.
            String h = uri.getHost();
            String s = uri.getScheme();
            if (h == null || s == null)
                return AllProxySelector.this.delegate.select(uri);

            h = h.toLowerCase();
            s = s.toLowerCase();

            // Local and ignored hosts go direct in every mode, including MANUAL and SYSTEM. The
            // host was lower-cased above, so entries containing upper case never match.
            final String bare = h.startsWith("[") && h.endsWith("]") ? h.substring(1, h.length() - 1) : h;
            if (NetworkTools.isIpv4Localhost(h) || AllProxySelector.this.localhosts.contains(bare)
                    || AllProxySelector.this.ignoreHosts.contains(h))
                return Collections.singletonList(Proxy.NO_PROXY);

            // Wenn das Schema nicht verwendet werden soll
            if (!AllProxySelector.this.schemas.isEmpty() && !AllProxySelector.this.schemas.contains(s))
                return Collections.singletonList(Proxy.NO_PROXY);

            switch (AllProxySelector.this.mode) {
            case MANUAL:
                // MANUAL without a manual proxy connects directly and does not fall back to the
                // system proxies.
                if (AllProxySelector.this.manualProxy == null)
                    return Collections.singletonList(Proxy.NO_PROXY);
                else
                    return Collections.singletonList(AllProxySelector.this.manualProxy);
            case SYSTEM:
                return AllProxySelector.this.delegate.select(uri);
            case DIRECT:
                return Collections.singletonList(Proxy.NO_PROXY);
            default:
                // AUTO list order: usable system proxies, then the manual proxy, then NO_PROXY
                // last. Connections try entries in order, so a direct connection is the last
                // resort. DIRECT entries from the delegate are dropped so NO_PROXY appears only
                // once.
                final List<Proxy> l = new ArrayList<>(4);
                for (final Proxy p : AllProxySelector.this.delegate.select(uri))
                    if (p.address() == null || p.type() == Proxy.Type.DIRECT)
                        continue;
                    else if (!AllProxySelector.this.isProxyBlocked(p))
                        l.add(p);
                if (AllProxySelector.this.manualProxy != null && !AllProxySelector.this.isProxyBlocked(AllProxySelector.this.manualProxy))
                    l.add(AllProxySelector.this.manualProxy);
                l.add(Proxy.NO_PROXY);
                return l;
            }
        }

        @Override
        public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
            // ProxySelector requires an IllegalArgumentException for null arguments.
            if (uri == null || sa == null || ioe == null)
                throw new IllegalArgumentException("Arguments can't be null.");

            // Any failed address is blacklisted, including the manual proxy. This only affects
            // AUTO, because MANUAL and SYSTEM never check the blacklist.
            AllProxySelector.this.notifyProxyBlocked(sa);

            AllProxySelector.this.delegate.connectFailed(uri, sa, ioe);
        }
    }
}
