/*
 * Static entry point. init stores the result callback and starts MNWSDKService, performRequest
 * passes a CallInfo to MiniLoginController, and onResult forwards results to the stored callback.
 * wrapCallInfo builds the CallInfo request object from a function id and an argument.
 */
package com.zentelio.open.client.api;

import android.app.Activity;
import android.util.Log;

import com.zentelio.open.login.core.MNWSDKService;
import com.zentelio.open.login.core.MiniLoginController;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.util.CommonUtil;

/**
 * 提供相关的功能操作接口，接入相关的第三方回调
 */
public class MiniClientApi {
    public static final String TAG = "MiniClientApi";

    /**
     * Set by init; before that, or if init received null, onResult drops results.
     */
    private static MiniApiCallback apiCallback;

    public static void init(Activity activity, CallInfo callInfo, MiniApiCallback callback) {
        Log.i(TAG, "init|callInfo:" + activity + callInfo + CommonUtil.printThreadInfo());
        apiCallback = callback;
        MNWSDKService.getInstance().init(activity, callInfo);
    }

    public static void performRequest(CallInfo callInfo) {
        Log.i(TAG, "performRequest|callInfo:" + callInfo + CommonUtil.printThreadInfo());
        MiniLoginController.getInstance().handleRequest(callInfo);
    }

    public static void onResult(CallInfo callInfo) {
        Log.i(TAG, "onResult|CallInfo:" + callInfo + CommonUtil.printThreadInfo());
        if (apiCallback != null) {
            apiCallback.onResponse(callInfo);
        }
    }

    /**
     * Defaults the argument to an empty string.
     */
    public static CallInfo wrapCallInfo(String functionId) {
        return wrapCallInfo(functionId, "");
    }

    public static CallInfo wrapCallInfo(String functionId, String arg) {
        // Uses the current time in milliseconds as the request id, so two calls made within the
        // same millisecond share an id.
        return wrapCallInfo(functionId, System.currentTimeMillis(), arg);
    }

    public static CallInfo wrapCallInfo(String functionId, long requestId, String arg) {
        CallInfo callInfo = new CallInfo();
        CallInfo.Request request = new CallInfo.Request();
        request.setReqId(requestId);
        request.setFun(functionId);
        request.setParam(arg);
        callInfo.setRequest(request);
        return callInfo;
    }
}
