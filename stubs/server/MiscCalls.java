package server;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement for the event server: an event's notifications, the statistics the app
 * posts, account requests and the social bar of an entity.
 * GET /v4/notifications: the "notifications" of data/&lt;id&gt;/notifications.json whose date has come.
 * POST /v4/stats: keeps the body's "stats" per event (GET answers them). POST /v3/account: keeps
 * the request, {"success":true} or, for a bad e-mail, {"success":false,"error":..}.
 * GET /v4/social/&lt;moduleId&gt;/&lt;entityId&gt;: the entity's entry in data/&lt;id&gt;/social.json
 * ({module:{entity:{likeCount,checkInCount,comments}}}), none yet when it has no entry.
 */
public class MiscCalls implements HttpHandler {

    /** Leaves the request body open for params(). */
    private static final ObjectMapper JSON = new ObjectMapper().configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
    private static final Pattern SOCIAL = Pattern.compile("/v4/social/([^/]+)/([^/]+)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final ReplacementServer server;
    private final Map<Long, ArrayNode> stats = new ConcurrentHashMap<>();

    MiscCalls(ReplacementServer server) {
        this.server = server;
    }

    void register(HttpServer http) {
        for (String path : new String[] {"/v4/notifications", "/v4/stats", "/v3/account", "/v4/social/"}) {
            http.createContext(path, this);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean post = "POST".equals(exchange.getRequestMethod());
            // A JSON body is read before params(), which reads only form bodies.
            JsonNode body = post && path.equals("/v4/stats") ? JSON.readTree(exchange.getRequestBody()) : null;
            Map<String, String> params = ReplacementServer.params(exchange);
            long eventId = Long.parseLong(ReplacementServer.param(params, "eventId", "0"));
            Matcher social = SOCIAL.matcher(path);
            if (path.equals("/v4/notifications")) {
                String data = server.read(eventId, "notifications.json");
                ArrayNode published = JSON.createArrayNode();
                for (JsonNode notification : data == null ? JSON.createArrayNode() : JSON.readTree(data).path("notifications")) {
                    if (notification.path("date").asLong() <= System.currentTimeMillis()) {
                        published.add(notification);
                    }
                }
                ReplacementServer.send(exchange, 200, published.toString());
            } else if (path.equals("/v4/stats")) {
                if (server.read(eventId, "event.json") == null) {
                    ReplacementServer.error(exchange, 404, "unknown_event", "Unknown event");
                    return;
                }
                ArrayNode kept = stats.computeIfAbsent(eventId, id -> JSON.createArrayNode());
                ObjectNode reply = JSON.createObjectNode();
                synchronized (kept) {
                    for (JsonNode stat : body == null ? JSON.createArrayNode() : body.path("stats")) {
                        kept.add(stat);
                    }
                    reply.set("stats", kept.deepCopy());
                }
                ReplacementServer.send(exchange, 200, reply.toString());
            } else if (path.equals("/v3/account") && post) {
                ObjectNode reply = JSON.createObjectNode();
                boolean valid = EMAIL.matcher(ReplacementServer.param(params, "email", "")).matches();
                reply.put("success", valid);
                if (!valid) {
                    reply.put("error", "Invalid e-mail address");
                }
                ReplacementServer.send(exchange, 200, reply.toString());
            } else if (social.matches()) {
                String data = server.read(eventId, "social.json");
                JsonNode entity = data == null ? null : JSON.readTree(data).path(social.group(1)).get(social.group(2));
                if (entity == null) {
                    ObjectNode none = JSON.createObjectNode();
                    none.put("likeCount", 0);
                    none.put("checkInCount", 0);
                    none.putArray("comments");
                    entity = none;
                }
                ReplacementServer.send(exchange, 200, entity.toString());
            } else {
                ReplacementServer.error(exchange, 404, "unknown_call", "Unknown call " + path);
            }
        } catch (IOException | RuntimeException e) {
            ReplacementServer.error(exchange, 500, "server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }
}
