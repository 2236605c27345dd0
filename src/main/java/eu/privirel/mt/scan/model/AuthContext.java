package eu.privirel.mt.scan.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The token for each host.
 */
public class AuthContext {

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public void putToken(String host, String token) {
        tokens.put(host, token);
    }

    public boolean hasToken(String host) {
        return tokens.containsKey(host);
    }

    public String getToken(String host) {
        return tokens.get(host);
    }

    /**
     * Names the hosts only, so the log shows no token.
     */
    @Override
    public String toString() {
        return "AuthContext{hosts=" + tokens.keySet() + "}";
    }
}
