/*
 * Lazily created singleton that owns one OkHttpClient with 15-second connect, read and write
 * timeouts and the server redirect interceptor, plus a factory for JSON request bodies. Every
 * caller shares the client, and with it the connection pool and the redirect rule.
 */
package com.zentelio.minicore.net.okhttp;

import com.zentelio.minicore.net.ServerRedirect;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Shared OkHttp client and request body helpers.
 */
public class OkHttpService {
    /**
     * Request bodies are sent as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(ServerRedirect.interceptor())
            .build();

    private OkHttpService() {
    }

    public static OkHttpService service() {
        // The holder class loads on the first call, so class initialization builds the client
        // once, lazily and thread-safely.
        return Holder.INSTANCE;
    }

    /**
     * The shared client; the mnw.server setting is applied to every request it sends.
     */
    public OkHttpClient client() {
        return client;
    }

    public JsonRequestBody newJsonRequestBody() {
        return new JsonRequestBody();
    }

    /**
     * Builds an application/json body. org.json serializes the map, so JSONObject values stay
     * nested objects.
     */
    public static class JsonRequestBody {
        public RequestBody setMap(Map<String, Object> map) {
            // A null map sends an empty object instead of failing.
            String json = map == null ? "{}" : new JSONObject(map).toString();
            // This overload encodes the text in the charset named by the media type.
            return RequestBody.create(json, JSON);
        }
    }

    private static class Holder {
        private static final OkHttpService INSTANCE = new OkHttpService();
    }
}
