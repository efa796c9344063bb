// Stand-in for the SDK's backend: a small in-memory HTTP server (JDK HttpServer, Gson) serving the endpoints the
// SDK calls, for the tests and the example host. Not the real service. Start: BackendServer <port>.
package com.zentelio.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Answers one request: the JSON body (an empty object when there is none) and the request headers. */
    public interface Handler {
        Object handle(JsonObject body, Map<String, String> headers);
    }

    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        Routes.registerAll(this);
    }

    /** Registers a handler for a path ending, e.g. "baseV2/silentLogin" (whatever prefix the base URL has). */
    public void route(String pathEnd, Handler handler) {
        routes.put(pathEnd, handler);
    }

    public BackendServer start() {
        server.start();
        log("listening on " + url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the SDK's mnw.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Handler handler = null;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (path.endsWith("/" + e.getKey())) {
                handler = e.getValue();
                break;
            }
        }
        byte[] in = exchange.getRequestBody().readAllBytes();
        String text = new String(in, StandardCharsets.UTF_8).trim();
        int status = 200;
        String out;
        if (handler == null) {
            status = 404;
            out = GSON.toJson(Envelope.fail(404, "no such path: " + path));
        } else {
            Map<String, String> headers = new ConcurrentHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            try {
                JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                Object answer = handler.handle(body, headers);
                out = answer instanceof String ? (String) answer : GSON.toJson(answer);
            } catch (RuntimeException e) {
                out = GSON.toJson(Envelope.fail(500, String.valueOf(e.getMessage())));
            }
        }
        log(exchange.getRequestMethod() + " " + path + " " + text + " -> " + out);
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    public static void main(String[] args) throws IOException {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8480).start();
    }
}
