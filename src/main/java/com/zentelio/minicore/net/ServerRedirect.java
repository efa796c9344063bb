/*
 * Rewrites request URLs toward an override server named by a system property, both as a plain
 * function and as an OkHttp interceptor. The property is read on every call, so setting or
 * clearing it takes effect for the next request without rebuilding any client.
 */
package com.zentelio.minicore.net;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one place that reads the JVM system property {@code mnw.server} (e.g. http://127.0.0.1:8480).
 * When it is set, every backend request keeps its path and query and goes to that scheme, host and
 * port. Unset, URLs are left as they are.
 */
public final class ServerRedirect {
    public static final String PROPERTY = "mnw.server";

    private ServerRedirect() {
    }

    /**
     * The configured server, or null when the property is unset or not a valid http(s) URL.
     */
    private static HttpUrl server() {
        String value = System.getProperty(PROPERTY);
        return value == null || value.isEmpty() ? null : HttpUrl.parse(value);
    }

    public static HttpUrl rewrite(HttpUrl url) {
        HttpUrl server = server();
        if (server == null || url == null) {
            return url;
        }
        // Only the scheme, host and port change; an https URL on port 443 with path /p and query
        // q=1 becomes an http URL on the server's host and port, still with /p?q=1.
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    public static String rewrite(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        // An unparsable string comes back unchanged, while a parsable one is normalized by
        // toString even when no server is set.
        return parsed == null ? url : rewrite(parsed).toString();
    }

    /**
     * An OkHttp interceptor applying {@link #rewrite(HttpUrl)} to each request.
     */
    public static Interceptor interceptor() {
        return chain -> {
            Request request = chain.request();
            HttpUrl url = rewrite(request.url());
            // An identity check: rewrite returns the same object when no server is set, so the
            // request is rebuilt only when it is redirected.
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        };
    }
}
