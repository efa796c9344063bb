/*
 * Sends signed POSTs to the own-account endpoints through one Retrofit service built by the base
 * client, and hands each response body to the caller as a String. A single instance is cached per
 * process and rebuilt when the requested environment flag changes, so the first caller passing a
 * different flag replaces the client for everyone. Retrofit resolves the path constants, passed
 * through @Url, against the service's base URL.
 */
package com.lorvera.rhsdk.recreate.user;

import com.lorvera.rhsdk.recreate.base.MiniBaseClient;
import com.zentelio.smarttask.base.ISmartCallback;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Own-account endpoints (login, register, codes, bind, reset, real name, account info), signed
 * like the other MiniBaseClient calls. The callback gets the raw body text.
 */
public class MiniAccountTaskClient extends MiniBaseClient {
    public static final String PATH_LOGIN = "baseV2/ownLogin";
    public static final String PATH_REGISTER = "baseV2/register";
    public static final String PATH_SEND_VCODE = "baseV2/sendVCode";
    public static final String PATH_SEND_BIND_VCODE = "baseV2/sendBindVCode";
    public static final String PATH_CHECK_VCODE = "baseV2/checkVCode";
    public static final String PATH_BIND_OPERATE = "baseV2/bindOperate";
    public static final String PATH_CHANGE_BIND = "baseV2/changeBind";
    public static final String PATH_RESET_PWD = "baseV2/resetPassword";
    public static final String PATH_REAL_NAME = "realV2/authenticate";
    public static final String PATH_ACCOUNT_INFO = "baseV2/queryAccountInfo";
    public static final String PATH_THIRD_LOGIN = "authV2/thirdLogin";

    /**
     * instance and isTestEnv change together, only inside the synchronized getInstance.
     */
    private static MiniAccountTaskClient instance;
    private static boolean isTestEnv = false;
    private final MniAccountService service;

    public static synchronized MiniAccountTaskClient getInstance(boolean testEnv) {
        // Example: getInstance(false) followed by getInstance(true) builds a new client, and a
        // later getInstance(true) reuses it.
        if (instance == null || isTestEnv != testEnv) {
            isTestEnv = testEnv;
            instance = new MiniAccountTaskClient(testEnv);
        }
        return instance;
    }

    private MiniAccountTaskClient(boolean testEnv) {
        super(testEnv);
        // post reports a null service through onFailed on each call instead of failing here.
        service = getService(MniAccountService.class);
    }

    /**
     * A failed request reaches onFailed; the body of any 2xx answer reaches onSucceed ("" if none).
     */
    public void post(String path, Map<String, Object> params, ISmartCallback<String> callback) {
        if (service == null) {
            // The caller still gets exactly one callback even though no request is sent.
            callback.onFailed(new IllegalStateException("service is null"));
            return;
        }
        // Headers come from fillHeaders and the body from toRequestBody, and both are built from
        // the same params map.
        executeRequest(service.post(path, fillHeaders(params), toRequestBody(params)), new ISmartCallback<ResponseBody>() {
            @Override
            public void onSucceed(ResponseBody body) {
                String text;
                try {
                    // string() reads the whole body and can throw on a broken stream; that error
                    // goes to onFailed instead of onSucceed.
                    text = body == null ? "" : body.string();
                } catch (Exception e) {
                    callback.onFailed(e);
                    return;
                }
                // Called outside the try, so an exception thrown by the caller's onSucceed is not
                // taken for a read error and followed by a second callback to onFailed.
                callback.onSucceed(text);
            }

            @Override
            public void onFailed(Throwable e) {
                callback.onFailed(e);
            }
        });
    }
}
