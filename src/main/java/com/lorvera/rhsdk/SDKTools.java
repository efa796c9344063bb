/*
 * Reads the application's manifest meta-data through the package manager and reports network
 * connectivity. Both meta-data readers go through getMetaDataBundle, which returns null on any
 * lookup failure. Callers therefore get null or an empty SDKParams rather than an exception.
 */
package com.lorvera.rhsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * 类：SDKTools
 * 描述：读取 manifest meta-data 等工具方法
 */
public class SDKTools {

    /**
     * 读取 application 的 meta-data; null when absent. Numbers come back as their text.
     */
    public static String getMetaData(Context context, String key) {
        Bundle metaData = getMetaDataBundle(context);
        // A missing key and a key whose value is null are treated the same way.
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        return String.valueOf(metaData.get(key));
    }

    /**
     * 全部 meta-data as SDKParams
     */
    public static SDKParams getMetaDataParams(Context context) {
        SDKParams params = new SDKParams();
        Bundle metaData = getMetaDataBundle(context);
        if (metaData != null) {
            // Each non-null value is stored in its String.valueOf form, so a boolean true becomes
            // "true". Null values are skipped rather than stored as text.
            for (String key : metaData.keySet()) {
                Object value = metaData.get(key);
                if (value != null) {
                    params.put(key, String.valueOf(value));
                }
            }
        }
        return params;
    }

    private static Bundle getMetaDataBundle(Context context) {
        try {
            // metaData is null when the application declares no meta-data, and both callers treat
            // that as absent.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            MNWLogger.getInstance().e("getMetaData failed:" + e.getMessage());
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }
}
