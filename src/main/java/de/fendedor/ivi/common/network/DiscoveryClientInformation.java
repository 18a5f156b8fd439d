package de.fendedor.ivi.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovery request of a client, sent as JSON with Gson: the client's name and the URIs the
 * server answers to.
 */
public class DiscoveryClientInformation {
    private String name;
    private List<String> callbackUri = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list itself, so callers add to it directly. Never null.
     */
    public List<String> getCallbackUri() {
        return callbackUri;
    }
}
