/*
 * Client for the account endpoints of MniUserService. Each public method builds a parameter map,
 * signs it into headers with fillHeaders, turns the same map into the request body and hands the
 * Retrofit call to executeRequest. One instance is cached per environment flag, and asking for the
 * other flag replaces it. silentLogin also times its request and reports success or failure
 * through MiniReporter before passing the result on. If service is null, each method returns
 * without calling the callback.
 */
package com.lorvera.rhsdk.recreate.user;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.recreate.base.MiniBaseClient;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.bean.KycStateInfo;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;
import com.lorvera.rhsdk.recreate.bean.ThirdInfos;
import com.lorvera.rhsdk.recreate.report.MiniReporter;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class MiniUserTaskClient extends MiniBaseClient {

    /**
     * Set once in the constructor from the base class's getService. Every request method checks it
     * for null first.
     */
    private final MniUserService service;

    /**
     * Records which environment the cached instance was built for. getInstance compares it with
     * the requested flag to decide whether to rebuild.
     */
    private static volatile boolean isTestEnv = false;

    /**
     * Callers holding an older instance keep it after a switch. For example, getInstance(false)
     * followed by getInstance(true) yields two different objects, and the first still returns
     * false from isDebug().
     */
    public static MiniUserTaskClient getInstance(boolean testEnv) {
        if (Holder.INSTANCE == null || MiniUserTaskClient.isTestEnv != testEnv) {
            synchronized (Holder.class) {
                // This check is repeated under the lock, so two threads that disagree at the first
                // check build only one instance each in turn. The flag is written after the
                // instance, so a thread that sees the new flag outside the lock also sees it.
                if (Holder.INSTANCE == null || MiniUserTaskClient.isTestEnv != testEnv) {
                    Holder.INSTANCE = new MiniUserTaskClient(testEnv);
                    MiniUserTaskClient.isTestEnv = testEnv;
                }
            }
        }
        return Holder.INSTANCE;
    }

    /**
     * INSTANCE is volatile so a thread reading it outside the lock sees a fully built client.
     */
    private static class Holder {
        private static volatile MiniUserTaskClient INSTANCE;
    }

    /**
     * The parameter named isDebug is the test-environment flag that MiniBaseClient later returns
     * from isDebug().
     */
    private MiniUserTaskClient(boolean isDebug) {
        super(isDebug);
        service = getService(MniUserService.class);
    }

    /**
     * The same map is both signed into the headers and sent as the body, so the header signature
     * covers exactly what the body carries.
     */
    public void doLogout(String unifiedToken, ISmartCallback<MiniResponse<Void>> callback) {
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            executeRequest(service.logout(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void antiAddiction(String unifiedToken, ISmartCallback<MiniResponse<AntiAddictionData>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            executeRequest(service.antiAddiction(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void getRemainPlayTime(String unifiedToken, ISmartCallback<MiniResponse<RemainPlayTimeData>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            executeRequest(service.getRemainPlayTime(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    /**
     * Sends both the third-party ticket and the token, and both are included in the signed headers
     * and the body.
     */
    public void thirdBind(String unifiedToken, String ticket, ISmartCallback<MiniResponse<Void>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("ticket", ticket);
            params.put("unifiedToken", unifiedToken);
            executeRequest(service.thirdBind(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void queryThirdUserList(String unifiedToken, ISmartCallback<MiniResponse<ThirdInfos>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            executeRequest(service.queryThirdUserList(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void sendDelVCode(String unifiedToken, ISmartCallback<MiniResponse<Void>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            executeRequest(service.sendDelVCode(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    /**
     * A null or empty token or account number is left out of the map, so neither the signature nor
     * the body carries it. checkType and verifyCode are always put in, even when null.
     */
    public void checkVCode(String unifiedToken,String accountNum, String checkType, String verifyCode, ISmartCallback<MiniResponse<Void>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            if (! TextUtils.isEmpty(unifiedToken)) params.put("unifiedToken", unifiedToken);
            if (! TextUtils.isEmpty(accountNum)) params.put("accountNum", accountNum);
            params.put("checkType", checkType);
            params.put("verifyCode", verifyCode);
            executeRequest(service.checkVCode(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void delAccount(String unifiedToken, String verifyCode, ISmartCallback<MiniResponse<Void>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            params.put("verifyCode", verifyCode);
            executeRequest(service.delAccount(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void sendKycVCode(String unifiedToken, String phoneAreaCode, String phone, ISmartCallback<MiniResponse<Void>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            params.put("phoneAreaCode", phoneAreaCode);
            params.put("phone", phone);
            executeRequest(service.sendKycVCode(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    /**
     * All six values are put in the map unconditionally, so a null argument becomes a null entry
     * in both the signature input and the body.
     */
    public void verifyKyc(String unifiedToken, String name, String birthday,
                          String phoneAreaCode, String phone, String verifyCode, ISmartCallback<MiniResponse<Void>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            params.put("name", name);
            params.put("birthday", birthday);
            params.put("phoneAreaCode", phoneAreaCode);
            params.put("phone", phone);
            params.put("verifyCode", verifyCode);
            executeRequest(service.verifyKyc(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void queryKycStatus(String unifiedToken, ISmartCallback<MiniResponse<KycStateInfo>> callback){
        if(service != null){
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            executeRequest(service.queryKycStatus(fillHeaders(params), toRequestBody(params)), callback);
        }
    }

    public void silentLogin(String unifiedToken, ISmartCallback<MiniResponse<Void>> callback) {
        if (service != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("unifiedToken", unifiedToken);
            // The call is built, and its headers timestamped, before the timer starts. The
            // reported cost therefore covers the round trip and callback delivery only.
            Call<MiniResponse<Void>> call = service.silentLogin(fillHeaders(params), toRequestBody(params));
            // elapsedRealtime is monotonic, so a change to the wall clock during the request
            // cannot skew the cost.
            final long requestStartTime = SystemClock.elapsedRealtime();
            executeRequest(call, new ISmartCallback<MiniResponse<Void>>() {
                @Override
                public void onSucceed(MiniResponse<Void> response) {
                    try {
                        // A 2xx reply whose MiniResponse reports failure still arrives in
                        // onSucceed, and it is reported here as a failure carrying the server's
                        // error message.
                        if (response != null && response.isSuccess()) {
                            MiniReporter.report(
                                    MiniReporter.Constant.EN_SILENT_LOGIN,
                                    null,
                                    SystemClock.elapsedRealtime() - requestStartTime,
                                    true);
                        } else {
                            String errorMsg = response == null ? "response body is null" :
                                    response.getErrorMsg();
                            reportSilentLoginFailure(errorMsg, requestStartTime);
                        }
                    } finally {
                        if (callback != null) {
                            callback.onSucceed(response);
                        }
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    try {
                        // The message falls back in order: the exception's message, then its
                        // simple class name, then "unknown error" when e is null. For example, a
                        // SocketTimeoutException with no message is reported as
                        // "SocketTimeoutException".
                        String errorMsg = e == null ? null : e.getMessage();
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = e == null ? "unknown error" : e.getClass().getSimpleName();
                        }
                        reportSilentLoginFailure(errorMsg, requestStartTime);
                    } finally {
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared by both failure paths. The cost is measured at the moment this runs.
     */
    private static void reportSilentLoginFailure(String errorMsg, long requestStartTime) {
        MiniReporter.report(
                MiniReporter.Constant.EN_SILENT_LOGIN,
                errorMsg,
                SystemClock.elapsedRealtime() - requestStartTime,
                false);
    }
}
