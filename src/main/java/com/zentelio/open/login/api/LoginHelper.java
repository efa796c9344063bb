/*
 * Starts third-party logins and performs logout for the login module. wxLogin and qqLogin first
 * ask MNWUser whether the matching app is installed, and only then hand a platform code to
 * miniUserLogin, which wraps it in JSON for MNWUser's login. tapLogin skips that check.
 * miniUserLogout sends the unified token to the logout task client and routes every outcome
 * through handleLogoutResponse, which posts a logout event and then answers the caller.
 */
package com.zentelio.open.login.api;

import com.zentelio.open.component.event.SdkEvent;
import com.zentelio.open.component.event.SdkEventBus;
import com.zentelio.open.login.core.MNWSDKService;
import com.zentelio.open.login.core.MiniLoginController;
import com.zentelio.open.login.core.UnityEventHelper;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

    public static boolean wxLogin() {
        if (MNWUser.getInstance().isWXInstalled()) {
            return miniUserLogin("3");
        }
        return false;
    }

    public static boolean qqLogin() {
        if (MNWUser.getInstance().isQQInstalled()) {
            return miniUserLogin("4");
        }
        return false;
    }

    public static void tapLogin() {
        miniUserLogin("5");
    }

    /**
     * Builds {"ThirdLoginPlatform": code}, so "4" becomes {"ThirdLoginPlatform":"4"}, and passes
     * it on as a string. It returns true whenever reached, so the public methods report false only
     * when the install check fails.
     */
    private static boolean miniUserLogin(String thirdPlatform) {
        JSONObject loginData = new JSONObject();
        try {
            loginData.put("ThirdLoginPlatform", thirdPlatform);
            MNWUser.getInstance().login(loginData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static void miniUserLogout(final CallInfo callInfo) {
        // A null callInfo is replaced by logout info derived from UnityEventHelper, so the
        // response always has a target.
        final CallInfo finalCallInfo = callInfo == null ? UnityEventHelper.deriveChannelLogoutInfo() : callInfo;
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest())
                .doLogout(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                        new ISmartCallback<MiniResponse<Void>>() {
                            @Override
                            public void onSucceed(MiniResponse<Void> response) {
                                // A null response counts as a failure with a fixed message, while
                                // a non-success response carries the server's error message.
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        handleLogoutResponse(finalCallInfo, true, "");
                                    } else {
                                        handleLogoutResponse(finalCallInfo, false, response.getErrorMsg());
                                    }
                                } else {
                                    handleLogoutResponse(finalCallInfo, false, "登出失败");
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                handleLogoutResponse(finalCallInfo, false, throwable.getMessage());
                            }
                        });
    }

    private static void handleLogoutResponse(CallInfo callInfo,boolean success, String msg) {
        // The internal event carries 0 for success and 1 for failure, and it is posted before the
        // caller's response.
        SdkEventBus.postInternal(new SdkEvent.Auth.LogoutEvent(success ? 0 : 1, msg));
        if (success) {
            // Only a successful logout clears stored user info and stops the kick timer. Failures
            // answer with code 9 and leave that state untouched.
            MNWSDKService.getInstance().doWrapResponse(callInfo, 0, "登出成功", "");
            MiniLoginController.getInstance().clearUserInfo();
            MiniLoginController.getInstance().stopKickTimer();
        } else {
            MNWSDKService.getInstance().doWrapResponse(callInfo, 9, msg, "");
        }
    }
}
