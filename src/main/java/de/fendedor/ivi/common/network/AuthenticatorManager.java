/*
 * Supplies credentials for java.net authentication requests and remembers them per request, keyed
 * by every attribute the request exposes. The JVM calls getPasswordAuthentication, which delegates
 * to getUserPassword. For a new key, the first request gets no credentials and the key is marked
 * with tryNullAuth, unless it is a proxy request and both default proxy values are set. The next
 * request for a marked key prompts the user through userLoginPromt. Later requests prompt again
 * with the stored values filled in. The singleton only takes effect once setAsDefault registers it
 * with Authenticator.
 */
package de.fendedor.ivi.common.network;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.loginPromt.NutzerLogingAufforderung;
import de.fendedor.ivi.common.tools.StringTools;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Map;

import lang.login.MessagesLogin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticator, der Anmeldedaten je Anfrage verwaltet und bei Bedarf den Nutzer danach fragt.
 */
public class AuthenticatorManager extends Authenticator {

    private final static Logger logger = LoggerFactory.getLogger(AuthenticatorManager.class);

    /**
     * Marker stored in domains after a first attempt without credentials; it is compared with ==,
     * so only this exact instance counts as the marker, not a tuple with equal strings.
     */
    private final Tuple2<String, String> tryNullAuth = new Tuple2<>("#null#", "#null#");

    private final static AuthenticatorManager instance = new AuthenticatorManager();

    /**
     * @return Liefert die alleinige Instanz dieser Singleton-Klasse.
     */
    public static AuthenticatorManager getInstance() {
        return instance;
    }

    private String defaultProxyUsername;
    private String defaultProxyPasswort;
    private NutzerLogingAufforderung userLoginPromt;
    /**
     * Maps a request key to its last credentials or to the tryNullAuth marker; a key with no entry
     * starts a fresh attempt cycle.
     */
    private final Map<String, Tuple2<String, String>> domains = new HashMap<>();

    private AuthenticatorManager() {
        // NOOP
    }

    /**
     * Setzt einen Aufforderungs-Prozessor, mithilfe dessen eine Nutzeranfrage erzeugt werden kann.
     *
     * @param userLoginPromt
     */
    public void setUserLoginPromt(final NutzerLogingAufforderung userLoginPromt) {
        this.userLoginPromt = userLoginPromt;
    }

    /**
     * Setzt den Nutzernamen, den dieser Manager verwendet.
     *
     * @see Authenticator.RequestorType#PROXY
     * @param defaultProxyUsername Nutzername
     */
    public void setDefaultProxyUsername(final String defaultProxyUsername) {
        this.defaultProxyUsername = defaultProxyUsername;
    }

    /**
     * Setzt das Passwort, dass bei Anmeldeversuchen verwendet wird
     *
     * @see Authenticator.RequestorType#PROXY
     * @param defaultProxyPasswort PW
     */
    public void setDefaultProxyPasswort(final String defaultProxyPasswort) {
        this.defaultProxyPasswort = defaultProxyPasswort;
    }

    /**
     * Ordnet dem Authenticator-System diese Klasse als Manager zu.
     *
     * @see Authenticator#setDefault(Authenticator)
     */
    public void setAsDefault() {
        Authenticator.setDefault(this);
    }

    private Tuple2<String, String> getUserPassword() {
        // Any difference in type, host, port, protocol, scheme, site or prompt yields a separate
        // key, so each combination goes through its own attempt cycle.
        final String key = this.getRequestorType().name() + ":" + this.getRequestingHost() + ":" + this.getRequestingPort() + ":"
                + this.getRequestingProtocol() + ":" + this.getRequestingScheme() + ":" + this.getRequestingSite() + ":"
                + this.getRequestingPrompt();

        final MessagesLogin msg = MessagesLogin.getInstance();

        // Stays "?" when the requestor type is null, because the switch below only runs for a
        // non-null type.
        LocalizedString type = new SimpleLocalizedString("?");
        if (this.getRequestorType() != null) {
            switch (this.getRequestorType()) {
            case PROXY:
                type = msg.getLocalizedString("auth.type.proxy");
                break;
            case SERVER:
                type = msg.getLocalizedString("auth.type.server");
                break;
            }
        }

        final StringBuilder resource = new StringBuilder();
        if (this.getRequestingScheme() != null)
            resource.append(this.getRequestingScheme()).append("://");
        if (this.getRequestingHost() != null)
            resource.append(this.getRequestingHost());
        if (this.getRequestingPort() != 0)
            resource.append(":").append(this.getRequestingPort());

        final LocalizedString title = msg.getLocalizedString("auth.msg.title", type, this.getRequestingPrompt(), resource);

        // Noch keine Login-Daten zum Key hinterlegt oder bisher nur ein Versuch ohne Daten
        Tuple2<String, String> t = this.domains.get(key);
        // No entry yet, or only a credential-less attempt so far: configured proxy defaults win,
        // otherwise the marker leads to a user prompt and a missing entry leads to recording the
        // marker.
        if (t == null || t == this.tryNullAuth) {
            // Bei Proxy hinterlegte Standarddaten bekommen Priorit√§t
            if (this.getRequestorType() == RequestorType.PROXY
                    && !StringTools.isNullOrEmpty(this.defaultProxyUsername, false)
                    && !StringTools.isNullOrEmpty(this.defaultProxyPasswort, false)) {
                t = new Tuple2<>(this.defaultProxyUsername, this.defaultProxyPasswort);
                this.domains.put(key, t);
            } else if (t == this.tryNullAuth) {
                // Without a prompt, or when the prompt returns null, t stays the marker and
                // becomes null below, so the next request for this key prompts again.
                if (this.userLoginPromt != null) {
                    final Tuple2<String, String> t2 = this.userLoginPromt.getNutzerUndPasswort(title, "",
                            "", false);
                    if (t2 != null) {
                        t = t2;
                        this.domains.put(key, t);
                    }
                }
            } else {
                // First attempt for this key: store the marker and return null, so the request is
                // tried without credentials.
                this.domains.put(key, this.tryNullAuth);
            }
        } else {
            // Erneutes Nachladen ermöglichen
            if (this.userLoginPromt != null) {
                // The stored credentials were apparently rejected, so the user is asked again with
                // them prefilled; a null answer is stored too, which makes the next request start
                // over with a credential-less attempt.
                t = this.userLoginPromt.getNutzerUndPasswort(title, t.getO1(),
                        t.getO2(), true);
                this.domains.put(key, t);
            }
        }

        // The marker never leaves this method; callers get null instead of the placeholder
        // strings.
        if (t == this.tryNullAuth) t = null;

        logger.debug("Authenticator-Key: {} - Return user: {}", key, t == null ? null : t.getO1());

        return t;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        final Tuple2<String, String> t = this.getUserPassword();
        // Returning null tells the Authenticator framework that no credentials are available for
        // this request.
        if (t == null) return null;
        return new PasswordAuthentication(t.getO1(), t.getO2().toCharArray());
    }
}
