/*
 * Two context helpers: a short Toast posted through the SDK's main-thread runner, and a string
 * resource looked up by name at run time.
 */
package com.lorvera.rhsdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.lorvera.rhsdk.MNWSDK;

/**
 * 资源与提示工具
 */
public class ResourceHelper {

    /**
     * Toast 提示; posted to the main thread.
     */
    public static void showTipStr(Context context, String msg) {
        if (context == null) {
            return;
        }
        MNWSDK.getInstance().runOnMainThread(
                () -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    /**
     * 按名称取字符串资源; "" when there is none.
     */
    public static String getString(Context context, String name) {
        if (context == null) {
            return "";
        }
        // getIdentifier returns 0 when the app package has no string resource by that name, and
        // that maps to "".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
