package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement for the event server: the accounts of each event and the /auth calls
 * (form fields) that sign them in and up and renew their tokens. Passwords are kept and compared as
 * the SHA-1 hex the app sends. The accounts of data/accounts.json are there at start; one with
 * "confirmed": false is refused until confirmed, which no call here does. Sign-ups are confirmed
 * at once. A token's user is the account's e-mail.
 */
class AuthCalls implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final ReplacementServer server;
    /** Accounts by "eventId/e-mail". */
    private final Map<String, ObjectNode> accounts = new ConcurrentHashMap<>();

    AuthCalls(ReplacementServer server) throws IOException {
        this.server = server;
        for (JsonNode account : JSON.readTree(ReplacementServer.DATA.resolve("accounts.json").toFile())) {
            accounts.put(key(account.path("eventId").asText(), account.path("email").asText()), (ObjectNode) account);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = ReplacementServer.params(exchange);
            String eventId = ReplacementServer.param(params, "eventId", "0");
            if ("/auth/login".equals(path) && "password".equals(params.get("grant_type"))) {
                ObjectNode account = accounts.get(key(eventId, ReplacementServer.param(params, "username", "")));
                if (account == null || !account.path("password").asText().equalsIgnoreCase(params.get("password"))) {
                    ReplacementServer.error(exchange, 401, "wrong_credentials", "Wrong e-mail or password");
                } else if (!account.path("confirmed").asBoolean()) {
                    ReplacementServer.error(exchange, 403, "email_not_confirmed", "Please confirm your e-mail address first");
                } else {
                    ReplacementServer.send(exchange, 200, server.tokens.issue(account.path("email").asText()).toString());
                }
            } else if ("/auth/signup".equals(path)) {
                String email = ReplacementServer.param(params, "email", "");
                String password = ReplacementServer.param(params, "password", "");
                if (email.isEmpty() || password.isEmpty() || accounts.containsKey(key(eventId, email))) {
                    ReplacementServer.error(exchange, 400, "wrong_credentials", "This e-mail can't sign up");
                } else {
                    ObjectNode account = JSON.createObjectNode();
                    account.put("eventId", Long.parseLong(eventId));
                    account.put("email", email);
                    account.put("password", password);
                    account.put("firstname", params.get("firstname"));
                    account.put("lastname", params.get("lastname"));
                    account.put("confirmed", true);
                    accounts.put(key(eventId, email), account);
                    ReplacementServer.send(exchange, 200, server.tokens.issue(email).toString());
                }
            } else if ("/auth/refreshtoken".equals(path) && "refresh_token".equals(params.get("grant_type"))) {
                ObjectNode tokens = server.tokens.refresh(params.get("refresh_token"));
                if (tokens == null) {
                    ReplacementServer.error(exchange, 401, "invalid_token", "Sign in again");
                } else {
                    ReplacementServer.send(exchange, 200, tokens.toString());
                }
            } else {
                ReplacementServer.error(exchange, 400, "unsupported_call", "Unknown call " + path);
            }
        } catch (IOException | RuntimeException e) {
            ReplacementServer.error(exchange, 500, "server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static String key(String eventId, String email) {
        return eventId + "/" + email.toLowerCase(Locale.ROOT);
    }
}
