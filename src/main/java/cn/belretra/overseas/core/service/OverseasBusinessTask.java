/*
 * Builds and sends the account and payment requests of the overseas flow through a MiniBaseClient
 * subclass. Each of the three provider logins packs its credentials into a JSON ticket with a
 * fixed channel id and posts it to the third-party login endpoint. quickLogin registers by device
 * identifier, and queryPayResult looks up an order's state. Every request builds its headers from
 * the same map used as the body, executeRequest delivers the result to the callback, and nothing
 * is sent when the service proxy is null.
 */
package cn.belretra.overseas.core.service;

import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.recreate.base.MiniBaseClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverseasBusinessTask extends MiniBaseClient {

    /**
     * Built per instance, so a client rebuilt by getInstance gets its own proxy.
     */
    private final OverseasService service = getService(OverseasService.class);

    /**
     * Records the flag the current Holder instance was built with; getInstance compares it on
     * every call.
     */
    private static volatile boolean isTestEnv;

    private OverseasBusinessTask(boolean isDebug) {
        super(isDebug);
    }

    public static OverseasBusinessTask getInstance(boolean isDebug) {
        // The instance is replaced when the requested flag differs from the one the current
        // instance was built with. Callers switching flags get a new client, and earlier
        // references keep the old one. Both fields are volatile and the flag is written after
        // the instance, so a thread that sees the new flag outside the lock also sees its client.
        if (Holder.INSTANCE == null || isTestEnv != isDebug) {
            synchronized (Holder.class) {
                if (Holder.INSTANCE == null || isTestEnv != isDebug) {
                    Holder.INSTANCE = new OverseasBusinessTask(isDebug);
                    isTestEnv = isDebug;
                }
            }
        }
        return Holder.INSTANCE;
    }

    /**
     * All three provider logins funnel through here. An empty ticket left by a failed JSON build
     * is still sent.
     */
    private void thirdLogin(String ticket, ISmartCallback<MiniResponse<UToken>> callback) {
        if (service != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("ticket", ticket);
            executeRequest(service.thirdLogin(fillHeaders(map), toRequestBody(map)), callback);
        }
    }

    private String wrapVKIDTicket(String token, String openId) {
        String ticket = "";
        JSONObject object = new JSONObject();
        try {
            object.put("accessToken", token);
            object.put("openId", openId);
            object.put("plat", "android");
            // Each provider ticket carries its own channel id: 102 here, 103 for Yandex, 106 for
            // Zalo.
            object.put("categoryThirdChannelId", 102);
            ticket = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ticket;
    }

    private String wrapYandexTicket(String code) {
        String ticket = "";
        JSONObject object = new JSONObject();
        try {
            object.put("authCode", code);
            object.put("plat", "android");
            object.put("categoryThirdChannelId", 103);
            ticket = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ticket;
    }

    private String wrapZaloTicket(String token, String verifier) {
        String ticket = "";
        JSONObject object = new JSONObject();
        try {
            object.put("authCode", token);
            // Unlike the other two tickets, Zalo carries a code verifier alongside the auth code.
            object.put("codeVerifier", verifier);
            object.put("plat", "android");
            object.put("categoryThirdChannelId", 106);
            ticket = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ticket;
    }

    public void doVKIDLogin(String token, String openId, ISmartCallback<MiniResponse<UToken>> callback) {
        String ticket = wrapVKIDTicket(token, openId);
        thirdLogin(ticket, callback);
    }

    public void doYandexLogin(String code, ISmartCallback<MiniResponse<UToken>> callback) {
        String ticket = wrapYandexTicket(code);
        thirdLogin(ticket, callback);
    }

    public void doZaloLogin(String token, String verifier, ISmartCallback<MiniResponse<UToken>> callback) {
        String ticket = wrapZaloTicket(token, verifier);
        thirdLogin(ticket, callback);
    }

    public void quickLogin(String imei, ISmartCallback<MiniResponse<UToken>> callback) {
        if (service != null) {
            // The body map stays empty. Headers are built from it first, then the imei header is
            // added or overwritten, so fillHeaders must return a mutable map.
            Map<String, Object> map = new HashMap<>();
            Map<String, String> headers = fillHeaders(map);
            headers.put("imei", imei);
            executeRequest(service.quickReg(headers, toRequestBody(map)), callback);
        }
    }

    public void queryPayResult(String mergeOrderId, ISmartCallback<MiniResponse<PayOrderResult>> callback) {
        if (service != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("mergeOrderId", mergeOrderId);
            executeRequest(service.queryPayResult(fillHeaders(map), toRequestBody(map)), callback);
        }
    }

    private static class Holder {
        /**
         * Null until the first getInstance call; volatile so the double-checked lock publishes a
         * fully built instance.
         */
        private static volatile OverseasBusinessTask INSTANCE = null;
    }
}
