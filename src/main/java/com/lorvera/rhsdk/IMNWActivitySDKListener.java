/*
 * The game's receiver for SDK events. MNWSDK forwards onResult, onAuthResult, onLoginResult,
 * onLogout, onSwitchAccount() and onSureQuitResult to the one listener set, and drops them while
 * none is set.
 */
package com.lorvera.rhsdk;

import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;

/**
 * SDK 回调监听, set through MNWSDK.setSDKListener.
 */
public interface IMNWActivitySDKListener {

    /**
     * SDK常规结果回调
     */
    void onResult(int code, String msg);

    /**
     * 登录成功回调
     */
    void onAuthResult(UToken token);

    void onLoginResult(String result);

    void onRealNameResult(URealNameInfo realNameInfo);

    void onLogout();

    void onSwitchAccount(String result);

    void onSwitchAccount();

    void onSureQuitResult();

    void onCancelQuitResult();
}
