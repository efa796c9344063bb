/*
 * Static helpers shared across the SDK: result JSON for the game, the last pay parameters, channel
 * and product lookups, event reporting through one tracker entry point, warning dialogs on the
 * main thread, the pay channel-to-method table and the pay signature source string. The only
 * mutable state is mPayParams, a plain static with no synchronization, so readers see whatever was
 * set last. Both event reporters copy the caller's map before adding to it and funnel into track,
 * which absorbs tracker errors.
 */
package com.lorvera.rhsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.zentelio.open.login.util.MethodUtils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import cn.belretra.client.tracker.ReliableTracker;

/**
 * SDK 工具方法
 */
public class MNWUtils {
    /**
     * 最近一次支付的参数
     */
    private static MNWPayParams mPayParams;

    /**
     * 支付通道 id 与支付方式
     */
    private static final Map<String, String> PAY_METHODS = new HashMap<>();

    static {
        // Keys are channel ids as strings, so an int id must be converted with String.valueOf
        // before lookup; the table is filled only here and read only by getPayMethod.
        PAY_METHODS.put("66", "wx_native_ch");
        PAY_METHODS.put("67", "wx_h5_ch");
        PAY_METHODS.put("105", "rustore_ch");
        PAY_METHODS.put("1011", "upay_wallet_ch");
        PAY_METHODS.put("1012", "payermax_ch");
    }

    public interface DialogListener {
        void onSuccess();

        void onFailure();
    }

    public static boolean isClassExists(String className) {
        return MethodUtils.isClassExists(className);
    }

    /**
     * 返回给游戏的结果 {"code":..,"msg":..}
     */
    public static String getResultJson(int code, String msg) {
        try {
            JSONObject json = new JSONObject();
            // org.json drops the key when msg is null, so the result is then just the code.
            json.put("code", code);
            json.put("msg", msg);
            return json.toString();
        } catch (Exception e) {
            // The fallback keeps the code even if building the JSON fails; msg is left out so no
            // escaping is needed.
            return "{\"code\":" + code + "}";
        }
    }

    public static MNWPayParams getmPayParams() {
        return mPayParams;
    }

    public static void setmPayParams(MNWPayParams payParams) {
        mPayParams = payParams;
    }

    public static boolean isOverseas() {
        return MNWUser.getInstance().isOverseas();
    }

    /**
     * 渠道名 (manifest meta-data ClientChId)
     */
    public static String getChannelName() {
        // A missing value becomes "", so callers need no null check.
        String name = MNWSDK.getInstance().getSDKParams().getString("ClientChId");
        return name == null ? "" : name;
    }

    /**
     * 产品 id: the tenement id of the init config
     */
    public static Object getProductionId() {
        return MNWSDK.getInstance().getAppID();
    }

    /**
     * 事件上报: the event map and the business JSON go to the tracker as one event.
     */
    public static void mergeEventReport(Map<String, Object> event, JSONObject busi) {
        // Copies the map so the caller's event map stays untouched; busi keys override event keys
        // of the same name, e.g. event {eventName=login, step=1} with busi {step:2} sends step=2.
        Map<String, Object> properties = new HashMap<>(event);
        if (busi != null) {
            Iterator<String> keys = busi.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns nested values as JSONObject or JSONArray and a JSON null as
                // JSONObject.NULL, and they are passed on that way.
                properties.put(key, busi.opt(key));
            }
        }
        // The name is read from the original event map, so an eventName in busi changes the
        // property but not the tracked name; a missing name becomes the text "null".
        track(String.valueOf(event.get("eventName")), properties);
    }

    /**
     * 一键登录事件上报
     */
    public static void reportShanYanEvent(Map<String, Object> event) {
        // Nothing is merged here; the whole event map, eventName included, is sent as properties.
        track(String.valueOf(event.get("eventName")), new HashMap<>(event));
    }

    private static void track(String eventName, Map<String, Object> properties) {
        try {
            ReliableTracker.INSTANCE.track(eventName, properties);
        } catch (Exception e) {
            // The tracker is started by MNWSDK.init; events before that are only logged.
            MNWLogger.getInstance().e("event report failed:" + eventName + ", " + e.getMessage());
        }
    }

    public static void showWarnDialog(String title, String msg, String button, boolean isForce) {
        showWarnDialog(title, msg, button, isForce, null);
    }

    /**
     * 提示弹框. Without a listener the button leaves the game. isForce: the dialog cannot be
     * dismissed without the button; otherwise dismissing it calls onFailure.
     */
    public static void showWarnDialog(String title, String msg, String button, boolean isForce, DialogListener listener) {
        // Everything, reading the current Activity included, runs on the main thread, so the
        // Activity is checked when the dialog is built rather than when this method is called.
        MNWSDK.getInstance().runOnMainThread(() -> {
            Activity activity = MNWSDK.getInstance().getContext();
            // A missing or finishing Activity drops the dialog silently, and no listener method is
            // called.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setCancelable(!isForce)
                    .setPositiveButton(button, (dialog, which) -> {
                        // A dismiss through the button does not fire the cancel listener, so
                        // onSuccess and onFailure never both run for one dialog.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSuccess();
                        } else {
                            // Finishes the Activity captured when the dialog was built.
                            activity.finish();
                        }
                    });
            if (listener != null) {
                // Only a cancel reaches onFailure; with isForce the dialog is not cancelable, so
                // onFailure cannot fire.
                builder.setOnCancelListener(dialog -> listener.onFailure());
            }
            builder.show();
        });
    }

    /**
     * 通道 id 对应的支付方式; "" when unknown.
     */
    public static String getPayMethod(String thirdChannelId) {
        // Example: "66" gives wx_native_ch, while null or an unknown id gives "".
        String method = PAY_METHODS.get(thirdChannelId);
        return method == null ? "" : method;
    }

    /**
     * 支付签名原文: "k=v&" for each key in order (values URL-encoded in charset), then the pay key.
     */
    public static String payParamsSortFormat(TreeMap<String, String> params, String charset) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Example: {a=1, b=x y} with UTF-8 gives a=1&b=x+y& followed by the pay key; keys are
            // not encoded, and an unsupported charset throws to the caller.
            sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, charset)).append("&");
        }
        // The pay key follows the last & with no extra separator; with empty params the result is
        // the pay key alone.
        sb.append(MNWSDK.getInstance().getPayKey());
        return sb.toString();
    }
}
