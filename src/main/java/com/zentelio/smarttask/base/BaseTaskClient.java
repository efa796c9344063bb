/*
 * Base for HTTP API clients built on Retrofit and OkHttp: subclasses supply the base URL and the
 * debug flag, and call getService to get an interface implementation. Each client makes its
 * Retrofit instance once, on first use. It starts from the shared OkHttp client's settings, adds
 * request logging only in debug, delivers callbacks on the main thread and converts bodies with
 * Gson.
 */
package com.zentelio.smarttask.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zentelio.minicore.net.okhttp.OkHttpService;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the Retrofit clients. The Retrofit instance is built on the first getService call, never
 * in this constructor, because subclasses set what isDebug and fillBaseUrl read after super().
 */
public abstract class BaseTaskClient {
    private static final String TAG = "BaseTaskClient";

    private volatile Retrofit retrofit;

    protected abstract boolean isDebug();

    protected abstract String fillBaseUrl();

    private Retrofit getRetrofit() {
        // Double-checked: the volatile field lets later calls skip the lock, and the second check
        // inside the lock stops two threads from each building an instance.
        if (retrofit == null) {
            synchronized (this) {
                if (retrofit == null) {
                    // newBuilder starts from the shared client, so this copy shares its connection
                    // pool and dispatcher, while the logging interceptor is added to this copy
                    // only.
                    OkHttpClient.Builder builder = OkHttpService.service().client().newBuilder();
                    if (isDebug()) {
                        builder.addInterceptor(chain -> {
                            Request request = chain.request();
                            Log.d(TAG, "--> " + request.method() + " " + request.url());
                            Response response = chain.proceed(request);
                            Log.d(TAG, "<-- " + response.code() + " " + request.url());
                            return response;
                        });
                    }
                    // Callbacks run on the main thread, as Retrofit's Android platform runs them.
                    Handler main = new Handler(Looper.getMainLooper());
                    // Retrofit requires the base URL to end with /; otherwise building throws,
                    // nothing is stored, and the next getService call tries again.
                    retrofit = new Retrofit.Builder()
                            .baseUrl(fillBaseUrl())
                            .client(builder.build())
                            .callbackExecutor(main::post)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
                }
            }
        }
        return retrofit;
    }

    /**
     * The Retrofit service, or null when it cannot be created.
     */
    protected <S> S getService(Class<S> service) {
        try {
            return getRetrofit().create(service);
        } catch (Exception e) {
            Log.e(TAG, "getService error: " + service, e);
            return null;
        }
    }

    /**
     * The map as a JSON body.
     */
    protected RequestBody toRequestBody(Map<String, Object> parameters) {
        return OkHttpService.service().newJsonRequestBody().setMap(parameters);
    }
}
