/*
 * Base for the SDK's Retrofit clients. executeRequest runs a call asynchronously and maps its
 * outcome onto an ISmartCallback. fillHeaders builds the signed header set that each request
 * sends. The overrides give BaseTaskClient its debug flag and its base URL from MNWSDK.
 */
package com.lorvera.rhsdk.recreate.base;

import com.zentelio.smarttask.base.BaseTaskClient;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.util.SignUtil;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MiniBaseClient extends BaseTaskClient {

    private final boolean testEnv;

    protected MiniBaseClient(boolean testEnv) {
        this.testEnv = testEnv;
    }

    /**
     * A null call does nothing, and the callback is then never invoked.
     */
    protected <T> void executeRequest(Call<T> call, ISmartCallback<T> callback) {
        if (call != null) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    if (callback != null) {
                        // A non-2xx status becomes a RuntimeException carrying the code and
                        // message, so onSucceed sees only 2xx bodies, which may still be null.
                        if (response.isSuccessful()) {
                            T body = response.body();
                            callback.onSucceed(body);
                        } else {
                            callback.onFailed(new RuntimeException("code:" + response.code() + ", message:" + response.message()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    if (callback != null) {
                        callback.onFailed(t);
                    }
                }
            });
        }
    }

    protected Map<String, String> fillHeaders(Map<String, Object> parameter) {
        Map<String, String> map = new HashMap<>();
        // One reading of the clock feeds both the signature and the timestamp header, so the
        // server can recompute the same sign. Two separate readings could differ.
        long now = System.currentTimeMillis();
        String sign = SignUtil.getSign(parameter, String.valueOf(now),getAppKey());
        map.put("Authorization", sign);
        map.put("imei", MNWSDK.getInstance().getMsaOaid());
        map.put("model", PhoneInfoUtil.getPhoneModel());
        map.put("udid", PhoneInfoUtil.getIMEI(MNWSDK.getInstance().getApplication()));
        map.put("mac", PhoneInfoUtil.getMAC(MNWSDK.getInstance().getApplication()));
        map.put("versionName", PhoneInfoUtil.getVersionName(MNWSDK.getInstance().getContext()));

        map.put("platform", "android");
        String netIp = PhoneInfoUtil.getNetIp();
        map.put("ip", netIp);
        map.put("thirdChannelId", String.valueOf(MNWSDK.getInstance().getCurrChannel()));
        map.put("tenementId", String.valueOf(MNWSDK.getInstance().getAppID()));
        map.put("timestamp", String.valueOf(now));
        map.put("busiExt", MNWSDK.getInstance().getExtensionParams());
        /*不走重试逻辑*/
        map.put("retry_close", "close");
        map.put("checkLengthError", "open");
        return map;
    }

    /**
     * fillHeaders calls this on every request to get the signing key, so a subclass can override
     * it to sign with a different key.
     */
    protected  String getAppKey (){
        return MNWSDK.getInstance().getAppKey();
    }

    @Override
    protected boolean isDebug() {
        return testEnv;
    }

    @Override
    protected String fillBaseUrl() {
        return MNWSDK.getInstance().wrapServerUrl();
    }
}
