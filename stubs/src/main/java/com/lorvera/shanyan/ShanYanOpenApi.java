// Stand-in for the one-key login (JVerification wrapper) SDK: init and pre-login succeed, and the
// login completes with a token made from its inputs; the page is closed only by a test's call
// (not the vendor's code).
package com.lorvera.shanyan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorvera.shanyan.listener.JInitListener;
import com.lorvera.shanyan.listener.JLoginAuthListener;
import com.lorvera.shanyan.listener.JPageEventListener;
import com.lorvera.shanyan.listener.JPreLoginListener;

import java.util.List;

import cn.jiguang.verifysdk.api.PrivacyBean;

public class ShanYanOpenApi {
    private static final String TAG = "ShanYanOpenApi";
    private static JPageEventListener pageEventListener;

    public static void initJVerification(Context context, boolean isDebug, JInitListener listener) {
        Log.i(TAG, "initJVerification|debug:" + isDebug);
        listener.onInitSuccess();
    }

    public static void preVerifyLogin(Context context, JPreLoginListener listener) {
        listener.onPreLoginSuccess();
    }

    public static void setCustomUIConfig(Activity activity, String uiConfig, List<PrivacyBean> privacyBeans,
                                         boolean isDialog, JPageEventListener listener) {
        Log.i(TAG, "setCustomUIConfig|uiConfig:" + uiConfig + ", privacy:" + (privacyBeans == null ? 0 : privacyBeans.size()));
        pageEventListener = listener;
    }

    public static void loginAuth(Activity activity, boolean autoFinish, boolean isDialog,
                                 JLoginAuthListener listener, JPageEventListener eventListener) {
        pageEventListener = eventListener;
        String pkg = activity == null ? "" : activity.getPackageName();
        listener.onLoginSuccess("opToken_" + pkg + "_" + autoFinish + "_" + isDialog, "CM");
    }

    /**
     * For tests: the user closes the auth page (event 1).
     */
    public static void closeAuthPage() {
        if (pageEventListener != null) {
            pageEventListener.onEvent(1, "");
        }
    }
}
