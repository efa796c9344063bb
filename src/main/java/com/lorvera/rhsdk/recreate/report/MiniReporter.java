/*
 * Sends one merge-login event per call through MNWUtils.mergeEventReport, with fixed business and
 * object fields. Any exception is caught and logged as a warning, so reporting never throws to the
 * caller.
 */
package com.lorvera.rhsdk.recreate.report;

import android.util.Log;

import com.lorvera.rhsdk.utils.MNWUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MiniReporter {
    private static final String TAG = MiniReporter.class.getSimpleName();

    public static class Constant {
        public static final String EN_SILENT_LOGIN = "silent_login_result";
    }

    public static void report(String eventName, String errorMsg, long cost, boolean isSuccess) {
        try {
            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("busiField", "server_merge_login_info_day");
            eventValues.put("objectType", "merge_login");
            eventValues.put("eventName", eventName);
            eventValues.put("productionId", MNWUtils.getProductionId());
            if (!isSuccess) {
                // Null becomes an empty string because URLEncoder.encode throws on null. The
                // message is attached only for failures.
                errorMsg = (errorMsg == null) ? "" : errorMsg;
                eventValues.put("standby1", URLEncoder.encode(errorMsg, "UTF-8"));
            }
            // A negative cost is clamped, so a cost of -5 is sent as 0.
            eventValues.put("standby2", Math.max(0L, cost));
            eventValues.put("resCode", isSuccess ? "1" : "0");
            MNWUtils.mergeEventReport(eventValues, new JSONObject());
        } catch (Exception e) {
            Log.w(TAG, "Failed to report event: " + eventName, e);
        }
    }
}
