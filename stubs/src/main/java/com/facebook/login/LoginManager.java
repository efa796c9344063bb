// Stand-in for the Facebook Android SDK: plain, only what the SDK calls (not the vendor's code).
package com.facebook.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * A login completes on the main thread with a token made from the app id (meta-data
 * com.facebook.sdk.ApplicationId) and the package; it is cancelled only after a test called
 * {@link #cancelNextLogin()}.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile boolean cancelNext;

    private volatile FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next login answers onCancel. */
    public static void cancelNextLogin() {
        cancelNext = true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager argument is ignored and only the latest callback is kept, unlike the
        // Facebook SDK, which delivers the result through the CallbackManager from
        // onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        boolean cancel = cancelNext;
        cancelNext = false;
        String appId = appId(activity);
        // The user id is the absolute hash of the app id, a slash and the package name, so one app
        // always gets the same id and token across logins.
        String userId = String.valueOf(Math.abs((long) (appId + "/" + activity.getPackageName()).hashCode()));
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> target = callback;
            if (target == null) {
                return;
            }
            if (cancel) {
                target.onCancel();
                return;
            }
            AccessToken token = new AccessToken("fb-token." + appId + "." + userId, appId, userId);
            AccessToken.setCurrentAccessToken(token);
            target.onSuccess(new LoginResult(token));
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String appId(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? "" : String.valueOf(metaData.get("com.facebook.sdk.ApplicationId"));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
