// Stand-in for the Zalo SDK (OAuth): plain, only what the SDK calls (not the vendor's code).
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zing.zalo.zalosdk.oauth.model.ErrorResponse;

/**
 * An authentication completes on the main thread with the code "zalo-code.<appID>.<user>.<codeChallenge>"
 * (appID from meta-data com.zing.zalo.zalosdk.appID, user made from it and the package), so the verifier can be
 * checked against it.
 * It fails with -7008 (cancelled) only after a test called {@link #cancelNextLogin()}.
 */
public enum ZaloSDK {
    Instance;

    private static volatile boolean cancelNext;

    /** Test hook: the next authentication answers error -7008. */
    public static void cancelNextLogin() {
        cancelNext = true;
    }

    /**
     * Completes without opening Zalo or a web page, whatever loginVia says, unlike the Zalo SDK.
     */
    public void authenticateZaloWithAuthenType(Activity activity, LoginVia loginVia, String codeChallenge,
                                               OAuthCompleteListener listener) {
        boolean cancel = cancelNext;
        cancelNext = false;
        String appId = appId(activity);
        String user = String.valueOf(Math.abs((long) (appId + "/" + activity.getPackageName()).hashCode()));
        String code = "zalo-code." + appId + "." + user + "." + codeChallenge;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancel) {
                listener.onAuthenError(new ErrorResponse(-7008, "user cancelled"));
            } else {
                listener.onGetOAuthComplete(new OauthResponse(code));
            }
        });
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Empty in this stub; the Zalo SDK clears the stored login here.
     */
    public void unauthenticate() {
    }

    private String appId(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : String.valueOf(metaData.get("com.zing.zalo.zalosdk.appID"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
