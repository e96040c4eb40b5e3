package server;

import static server.ReplacementServer.error;
import static server.ReplacementServer.param;
import static server.ReplacementServer.send;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement for the event server: the calls of the upload queue, each for the user of
 * the call's access_token.
 * POST /v4/myvisit?fullUpdate=&email= keeps the posted visit of the event (favourites, checks,
 * ratings, notes; the newer timestamp wins) and answers {"lastUpdate":now,"lns":[...]} with what
 * changed after the posted lastUpdate; a posted "report" (the modules to report on) is kept as a
 * visit report to send to the email. POST /v4/myvisit/files (multipart fileId, type, timestamp,
 * file) keeps a note's file and answers {"blobName":..}; the note then carries "azure":{"blobName"}
 * and GET /v4/myvisit/files/{blobName} gives the file back. POST /v4/photobooth/{moduleId}
 * (multipart file, layer, timestamp) keeps the picture.
 */
public class UploadCalls implements HttpHandler {

    /** A photobooth picture as posted. */
    public static class Picture {
        public final String moduleId, user, layer;
        public final long timestamp;
        public final byte[] bytes;

        Picture(String moduleId, String user, String layer, long timestamp, byte[] bytes) {
            this.moduleId = moduleId;
            this.user = user;
            this.layer = layer;
            this.timestamp = timestamp;
            this.bytes = bytes;
        }
    }

    private static final Map<ReplacementServer, UploadCalls> CALLS = new ConcurrentHashMap<>();
    private static final String[] NOTES = {"written", "annotations", "photos", "audios", "videos"};
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ReplacementServer server;
    /**
     * Per "user/eventId", per entity id: its values by key ("bookmarked", "checked", "rating",
     * "&lt;list&gt;/&lt;note id&gt;") as posted, each with the server time it changed at ("changed").
     */
    private final Map<String, Map<String, Map<String, ObjectNode>>> visits = new HashMap<>();
    /** Note files by "user/blobName". */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Picture> pictures = new ArrayList<>();
    /** The visit reports asked for, each as "email: moduleId, moduleId...". */
    private final List<String> reports = new ArrayList<>();
    private long clock;

    UploadCalls(ReplacementServer server) {
        this.server = server;
        CALLS.put(server, this);
    }

    /** The upload calls of a running server (tests read the pictures it keeps). */
    public static UploadCalls of(ReplacementServer server) {
        return CALLS.get(server);
    }

    public synchronized List<Picture> getPictures() {
        return new ArrayList<>(pictures);
    }

    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /** The file of the user's note of that file id (as the visit sent it), null before both came. */
    public synchronized byte[] getNoteFile(String user, String fileId) {
        for (Map.Entry<String, Map<String, Map<String, ObjectNode>>> visit : visits.entrySet()) {
            if (!visit.getKey().startsWith(user + "/")) {
                continue;
            }
            for (Map<String, ObjectNode> kept : visit.getValue().values()) {
                for (String list : NOTES) {
                    ObjectNode note = kept.get(list + "/" + fileId);
                    if (note != null && fileId.equals(note.path("fileId").asText()) && note.has("azure")) {
                        return files.get(user + "/" + note.path("azure").path("blobName").asText());
                    }
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = body(exchange);
            Map<String, String> params = ReplacementServer.params(exchange);
            String user = server.tokens.user(exchange, params);
            if (user == null) {
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String event = user + "/" + param(params, "eventId", "0");
            if ("/v4/myvisit".equals(path)) {
                Map<String, Map<String, ObjectNode>> visit = visits.get(event);
                if (visit == null) {
                    visits.put(event, visit = new TreeMap<>());
                }
                JsonNode posted = JSON.readTree(body);
                List<String> modules = new ArrayList<>();
                for (JsonNode report : posted.path("report")) {
                    modules.add(report.path("moduleId").asText());
                }
                if (!modules.isEmpty()) {
                    reports.add(params.get("email") + ": " + String.join(", ", modules));
                }
                send(exchange, 200, sync(visit, posted).toString());
            } else if ("/v4/myvisit/files".equals(path)) {
                Map<String, byte[]> parts = parts(exchange, body);
                String blobName = UUID.randomUUID().toString();
                files.put(user + "/" + blobName, parts.get("file"));
                attach(visits.get(event), text(parts, "type") + "s/" + text(parts, "fileId"), blobName);
                send(exchange, 200, JSON.createObjectNode().put("blobName", blobName).toString());
            } else if (path.startsWith("/v4/myvisit/files/")) {
                byte[] file = files.get(user + "/" + path.substring("/v4/myvisit/files/".length()));
                if (file == null) {
                    error(exchange, 404, "unknown_file", "Not found");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    send(exchange, 200, file);
                }
            } else if (path.startsWith("/v4/photobooth/")) {
                Map<String, byte[]> parts = parts(exchange, body);
                pictures.add(new Picture(path.substring("/v4/photobooth/".length()), user, text(parts, "layer"),
                        Long.parseLong(text(parts, "timestamp")), parts.get("file")));
                send(exchange, 200, "{}");
            } else {
                error(exchange, 404, "unknown_call", "Unknown call " + path);
            }
        } catch (IOException | RuntimeException e) {
            error(exchange, 500, "server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Keeps what the posted visit has newer, then answers what changed after its lastUpdate. */
    private ObjectNode sync(Map<String, Map<String, ObjectNode>> visit, JsonNode posted) {
        long now = tick();
        for (JsonNode entity : posted.path("lns")) {
            Map<String, ObjectNode> kept = visit.get(entity.path("id").asText());
            if (kept == null) {
                visit.put(entity.path("id").asText(), kept = new TreeMap<>());
            }
            keep(kept, "bookmarked", entity.get("bookmarked"), now);
            keep(kept, "checked", entity.get("checked"), now);
            JsonNode notes = entity.path("notes");
            keep(kept, "rating", notes.get("rating"), now);
            for (String list : NOTES) {
                for (JsonNode note : notes.path(list)) {
                    keep(kept, list + "/" + note.path("id").asText(), note, now);
                }
            }
        }

        long since = posted.path("lastUpdate").asLong();
        ObjectNode reply = JSON.createObjectNode().put("lastUpdate", now);
        ArrayNode lns = reply.putArray("lns");
        for (Map.Entry<String, Map<String, ObjectNode>> entity : visit.entrySet()) {
            ObjectNode changed = JSON.createObjectNode().put("id", entity.getKey());
            ObjectNode notes = JSON.createObjectNode();
            for (Map.Entry<String, ObjectNode> value : entity.getValue().entrySet()) {
                if (value.getValue().path("changed").asLong() > since) {
                    ObjectNode sent = value.getValue().deepCopy();
                    sent.remove("changed");
                    String[] key = value.getKey().split("/", 2);
                    if (key.length == 2) {
                        (notes.has(key[0]) ? (ArrayNode) notes.get(key[0]) : notes.putArray(key[0])).add(sent);
                    } else {
                        ("rating".equals(key[0]) ? notes : changed).set(key[0], sent);
                    }
                }
            }
            if (notes.size() > 0) {
                changed.set("notes", notes);
            }
            if (changed.size() > 1) {
                lns.add(changed);
            }
        }
        return reply;
    }

    /** Keeps the value under the key when it is newer than the kept one. */
    private static void keep(Map<String, ObjectNode> kept, String key, JsonNode value, long now) {
        ObjectNode old = kept.get(key);
        if (value != null && value.isObject() && value.path("timestamp").asLong() > (old == null ? -1 : old.path("timestamp").asLong())) {
            kept.put(key, ((ObjectNode) value.deepCopy()).put("changed", now));
        }
    }

    /** Gives the kept note (key "&lt;list&gt;/&lt;note id&gt;") the blob its file is kept in. */
    private void attach(Map<String, Map<String, ObjectNode>> visit, String key, String blobName) {
        for (Map<String, ObjectNode> kept : visit == null ? new ArrayList<Map<String, ObjectNode>>() : visit.values()) {
            ObjectNode note = kept.get(key);
            if (note != null) {
                note.putObject("azure").put("blobName", blobName);
                note.put("changed", tick());
            }
        }
    }

    /** The server's clock in ms, never the same twice. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int content = indexOf(body, blank, start);
            int next = content < 0 ? -1 : indexOf(body, boundary, content);
            if (next < 0) {
                break;
            }
            Matcher name = PART_NAME.matcher(new String(body, start, content - start, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, content + blank.length, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] part = parts.get(name);
        return part == null ? null : new String(part, StandardCharsets.UTF_8);
    }
}
