package server;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement for the event server: the access and refresh tokens it issues to the
 * accounts it keeps, and the check of the access_token that calls for a user carry.
 */
public class Tokens {

    static final long LIFETIME_MS = 60 * 60 * 1000;

    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    /** A new token pair for the user: {"access_token":..,"refresh_token":..,"expires_in":seconds}. */
    public ObjectNode issue(String user) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        expiries.put(access, System.currentTimeMillis() + LIFETIME_MS);
        refreshTokens.put(refresh, user);
        ObjectNode reply = JsonNodeFactory.instance.objectNode();
        reply.put("access_token", access);
        reply.put("refresh_token", refresh);
        reply.put("expires_in", LIFETIME_MS / 1000);
        return reply;
    }

    /** A new pair in place of a refresh token, or null when the refresh token is unknown. */
    ObjectNode refresh(String refreshToken) {
        String user = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        return user == null ? null : issue(user);
    }

    /** Makes every access token of the user expired (tests use it to see a token renewed). */
    public void expire(String user) {
        for (Map.Entry<String, String> token : accessTokens.entrySet()) {
            if (token.getValue().equals(user)) {
                expiries.put(token.getKey(), 0L);
            }
        }
    }

    /** Forgets every token of the user (tests use it to see an unauthorized token dropped). */
    public void revoke(String user) {
        accessTokens.values().removeIf(user::equals);
        refreshTokens.values().removeIf(user::equals);
    }

    /**
     * The user the call's access_token belongs to; or null, after answering 401 missing_token,
     * invalid_token or expired_token.
     */
    String user(HttpExchange exchange, Map<String, String> params) throws IOException {
        String token = params.get("access_token");
        String user = token == null ? null : accessTokens.get(token);
        if (token == null || token.isEmpty()) {
            ReplacementServer.error(exchange, 401, "missing_token", "Sign in first");
        } else if (user == null) {
            ReplacementServer.error(exchange, 401, "invalid_token", "Sign in again");
        } else if (expiries.get(token) < System.currentTimeMillis()) {
            ReplacementServer.error(exchange, 401, "expired_token", "Session expired");
            return null;
        }
        return user;
    }
}
