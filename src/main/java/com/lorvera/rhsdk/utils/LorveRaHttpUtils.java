package com.lorvera.rhsdk.utils;

import com.lorvera.rhsdk.MNWLogger;
import com.zentelio.minicore.net.okhttp.OkHttpService;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步 HTTP 请求; call it off the main thread.
 */
public class LorveRaHttpUtils {

    /**
     * POST the params as a form, with the sign as the field "sign"; returns the body, or "" on
     * failure.
     */
    public static String OwnChannelHttpPost(String url, TreeMap<String, String> params, String sign) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        form.add("sign", sign);
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = OkHttpService.service().client().newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            MNWLogger.getInstance().e("OwnChannelHttpPost failed:" + e.getMessage());
            return "";
        }
    }
}
