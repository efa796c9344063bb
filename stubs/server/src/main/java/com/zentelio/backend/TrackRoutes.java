// Stand-in backend (see BackendServer): the track endpoints.
package com.zentelio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackRoutes {
    /** The report key of the tenement the example game and the tests init with. */
    static final String REPORT_KEY = "report-key";

    /** Every accepted collect request's "req" array (one item an event), in arrival order. */
    public static final List<JsonArray> BATCHES = new CopyOnWriteArrayList<>();

    /** For tests: non-zero makes every collect answer this code (e.g. 500, a server failure) and keep nothing. */
    public static volatile int failCode;

    /** For tests: when set, the next accepted answer names these ids as succeeded and failed (then they are cleared). */
    public static volatile List<String> nextSuccessIds;
    public static volatile List<String> nextFailedIds;

    private TrackRoutes() {
    }

    static void register(BackendServer server) {
        server.route("json/collect/batchAccountCollect", TrackRoutes::collect);
    }

    /** TrackUploader: body {"req":[eventData...]}, Authorization md5("componentId=C&tenementId=T&timestamp=TS&" + report key). */
    private static Object collect(JsonObject body, Map<String, String> headers) {
        String tenementId = headers.get("tenementid");
        String timestamp = headers.get("timestamp");
        if (tenementId == null || tenementId.isEmpty() || timestamp == null || !"101".equals(headers.get("mversion"))) {
            return answer(400, "missing headers");
        }
        String componentId = headers.getOrDefault("componentid", "");
        String sign = Store.md5("componentId=" + componentId + "&tenementId=" + tenementId + "&timestamp=" + timestamp + "&" + REPORT_KEY);
        if (!sign.equals(headers.get("authorization"))) {
            return answer(401, "bad sign");
        }
        JsonElement req = body.get("req");
        if (req == null || !req.isJsonArray()) {
            return answer(400, "no req");
        }
        if (failCode != 0) {
            return answer(failCode, "server failure");
        }
        BATCHES.add(req.getAsJsonArray());
        Map<String, Object> answer = answer(200, "ok");
        answer.put("successIds", nextSuccessIds);
        answer.put("failedIds", nextFailedIds);
        nextSuccessIds = null;
        nextFailedIds = null;
        return answer;
    }

    /** TrackResponse: {code (200 or 0 ok), message, successIds, failedIds}. */
    private static Map<String, Object> answer(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }
}
