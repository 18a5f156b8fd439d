package de.fendedor.ivi.dortalio.updater.client;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Callback-Pattern um Verbindungen zum Server von außen erstellen zu können
 */
public interface InetConnectionManager {
    /**
     * Receives a full URL string. Connection failures surface as IOException.
     */
    HttpURLConnection openHttpConnetionToServer(String url) throws IOException;
}
