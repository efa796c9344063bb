// Stand-in backend (see BackendServer): the ad endpoints. A play started for a known user gets a play id; its
// finish is checked against that play. Requests are signed as the SDK's AdTaskClient signs them (MD5 of the sorted
// key+value pairs of the signed headers and the body's plain values, then the app's ad key). Answers in the
// AdBaseResponse envelope {code, errorMsg, data}.
package com.zentelio.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AdRoutes {
    private AdRoutes() {
    }

    /** The ad key of each app id, as the game passes it to kMNWAdInit (appKey). */
    static final Map<String, String> AD_KEYS = new ConcurrentHashMap<>(Map.of("1001", "ad-app-key"));

    static final class Play {
        String userId;
        String positionId;
        boolean finished;
    }

    static final Map<String, Play> PLAYS = new ConcurrentHashMap<>();

    /** How many plays of this user were started, and how many of them finished. */
    public static int[] plays(String userId) {
        int[] counts = new int[2];
        for (Play play : PLAYS.values()) {
            if (play.userId.equals(userId)) {
                counts[0]++;
                counts[1] += play.finished ? 1 : 0;
            }
        }
        return counts;
    }

    static void register(BackendServer server) {
        server.route("ad/play/start", AdRoutes::start);
        server.route("ad/play/finish", AdRoutes::finish);
    }

    private static Object start(JsonObject body, Map<String, String> headers) {
        String error = check(body, headers);
        if (error != null) {
            return fail(1001, error);
        }
        Play play = new Play();
        play.userId = text(body, "user_id");
        play.positionId = text(body, "position_id");
        String playId = UUID.randomUUID().toString().replace("-", "");
        PLAYS.put(playId, play);
        Map<String, Object> data = new TreeMap<>();
        data.put("play_id", playId);
        data.put("risk_level", 0);
        data.put("risk_score", 0);
        return ok(data);
    }

    private static Object finish(JsonObject body, Map<String, String> headers) {
        String error = check(body, headers);
        if (error != null) {
            return fail(1001, error);
        }
        String playId = text(body, "play_id");
        Play play = playId == null ? null : PLAYS.get(playId);
        if (play == null || !play.userId.equals(text(body, "user_id"))
                || !Objects.equals(play.positionId, text(body, "position_id"))) {
            return fail(1002, "no such play");
        }
        if (play.finished) {
            return fail(1003, "play already finished");
        }
        play.finished = true;
        Map<String, Object> data = new TreeMap<>();
        data.put("play_id", playId);
        data.put("verification_status", "success");
        data.put("tobid_callback_status", "success");
        return ok(data);
    }

    /** Null when the request is signed with the app's ad key and names a known user, else what is wrong. */
    private static String check(JsonObject body, Map<String, String> headers) {
        String key = AD_KEYS.get(String.valueOf(headers.get("app_id")));
        if (key == null) {
            return "unknown app_id";
        }
        Map<String, String> signed = new TreeMap<>();
        for (String name : new String[]{"app_id", "timestamp", "nonce", "signature_method"}) {
            if (headers.get(name) != null) {
                signed.put(name, headers.get(name));
            }
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                signed.put(e.getKey(), e.getValue().getAsString());
            }
        }
        StringBuilder sb = new StringBuilder();
        signed.forEach((k, v) -> sb.append(k).append(v));
        if (!Store.md5(sb.append(key).toString()).equals(headers.get("signature"))) {
            return "bad signature";
        }
        String userId = text(body, "user_id");
        if (userId == null || !Store.USERS.containsKey(userId)) {
            return "unknown user";
        }
        return null;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }


    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new TreeMap<>();
        answer.put("code", 0);
        answer.put("errorMsg", "success");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> answer = new TreeMap<>();
        answer.put("code", code);
        answer.put("errorMsg", msg);
        return answer;
    }
}
