/*
 * Java Authenticator singleton that answers the JVM's credential requests once setAsDefault
 * installs it. getPasswordAuthentication delegates to getUserPassword, which keys a cache on every
 * field of the request. It serves configured default proxy credentials, records a placeholder on
 * the first unanswered request, and prompts on later ones. Prompts use the object from
 * setUserLoginPromt and appear only when no hook registered for the requesting host declines.
 * Setting either default proxy credential empties the cache.
 */
package de.fendedor.ivi.dortalio.updater.utils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticatorManager extends Authenticator {
    private static final Logger logger = LoggerFactory.getLogger(AuthenticatorManager.class);

    private static final AuthenticatorManager instance = new AuthenticatorManager();

    public static AuthenticatorManager getInstance() {
        return instance;
    }

    /**
     * A sentinel compared by identity: it marks a key already seen without credentials and is
     * turned into null before being returned.
     */
    private final AuthenticationPrompt.AuthenticationData tryNullAuth = new AuthenticationPrompt.AuthenticationData("#null#", "#null#"); //Das Passwort ist ungültig und markiert nur den Eintrag in der HashMap

    private String defaultProxyUsername, defaultProxyPasswort;

    private AuthenticationPrompt userLoginPromt;

    /**
     * Keyed by the full request description. It is a concurrent map, so separate requests can read
     * and write it without locking.
     */
    private final Map<String, AuthenticationPrompt.AuthenticationData> domains = new ConcurrentHashMap<>();

    @Nonnull
    private final List<AuthenticationHook> authenticationHooks = new CopyOnWriteArrayList<>();

    private AuthenticatorManager() {
    }

    protected String generateAuthenticationPromptTitle(@Nullable RequestorType requestorType, @Nullable String remotePromptText, @Nullable String resouce) {
        String typeName = null;
        if (requestorType != null) {
            switch (requestorType) {
                case PROXY:
                    typeName = "Proxy";
                    break;
                case SERVER:
                    typeName = "Server";
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Authentication");
        if (typeName != null) {
            sb.append (" for ").append(typeName);
        }
        sb.append (" needed: ");
        if (remotePromptText != null) {
            sb.append (remotePromptText).append (" ");
        }
        if (resouce != null) {
            sb.append (" @ ").append (resouce);
        }
        return sb.toString();
    }

    /**
     * The scheme here is the authentication scheme the Authenticator reports, not the URL
     * protocol. A port of 0 is omitted.
     */
    private String buildResourceString() {
        final StringBuilder resource = new StringBuilder();
        if (getRequestingScheme() != null) {
            resource.append(getRequestingScheme()).append("://");
        }
        if (getRequestingHost() != null) {
            resource.append(getRequestingHost());
        }
        if (getRequestingPort() != 0) {
            resource.append(":").append(getRequestingPort());
        }
        return resource.toString();
    }

    public void setUserLoginPromt(AuthenticationPrompt userLoginPromt) {
        this.userLoginPromt = userLoginPromt;
    }

    public void setDefaultProxyUsername(String defaultProxyUsername) {
        this.defaultProxyUsername = defaultProxyUsername;
        // Clearing forces each key to pick up the new defaults on its next request.
        domains.clear();
    }

    public void setDefaultProxyPasswort(String defaultProxyPasswort) {
        this.defaultProxyPasswort = defaultProxyPasswort;
        domains.clear();
    }

    public void setAsDefault() {
        Authenticator.setDefault(this);
    }

    private AuthenticationPrompt.AuthenticationData getUserPassword() {
        AuthenticationPrompt.AuthenticationData t;
        final String key = getRequestorType().name() + ":" + getRequestingHost() + ":" + getRequestingPort() + ":" + getRequestingProtocol() + ":" + getRequestingScheme() + ":" + getRequestingSite() + ":" + getRequestingPrompt();

        t = domains.get(key);

        // The first request for a key without usable defaults stores the sentinel and returns null
        // without prompting. The next request prompts. Cached credentials are offered again with
        // the username locked, or returned as is when prompting is off or vetoed.
        if (t == null || t == tryNullAuth) {
            if ((getRequestorType() == RequestorType.PROXY) &&
                    (!StringTools.isNullOrEmpty(defaultProxyUsername, false)) && !StringTools.isNullOrEmpty(defaultProxyPasswort, false)) {
                t = new AuthenticationPrompt.AuthenticationData(defaultProxyUsername, defaultProxyPasswort);
                // Proxy requests use the defaults only when both username and password pass the
                // non-empty check.
                domains.put(key, t);
            } else {
                if (t == tryNullAuth) {
                    if (userLoginPromt != null && showAuthenticationPrompt(getRequestingHost())) {
                        AuthenticationPrompt.AuthenticationData t2 = userLoginPromt.getAuthentication(generateAuthenticationPromptTitle(getRequestorType(), getRequestingPrompt(), buildResourceString()), "", "", false);
                        if (t2 != null) {
                            t = t2;
                            // If the prompt is cancelled, the sentinel stays and null is returned.
                            domains.put(key, t);
                        }
                    }
                } else {
                    domains.put(key, tryNullAuth);
                }
            }
        } else if (userLoginPromt != null && showAuthenticationPrompt(getRequestingHost())) {
            t = userLoginPromt.getAuthentication(generateAuthenticationPromptTitle(getRequestorType(), getRequestingPrompt(), buildResourceString()), t.user, t.password, true);
            if (t != null) {
                // If the re-prompt returns null, the old cached entry is kept but this call
                // returns null.
                domains.put(key, t);
            }
        }
        if (t == tryNullAuth) {
            t = null;
        }
        logger.debug("Authenticator-Key: {} - Return: {}", key, t);
        return t;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        AuthenticationPrompt.AuthenticationData t = getUserPassword();
        if (t == null) {
            return null;
        } else {
            // Null user or password fields become empty strings.
            return new PasswordAuthentication(NullTools.nonNull(t.user, ""), NullTools.nonNull(t.password, "").toCharArray());
        }
    }

    public void addAuthenticationHook(AuthenticationHook ah) {
        authenticationHooks.add(ah);
    }

    /**
     * True when the host is null. It is false as soon as a hook whose URL authority equals the
     * host declines. A hook authority with a port, such as "host:8443", never matches a bare host.
     * Hook exceptions are logged at trace and skipped.
     */
    private boolean showAuthenticationPrompt(String requestingHost) {
        if (requestingHost == null) {
            return true;
        }
        for (AuthenticationHook authenticationHook : authenticationHooks) {
            if (authenticationHook == null) {
                continue;
            }
            try {
                if (requestingHost.equals(authenticationHook.getRequestingHost().getAuthority())) {
                    if (!authenticationHook.askForAuthenticationPrompt()) {
                        return false;
                    }
                }
            } catch (Throwable e) {
                logger.trace("Error during evaluation of authentication hooks.", e);
            }
        }
        return true;
    }
}
