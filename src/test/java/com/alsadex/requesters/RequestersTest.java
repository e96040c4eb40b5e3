package com.alsadex.requesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alsadex.Application;
import com.alsadex.exceptions.ServerSyncException;
import com.alsadex.requesters.v3.http.StreamRequester;
import com.alsadex.utils.StreamUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import retrofit.client.Response;

/** The v3 and v4 clients against a tiny server on the configured endpoint's port. */
@RunWith(RobolectricTestRunner.class)
public class RequestersTest {

    private static final String UPTODATE = "{\"file\":null,\"message\":null,\"size\":null,\"error\":\"uptodate\"}";

    private static HttpServer server;
    private static volatile String lastQuery;
    private static volatile String lastApiKey;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", RequestersTest::handle);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        lastQuery = exchange.getRequestURI().getQuery();
        lastApiKey = exchange.getRequestHeaders().getFirst("Api-Key");
        int status = 200;
        String body;
        if (path.equals("/v3/update")) {
            body = UPTODATE;
        } else if (path.equals("/v4/event")) {
            body = "{\"version\":1}";
        } else {
            status = 404;
            body = "{\"error\":{\"code\":404,\"devMsge\":\"wrong_code\",\"userMsge\":\"Wrong code\"}}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void legacyUpdateMessageComesFromTheServer() throws Exception {
        String body = StreamUtils.readString(new StreamRequester().request(42));

        assertEquals(UPTODATE, body);
        assertTrue(lastQuery, lastQuery.contains("idEvent=42"));
        assertEquals("YOUR_API_KEY", lastApiKey);
    }

    @Test
    public void v4EventComesFromTheServerWithTheEventParameters() throws Exception {
        Response response = Application.getInstance().getV4Client(42).getEvent();

        assertEquals("{\"version\":1}", StreamUtils.readString(response.getBody().in()));
        assertTrue(lastQuery, lastQuery.contains("eventId=42") && lastQuery.contains("OS=android"));
    }

    @Test
    public void anUnknownCodeBecomesServerSyncException() {
        try {
            Application.getInstance().getApiService(42).getEventByCode("nope");
            fail();
        } catch (ServerSyncException e) {
            assertEquals("wrong_code", e.getMessage());
        }
    }
}
