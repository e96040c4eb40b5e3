package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement for the event server: the networking calls over an event's attendees
 * (data/&lt;id&gt;/attendees.json: badge, firstname, lastname, company, position, email, tel, url,
 * bookmarks).
 * POST /v3/login (form: driver xing/badge/badgev, badge, and the v3 params with idEvent) answers
 * the attendee's card (ebadge, company, timestamp of the badge's first login, which is kept,
 * firstname, lastname, position, email, tel, url, bookmarks), or the text "ko" for an unknown
 * badge or driver.
 * /badges/lookup is a badge service an event's Badge row can point at: the id in field "badge"
 * and idEvent among the row's params, by GET or POST; it answers lastname, firstname, mail, phone
 * and badge, or 404 unknown_badge.
 */
class NetworkingCalls implements HttpHandler {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final ReplacementServer server;
    /** When each badge first logged in, per event ("eventId/badge" -> ms). */
    private final Map<String, Long> logins = new ConcurrentHashMap<>();

    NetworkingCalls(ReplacementServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = ReplacementServer.params(exchange);
            long eventId = Long.parseLong(ReplacementServer.param(params, "idEvent", "0"));
            String badge = params.get("badge");
            JsonNode attendee = attendee(eventId, badge);
            if ("/v3/login".equals(exchange.getRequestURI().getPath())) {
                if (attendee == null || !Arrays.asList("xing", "badge", "badgev").contains(params.get("driver"))) {
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    ReplacementServer.send(exchange, 200, "ko".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                ObjectNode card = ((ObjectNode) attendee).without("badge");
                card.put("ebadge", badge);
                card.put("timestamp", logins.computeIfAbsent(eventId + "/" + badge, key -> System.currentTimeMillis()));
                ReplacementServer.send(exchange, 200, card.toString());
            } else if (attendee == null) {
                ReplacementServer.error(exchange, 404, "unknown_badge", "Unknown badge");
            } else {
                ObjectNode found = JSON.createObjectNode();
                found.set("lastname", attendee.path("lastname"));
                found.set("firstname", attendee.path("firstname"));
                found.set("mail", attendee.path("email"));
                found.set("phone", attendee.path("tel"));
                found.put("badge", badge);
                ReplacementServer.send(exchange, 200, found.toString());
            }
        } catch (IOException | RuntimeException e) {
            ReplacementServer.error(exchange, 500, "server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The event's attendee with that badge, or null. */
    private JsonNode attendee(long eventId, String badge) throws IOException {
        String attendees = server.read(eventId, "attendees.json");
        if (attendees != null && badge != null) {
            for (JsonNode attendee : JSON.readTree(attendees)) {
                if (badge.equalsIgnoreCase(attendee.path("badge").asText())) {
                    return attendee.deepCopy();
                }
            }
        }
        return null;
    }
}
