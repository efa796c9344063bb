// Stand-in for the one-key login (JVerification wrapper) SDK: init and pre-login succeed; loginAuth shows a plain
// auth page whose login button completes with a token made from its inputs, and whose "other way" and close
// buttons send the page events 9 and 1 (not the vendor's code).
package com.lorvera.shanyan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvera.shanyan.listener.JInitListener;
import com.lorvera.shanyan.listener.JLoginAuthListener;
import com.lorvera.shanyan.listener.JPageEventListener;
import com.lorvera.shanyan.listener.JPreLoginListener;

import java.util.List;

import cn.jiguang.verifysdk.api.PrivacyBean;

public class ShanYanOpenApi {
    private static final String TAG = "ShanYanOpenApi";
    /** Page events: the auth page was closed, or the user asked for another login way. */
    public static final int EVENT_CLOSE = 1;
    public static final int EVENT_OTHER_WAY = 9;

    private static String uiConfig;
    private static List<PrivacyBean> privacyBeans;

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
        ShanYanOpenApi.uiConfig = uiConfig;
        ShanYanOpenApi.privacyBeans = privacyBeans;
    }

    /**
     * Shows the auth page on the activity (call on the main thread): the login button ("shanyan_login") answers
     * onLoginSuccess, "other way" ("shanyan_other") and close ("shanyan_close") send their page events.
     */
    public static void loginAuth(Activity activity, boolean autoFinish, boolean isDialog,
                                 JLoginAuthListener listener, JPageEventListener eventListener) {
        Dialog page = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(activity);
        number.setText("138****0000");
        root.addView(number);
        StringBuilder terms = new StringBuilder("同意");
        if (privacyBeans != null) {
            for (PrivacyBean bean : privacyBeans) {
                terms.append("《").append(bean.getName()).append("》").append(bean.getSeparator());
            }
        }
        TextView privacy = new TextView(activity);
        privacy.setText(terms);
        root.addView(privacy);
        root.addView(button(activity, "shanyan_login", "本机号码一键登录", () -> {
            if (autoFinish) {
                page.dismiss();
            }
            listener.onLoginSuccess("opToken_" + activity.getPackageName() + "_" + uiConfig, "CM");
        }));
        root.addView(button(activity, "shanyan_other", "其他方式登录", () -> {
            page.dismiss();
            eventListener.onEvent(EVENT_OTHER_WAY, "");
        }));
        root.addView(button(activity, "shanyan_close", "关闭", () -> {
            page.dismiss();
            eventListener.onEvent(EVENT_CLOSE, "");
        }));
        page.setContentView(root);
        page.setCancelable(false);
        page.show();
    }

    private static Button button(Activity activity, String tag, String text, Runnable action) {
        Button button = new Button(activity);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }
}
