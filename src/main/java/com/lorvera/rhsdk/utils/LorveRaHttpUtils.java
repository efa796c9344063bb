/*
 * Blocking JSON POST over the shared OkHttp client that returns the body text and turns every
 * error into an empty string after logging it.
 */
package com.lorvera.rhsdk.utils;

import com.lorvera.rhsdk.MNWLogger;
import com.zentelio.minicore.net.okhttp.OkHttpService;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步 HTTP 请求; call it off the main thread.
 */
public class LorveRaHttpUtils {

    /**
     * POST the params as a JSON object (a null value as ""), with the sign as the field "sign";
     * returns the body, or "" on failure.
     */
    public static String OwnChannelHttpPost(String url, TreeMap<String, String> params, String sign) {
        // Copies the entries into a HashMap so the sign can be added without changing the caller's
        // TreeMap; the sorted order of params is not kept in the body.
        Map<String, Object> body = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // A params key named sign is overwritten here.
        body.put("sign", sign);
        Request request = new Request.Builder().url(url)
                .post(OkHttpService.service().newJsonRequestBody().setMap(body)).build();
        // try-with-resources closes the response, and the body of a non-2xx answer is still
        // returned as is, because execute does not throw for HTTP status codes.
        try (Response response = OkHttpService.service().client().newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            // The caller cannot tell a failed request from an empty body, since both give "".
            MNWLogger.getInstance().e("OwnChannelHttpPost failed:" + e.getMessage());
            return "";
        }
    }
}
