/*
 * Starts an HTTP server on a free loopback port and points mnw.server at it, so the SDK's backend
 * calls land here while the instance is open. The handler parses each body as JSON when it starts
 * with a brace and records an empty object otherwise. It lowercases header names, keeping each
 * one's first value, and records the request before taking the next scripted answer; with none
 * left it answers 404 with no body. close points mnw.server back at the GameSession backend and
 * stops the server. Results is a listener that records onResult calls and lets a test take them
 * one at a time in arrival order.
 */
package cn.belretra.overseas.core.billing;

import com.lorvera.rhsdk.IMNWActivitySDKListener;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.sun.net.httpserver.HttpServer;
import com.zentelio.example.GameSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: while open, the SDK's backend requests (mnw.server) go to this server, which keeps each request and
 * answers the scripted (status, body) pairs in order. Also a listener keeping the SDK's onResult calls.
 */
public final class ScriptedServer implements AutoCloseable {

    public static final class Request {
        public String path;
        public JSONObject body;
        /**
         * A TreeMap keyed by lowercased names, so a lookup works in one case whatever case the
         * client sent.
         */
        public final Map<String, String> headers = new TreeMap<>();
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Each entry is {status, body} as added by answer, used up one per request in arrival order.
     */
    private final Queue<Object[]> answers = new ConcurrentLinkedQueue<>();
    private final HttpServer server;
    private final String previous;

    public ScriptedServer() throws IOException {
        // Read before mnw.server is replaced, so close always points requests at the GameSession
        // backend, whatever value mnw.server held before.
        previous = GameSession.backend().url();
        // Port 0 lets the system choose a free port, which is read back when mnw.server is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.path = exchange.getRequestURI().getPath();
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                request.body = new JSONObject(text.startsWith("{") ? text : "{}");
            } catch (JSONException e) {
                // A body that starts with a brace but is not valid JSON fails the exchange through
                // IOException and is never recorded.
                throw new IOException(e);
            }
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            // Recorded before the answer is sent, so a test that has seen the response can already
            // read its request.
            requests.add(request);
            Object[] answer = answers.poll();
            byte[] bytes = answer == null ? new byte[0] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so a missing answer or an empty
            // scripted body sends headers only; answer(200, "") gives status 200 with no body.
            exchange.sendResponseHeaders(answer == null ? 404 : (int) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        System.setProperty("mnw.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Returns this so answers can be chained in the order they will be served.
     */
    public ScriptedServer answer(int status, String body) {
        answers.add(new Object[]{status, body});
        return this;
    }

    @Override
    public void close() {
        System.setProperty("mnw.server", previous);
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Keeps each onResult as "code|msg". */
    public static class Results implements IMNWActivitySDKListener {
        public final List<String> list = new CopyOnWriteArrayList<>();

        public String await() {
            // Polls for about five seconds, then returns null if nothing came, or removes and
            // returns the oldest entry, so successive calls see results in order.
            for (int i = 0; i < 500 && list.isEmpty(); i++) {
                GameSession.idle(10);
            }
            return list.isEmpty() ? null : list.remove(0);
        }

        @Override
        public void onResult(int code, String msg) {
            // Each call is kept as code and message joined by a bar, for example 0|ok.
            list.add(code + "|" + msg);
        }

        @Override
        public void onAuthResult(UToken token) {
        }

        @Override
        public void onLoginResult(String result) {
        }

        @Override
        public void onRealNameResult(URealNameInfo realNameInfo) {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onSwitchAccount(String result) {
        }

        @Override
        public void onSwitchAccount() {
        }

        @Override
        public void onSureQuitResult() {
        }

        @Override
        public void onCancelQuitResult() {
        }
    }
}
