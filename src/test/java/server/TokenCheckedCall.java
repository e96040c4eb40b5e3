package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * For tests: a call that needs a token, answered on a port of its own with the replacement server's
 * own check (Tokens.user), as the app's calls that need one (my visit, photobooth) are served by
 * other parts of the server. Keeps the access tokens it was sent, in order ("" for none).
 */
public class TokenCheckedCall {

    public final List<String> tokens = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public TokenCheckedCall(final ReplacementServer server) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            try {
                Map<String, String> params = ReplacementServer.params(exchange);
                tokens.add(ReplacementServer.param(params, "access_token", ""));
                if (server.tokens.user(exchange, params) != null) {
                    ReplacementServer.send(exchange, 200, "{}");
                }
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    public String getUrl(long eventId, String accessToken) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v4/call?eventId=" + eventId
                + (accessToken == null ? "" : "&access_token=" + accessToken) + "&lang=en";
    }

    public void stop() {
        http.stop(0);
    }
}
