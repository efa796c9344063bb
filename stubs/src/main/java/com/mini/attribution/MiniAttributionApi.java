// Stand-in for the attribution SDK: logs what it is given (not the vendor's code).
package com.mini.attribution;

import android.app.Activity;
import android.util.Log;

import com.miniw.sdk.bean.OrderInfoBean;
import com.miniw.sdk.bean.RoleInfoBean;

/**
 * Each method only logs its arguments and returns; nothing is kept or sent, so the calls need no
 * order.
 */
public class MiniAttributionApi {
    private static final String TAG = "MiniAttributionApi";

    public static void sdkInit(Activity activity, int adId, boolean isTest, String imei) {
        Log.i(TAG, "sdkInit|adId:" + adId + ", isTest:" + isTest + ", imei:" + imei);
    }

    public static void sdkLogin(Activity activity, String userId, int type) {
        Log.i(TAG, "sdkLogin|userId:" + userId + ", type:" + type);
    }

    public static void sdkReportRole(Activity activity, RoleInfoBean roleInfo) {
        Log.i(TAG, "sdkReportRole|" + roleInfo);
    }

    public static void showSwitchPayment(Activity activity, OrderInfoBean orderInfo) {
        Log.i(TAG, "showSwitchPayment|" + orderInfo);
    }

    public static void customEvent(Activity activity, String eventId, String eventName, String tag, String eventInfo) {
        Log.i(TAG, "customEvent|" + eventId + ", " + eventName + ", " + tag + ", " + eventInfo);
    }
}
