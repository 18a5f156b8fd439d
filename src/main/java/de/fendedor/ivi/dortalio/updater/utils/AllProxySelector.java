/*
 * Installs a process-wide ProxySelector that picks the proxies to try for each URI. The static
 * singleton's constructor turns on the JVM's system proxy lookup. It then records loopback names
 * and this machine's interface addresses, keeps the previous default selector as the delegate, and
 * installs the inner selector as the new default. The inner select sends local hosts, ignored
 * hosts and non-http(s) schemes direct, and otherwise follows the current mode. connectFailed
 * timestamps the failed proxy address so that AUTO mode skips it for 30 seconds.
 */
package de.fendedor.ivi.dortalio.updater.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AllProxySelector {

    /**
     * AUTO tries usable delegate proxies, then the manual proxy, then direct. MANUAL uses the
     * manual proxy, or direct if none is set. SYSTEM returns the delegate's list unchanged, and
     * DIRECT never uses a proxy.
     */
    public static enum ProxyMode {
        AUTO,
        MANUAL,
        SYSTEM,
        DIRECT
    }

    private static final Logger logger = LoggerFactory.getLogger(AllProxySelector.class);
    /**
     * Built eagerly, so class initialisation itself replaces the JVM default ProxySelector.
     */
    private static final AllProxySelector instance = new AllProxySelector();


    public static AllProxySelector getInstance() {
        return instance;
    }

    /**
     * Compared by exact string against the lower-cased URI host, after any IPv6 brackets are
     * stripped.
     */
    private final Set<String> localhosts = new HashSet<>();

    private final ProxySelector delegate;

    /**
     * Only these schemes can reach a proxy; an empty set would let every scheme through.
     */
    private final Set<String> schemas = new HashSet<>();

    private final Set<String> ignoreHosts = new HashSet<>();

    /**
     * Maps a failed proxy address to the millis of its latest failure. It is synchronized because
     * connectFailed writes it and select reads it.
     */
    private final Map<SocketAddress, Long> proxyBlacklist = Collections.synchronizedMap(new HashMap<>());

    private Proxy manualProxy;

    private ProxyMode mode = ProxyMode.AUTO;

    AllProxySelector() {
        System.setProperty("java.net.useSystemProxies", "true");

        schemas.add("http");
        schemas.add("https");

        localhosts.add("localhost");
        localhosts.add("127.0.0.1");
        localhosts.add("::1");
        // Lookup is a plain string match, so the zero-padded form of the IPv6 loopback needs its
        // own entry.
        localhosts.add("0000:0000:0000:0000:0000:0000:0000:0001");

        try {
            // Adds this machine's own non-loopback addresses so requests to them go direct; on
            // SocketException only the fixed names above remain.
            for (InetAddress adr : getCurrentInetAddresses()) {
                localhosts.add(adr.getHostAddress());
            }
        } catch (SocketException e) {
            logger.debug("Konnte lokale IPs nicht ermitteln", e);
        }

        // The delegate must be captured before setDefault, otherwise it would be the inner
        // selector and select would call itself.
        this.delegate = ProxySelector.getDefault();

        ProxySelector.setDefault(new InternalProxySelector());

    }

    public void clearManualProxy() {
        manualProxy = null;
    }

    public Set<String> getIgnoreHosts() {
        // Returns the live set, so a caller's changes take effect on the next select. Entries must
        // be lower case to match.
        return ignoreHosts;
    }

    public void setIgnoreHosts(String... ignoreHosts) {
        // A null array clears the list.
        if (ignoreHosts == null) {
            this.ignoreHosts.clear();
        } else {
            setIgnoreHosts(Arrays.asList(ignoreHosts));
        }
    }

    public void setIgnoreHosts(Collection<String> ignoreHosts) {
        this.ignoreHosts.clear();
        this.ignoreHosts.addAll (ignoreHosts);
    }

    /**
     * A null host leaves any earlier manual proxy in place; only clearManualProxy removes it. The
     * proxy is always of HTTP type.
     */
    public void setManualProxy(String host, int port) {
        if (host != null) {
            manualProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        }
        logger.info("Set manual proxy - host: {} - port: {}", host, port);
    }

    public ProxyMode getMode() {
        return mode;
    }

    public void setMode(ProxyMode mode) {
        this.mode = mode;
    }

    public static final long PROXY_BLACK_LIST_TIMEOUT = 30000;
    /**
     * A proxy stays blocked while failure time + 30000 >= now. For example, a failure at t=1000
     * blocks it until t=31000. Old entries are not removed, only ignored.
     */
    protected boolean isProxyBlocked(Proxy p) {
        Long timestamp = proxyBlacklist.get(p.address());
        if (timestamp == null) {
            return false;
        }
        if (timestamp+PROXY_BLACK_LIST_TIMEOUT < System.currentTimeMillis()) {
            // not more blocked
            return false;
        }
        logger.debug("Proxy is still blocked: {}", p.address());
        return true;
    }

    protected void notifyProxyBlocked(SocketAddress sa) {
        // A repeated failure overwrites the timestamp and restarts the 30 s window.
        proxyBlacklist.put(sa, System.currentTimeMillis());
        logger.debug("Proxy is newly blocked: {}", sa);
    }

    private class InternalProxySelector extends ProxySelector {

        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            String protocol = uri.getScheme();
            if ((host == null) || (protocol == null)) {
                // Invalid URI can not be used for AllProxySelector. Use delegate.
                return delegate.select(uri);
            }
            host = host.toLowerCase();
            protocol = protocol.toLowerCase();
            // Direct for 127.x.y.z, for a listed local name (a literal such as "[::1]" is compared
            // as "::1"), or for an ignore-list entry, which is matched without stripping.
            if (isIpv4Localhost(host) ||
                localhosts.contains(host.replaceAll("^\\[(.*)\\]$", "$1")) ||
                ignoreHosts.contains(host)) {
                // Diese Hosts nicht auf einen Proxy umleiten.
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            if (!schemas.isEmpty() && !schemas.contains(protocol)) {
                // Ungültige Schemata nicht auf einen Proxy umleiten.
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            List<Proxy> proxyList;
            switch (mode) {
                case DIRECT:
                    proxyList = Collections.singletonList(Proxy.NO_PROXY);
                    break;
                case MANUAL: {
                    if (manualProxy == null) {
                        proxyList = Collections.singletonList(Proxy.NO_PROXY);
                    } else {
                        proxyList = Collections.singletonList(manualProxy);
                    }
                } break;
                case SYSTEM:
                    // The delegate's list is passed through as is, including DIRECT entries and
                    // proxies that are still blocked.
                    proxyList = delegate.select(uri);
                    break;
                case AUTO:
                default: {
                    // Example: the delegate gives [HTTP a:8080, DIRECT], a:8080 failed 10 s ago,
                    // and the manual proxy is m:3128. The result is [m:3128, NO_PROXY], because
                    // NO_PROXY is always appended last.
                    proxyList = new ArrayList<>(4);

                    // Add default proxies
                    for (Proxy p : delegate.select(uri)) {
                        if (p.address() != null && p.type() != Proxy.Type.DIRECT && !isProxyBlocked(p)) {
                            proxyList.add(p);
                        }
                    }

                    // Add manual proxy
                    if (manualProxy != null && !isProxyBlocked(manualProxy)) {
                        proxyList.add(manualProxy);
                    }

                    // Notfalls direkte Verbindung :-/
                    proxyList.add(Proxy.NO_PROXY);
                } break;
            }


            // The guard skips the loop when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("Used proxies for: {}", uri);
                for (Proxy proxy : proxyList) {
                    logger.debug(" > Proxy - address: {} - type: {}", proxy.address(), proxy.type());
                }
            }

            return proxyList;
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            // Rejecting nulls follows the ProxySelector contract for connectFailed.
            if (uri == null || sa == null || ioe == null) {
                throw new IllegalArgumentException("Arguments can't be null.");
            }

            // Blocks the address here first, then still reports the failure to the delegate.
            notifyProxyBlocked(sa);

            delegate.connectFailed(uri, sa, ioe);
        }

    };


    /**
     * Keeps addresses only from interfaces that are up, not loopback and not virtual, and drops
     * any loopback address among them.
     */
    public static List<InetAddress> getCurrentInetAddresses() throws SocketException {

        List<InetAddress> result = new ArrayList<>();

        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while( interfaces.hasMoreElements() ) {

            NetworkInterface current = interfaces.nextElement();

            if( !current.isUp() || current.isLoopback() || current.isVirtual() ) {
                continue;
            }

            Enumeration<InetAddress> addresses = current.getInetAddresses();
            while( addresses.hasMoreElements() ) {

                InetAddress current_addr = addresses.nextElement();

                if( current_addr.isLoopbackAddress() ) {
                    continue;
                }

                result.add( current_addr );
            }
        }

        return result;
    }

    public static boolean isIpv4Localhost(String hostIp) {
        if (hostIp == null) {
            return false;
        }
        int dots = 0;
        boolean ok = false;
        for (int i=0; i<hostIp.length(); i++) {
            char c = hostIp.charAt(i);
            if (c=='.') {
                if (dots==0) {
                    ok = hostIp.subSequence(0, i).equals("127");
                    if (!ok) {
                        break;
                    }
                }
                dots++;
            } else if (!Character.isDigit(c)) {
                // Kein Punkt und keine Zahl ist ungültig
                ok = false;
                break;
            }
        }
        return ok && (dots == 3);
    }
}
