/*
 * HTTP client for the ad play start and finish calls, built on MiniBaseClient with a Retrofit
 * AdService. Each request puts its fields into one map, and that map feeds both the signed headers
 * from fillHeaders and the JSON body from toRequestBody, so the signature is computed over the
 * same fields that are sent. A single instance is shared and is rebuilt whenever getInstance
 * receives a test flag different from the current one.
 */
package com.lorvera.rhsdk.plugin.ad.service;

import com.zentelio.minicore.net.okhttp.OkHttpService;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.ad.MNWAd;
import com.lorvera.rhsdk.plugin.ad.service.model.AdBaseResponse;
import com.lorvera.rhsdk.plugin.ad.service.model.AdFinishResult;
import com.lorvera.rhsdk.plugin.ad.service.model.AdStartResult;
import com.lorvera.rhsdk.recreate.base.MiniBaseClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class AdTaskClient extends MiniBaseClient {

    /**
     * The flag the current INSTANCE was built with; each getInstance call compares against it to
     * decide whether to rebuild.
     */
    private static volatile boolean isTestEnv;
    private final AdService service;

    private static class Holder {
        private static volatile AdTaskClient INSTANCE;
    }

    public static AdTaskClient getInstance(boolean isTest){
        // Double-Checked Locking + 条件检查
        if (Holder.INSTANCE == null || AdTaskClient.isTestEnv != isTest) {
            // The second check under the lock stops two threads that both saw a mismatch from each
            // building a client.
            synchronized (Holder.class) {
                if (Holder.INSTANCE == null || AdTaskClient.isTestEnv != isTest) {
                    // The flag is written after the client exists, so a thread that sees the new
                    // flag outside the lock also sees the new client.
                    Holder.INSTANCE = new AdTaskClient(isTest);
                    isTestEnv = isTest;
                }
            }
        }
        return Holder.INSTANCE;
    }

    private AdTaskClient(boolean isTest) {
        super(isTest);
        // If getService returns null, adStart and adFinish send nothing and never invoke their
        // callback.
        service = getService(AdService.class);
    }

    @Override
    protected String fillBaseUrl() {
        return isDebug() ? "https://ad-test.sample-games.example/api/v1/" : "https://ad.sample-games.example/api/v1/";

    }

    @Override
    protected Map<String, String> fillHeaders(Map<String, Object> params) {
        Map<String, String> heads = new HashMap<>();

        // timestamp and nonce go into heads before signing, and wrapSignature merges headers with
        // params, so both are covered; only the signature key itself is left out.
        long timestamp = System.currentTimeMillis();
        heads.put("app_id", String.valueOf(MNWSDK.getInstance().getAppID()));
        heads.put("timestamp", String.valueOf(timestamp));
        heads.put("nonce", NonceUtil.generate());
        heads.put("signature_method", "MD5");
        // The app key from MNWAd.init is appended last to the signed string and is not sent as a
        // header.
        heads.put("signature", NonceUtil.wrapSignature(params, heads, MNWAd.getInstance().getAppKey()));
        heads.put("retry_close", "close");
        heads.put("checkLengthError", "open");
        return heads;
    }

    @Override
    protected RequestBody toRequestBody(Map<String, Object> params){
        return OkHttpService.service().newJsonRequestBody().setMap(params);
    }

    public void adStart(String userId, String channelId, String positionId, String customData, ISmartCallback<AdBaseResponse<AdStartResult>> callback) {
        if (service != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("user_id", userId);
            map.put("channel_id", channelId);
            map.put("position_id", positionId);
            map.put("custom_data", customData);
            map.put("platform_id", "10000");
            // The fingerprint is a JSONObject, which wrapSignature skips as a non-simple value, so
            // it is sent in the body but is not part of the signature.
            map.put("device_fingerprint", NonceUtil.wrapFinger(MNWSDK.getInstance().getApplication()));
            executeRequest(service.adStart(fillHeaders(map), toRequestBody(map)), callback);
        }
    }

    public void adFinish(String userId, String positionId, String playId,  ISmartCallback<AdBaseResponse<AdFinishResult>> callback) {
        if (service != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("user_id", userId);
            map.put("position_id", positionId);
            map.put("play_id", playId);
            map.put("status", "success");
            executeRequest(service.adFinish(fillHeaders(map), toRequestBody(map)), callback);
        }
    }




}
