// Stand-in backend (see BackendServer): the overseas endpoints: third-party sign-in and binding, the tourist
// login, and the push token report.
package com.zentelio.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OverseasRoutes {
    /**
     * Third channels: VK, Yandex and Zalo as the SDK's tickets name them (categoryThirdChannelId); Google and
     * Facebook tickets name none, so the stand-in gives them its own numbers.
     */
    static final int GOOGLE = 100, FACEBOOK = 101, VK = 102, YANDEX = 103, ZALO = 106;

    /** Every ticket of authV2/thirdLogin and authV2/thirdBind, in arrival order. */
    public static final List<JsonObject> TICKETS = new CopyOnWriteArrayList<>();

    /** Every accepted push/thirduser/report body, in arrival order. */
    public static final List<JsonObject> PUSH_REPORTS = new CopyOnWriteArrayList<>();

    /** Tourist accounts by the device id (imei header) that registered them. */
    private static final Map<String, String> TOURISTS = new ConcurrentHashMap<>();

    private OverseasRoutes() {
    }

    /** For tests: every user's third-party accounts are forgotten, so each one signs in or binds anew. */
    public static void forgetThirdAccounts() {
        Store.USERS.values().forEach(user -> user.thirdIds.clear());
    }

    static void register(BackendServer server) {
        server.route("authV2/thirdLogin", OverseasRoutes::thirdLogin);
        server.route("authV2/thirdBind", OverseasRoutes::thirdBind);
        server.route("authV2/queryThirdUserList", OverseasRoutes::queryThirdUserList);
        server.route("baseV2/quickReg", OverseasRoutes::quickReg);
        server.route("push/thirduser/report", OverseasRoutes::pushReport);
    }

    /** The user of the third account the ticket proves, made on its first sign-in. */
    private static Object thirdLogin(JsonObject body, Map<String, String> headers) {
        if (!Store.signatureOk(body, headers)) {
            return Envelope.fail(1014, "invalid signature");
        }
        Object[] third = verify(body);
        if (third[1] == null) {
            return Envelope.fail(1052, (String) third[0]);
        }
        int channel = (Integer) third[0];
        Store.User user = Store.byThird(channel, (String) third[1]);
        boolean registered = user == null;
        if (registered) {
            user = Store.newUser();
            user.thirdIds.put(channel, (String) third[1]);
        }
        return Envelope.ok(loginData(user, registered, headers));
    }

    /** Binds the third account the ticket proves to the user of unifiedToken. */
    private static Object thirdBind(JsonObject body, Map<String, String> headers) {
        if (!Store.signatureOk(body, headers)) {
            return Envelope.fail(1014, "invalid signature");
        }
        Store.User user = Store.byToken(text(body, "unifiedToken"));
        if (user == null) {
            return Envelope.fail(1055, "token invalid or expired");
        }
        Object[] third = verify(body);
        if (third[1] == null) {
            return Envelope.fail(1052, (String) third[0]);
        }
        int channel = (Integer) third[0];
        Store.User owner = Store.byThird(channel, (String) third[1]);
        if (owner != null && owner != user) {
            return Envelope.fail(1054, "this third-party account is bound to another account");
        }
        if (owner == null && user.thirdIds.containsKey(channel)) {
            return Envelope.fail(1087, "this account is bound to another account of that platform");
        }
        user.thirdIds.put(channel, (String) third[1]);
        return Envelope.ok(null);
    }

    /** ThirdInfos: {"thirdInfos": [{thirdChannelId, tenementId, accountNum, thirdUserId}]}. */
    private static Object queryThirdUserList(JsonObject body, Map<String, String> headers) {
        Store.User user = Store.byToken(text(body, "unifiedToken"));
        if (user == null) {
            return Envelope.fail(1055, "token invalid or expired");
        }
        List<Map<String, Object>> infos = new ArrayList<>();
        user.thirdIds.forEach((channel, thirdUserId) -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("thirdChannelId", channel);
            info.put("tenementId", Integer.parseInt(headers.getOrDefault("tenementid", "0")));
            info.put("accountNum", user.userId);
            info.put("thirdUserId", thirdUserId);
            infos.add(info);
        });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("thirdInfos", infos);
        return Envelope.ok(data);
    }

    /** The tourist login: the account of the device id in the imei header, made on its first call. */
    private static Object quickReg(JsonObject body, Map<String, String> headers) {
        if (!Store.signatureOk(body, headers)) {
            return Envelope.fail(1014, "invalid signature");
        }
        String deviceId = headers.get("imei");
        if (deviceId == null || deviceId.isEmpty()) {
            return Envelope.fail(1059, "device id missing");
        }
        Store.User user = Store.USERS.get(TOURISTS.getOrDefault(deviceId, ""));
        boolean registered = user == null;
        if (registered) {
            user = Store.newUser();
            TOURISTS.put(deviceId, user.userId);
        }
        return Envelope.ok(loginData(user, registered, headers));
    }

    /** Store's login data, plus isLogin for the clients that read it into a UToken with Gson (MiniResponse). */
    private static Map<String, Object> loginData(Store.User user, boolean registered, Map<String, String> headers) {
        Map<String, Object> data = Store.loginData(user, registered, headers.get("tenementid"));
        data.put("isLogin", !registered);
        return data;
    }

    /** PushResponse {data, meta{success, code, msg}}: a report needs the tenement, the push token and the role. */
    private static Object pushReport(JsonObject body, Map<String, String> headers) {
        Map<String, Object> meta = new LinkedHashMap<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        String missing = text(body, "tenementId").isEmpty() ? "tenementId"
                : text(body, "thirdUin").isEmpty() ? "thirdUin" : text(body, "uin").isEmpty() ? "uin" : null;
        if (missing != null || headers.getOrDefault("authorization", "").isEmpty()) {
            meta.put("success", false);
            meta.put("code", 1018);
            meta.put("msg", "missing " + (missing == null ? "Authorization" : missing));
        } else {
            PUSH_REPORTS.add(body);
            meta.put("success", true);
            meta.put("code", 0);
            meta.put("msg", "ok");
            answer.put("data", "reported " + text(body, "thirdUin") + " for role " + text(body, "uin"));
        }
        answer.put("meta", meta);
        return answer;
    }

    /**
     * The vendor's check of a ticket, modelled on the sign-in stand-ins (stubs/): each token names its user
     * last. Answers {channel, third user id}, or {error message, null}.
     */
    private static Object[] verify(JsonObject body) {
        JsonObject ticket;
        try {
            ticket = JsonParser.parseString(text(body, "ticket")).getAsJsonObject();
            TICKETS.add(ticket);
        } catch (RuntimeException e) {
            return new Object[]{"ticket is not a JSON object", null};
        }
        int category = ticket.has("categoryThirdChannelId") ? ticket.get("categoryThirdChannelId").getAsInt() : 0;
        String openId = text(ticket, "openId");
        String token = text(ticket, "thirdToken");
        if (category == VK) {
            return ownedBy(VK, text(ticket, "accessToken"), "vk-token.", openId);
        }
        if (category == YANDEX) {
            String code = text(ticket, "authCode");
            return ownedBy(YANDEX, code, "y0_.", code.substring(code.lastIndexOf('.') + 1));
        }
        if (category == ZALO || ticket.has("codeVerifier")) {
            // "zalo-code.<app>.<user>.<challenge>": PKCE, the challenge is the verifier's SHA-256, base64url.
            String code = text(ticket, "authCode");
            int last = code.lastIndexOf('.');
            if (!code.startsWith("zalo-code.") || last < 0 || !code.substring(last + 1).equals(challenge(text(ticket, "codeVerifier")))) {
                return new Object[]{"zalo code or verifier invalid", null};
            }
            String rest = code.substring(0, last);
            return new Object[]{ZALO, rest.substring(rest.lastIndexOf('.') + 1)};
        }
        if (category != 0) {
            return new Object[]{"unknown categoryThirdChannelId " + category, null};
        }
        return token.startsWith("fb-token.") ? ownedBy(FACEBOOK, token, "fb-token.", openId)
                : ownedBy(GOOGLE, token, "id-token.", openId);
    }

    private static Object[] ownedBy(int channel, String token, String prefix, String user) {
        if (user.isEmpty() || !token.startsWith(prefix) || !token.endsWith("." + user)) {
            return new Object[]{"third token invalid for channel " + channel, null};
        }
        return new Object[]{channel, user};
    }

    private static String challenge(String verifier) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sha);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }
}
