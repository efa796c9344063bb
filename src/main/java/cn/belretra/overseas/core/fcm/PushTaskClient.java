/*
 * Singleton HTTP client that reports this device's push token, the player's role and device
 * details to a push server. doReport builds a parameter map, signs it into an Authorization
 * header, sends it as a JSON body, and forwards the Retrofit result to an ISmartCallback. The
 * static testEnv flag is written by every getInstance call and chooses the base URL and debug
 * mode. The push token is kept in a static field backed by SimplePreference, so it survives
 * process restarts.
 */
package cn.belretra.overseas.core.fcm;

import android.os.Build;
import android.text.TextUtils;

import com.zentelio.minicore.net.okhttp.OkHttpService;
import com.zentelio.smarttask.base.BaseTaskClient;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.recreate.util.SignUtil;
import com.lorvera.rhsdk.utils.SimplePreference;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushTaskClient extends BaseTaskClient {

    /**
     * Created once in the constructor; doReport returns without calling back when this is null.
     */
    private final PushService service;

    /**
     * Static and overwritten by each getInstance call, so the most recent caller's flag is the one
     * isDebug and fillBaseUrl read.
     */
    private static boolean testEnv;

    /**
     * Signs the same map that doReport later sends as the body, so every parameter must be in the
     * map before this is called.
     */
    private Map<String, String> fillHeaders(HashMap<String, Object> data) {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", SignUtil.getSign(data, null, MNWSDK.getInstance().getPushKey()));
        header.put("retry_close", "close");
        header.put("checkLengthError", "open");

        return header;
    }

    @Override
    protected boolean isDebug() {
        return testEnv;
    }

    @Override
    protected String fillBaseUrl() {
        if (testEnv) {
            return "https://agg-test.example/push/";
        }
        return "https://agg.example/push/";
    }

    private static final String KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN";

    /**
     * In-memory copy of the persisted token; empty or null means it has not been loaded yet.
     */
    private static String pushToken;

    private PushTaskClient() {
        service = getService(PushService.class);
    }

    /**
     * doReport passes the push token as thirdUid, so it is sent under the key thirdUin. timestamp
     * is milliseconds since the epoch as a decimal string.
     */
    private void wrapReportParams(Map<String, Object> data, String thirdUid, String roleId, String roleName, String eventTime) {
        data.put("tenementId", String.valueOf(MNWSDK.getInstance().getAppID()));
        data.put("thirdUin", thirdUid);
        data.put("uin", roleId);
        data.put("nickname", roleName);
        data.put("mergePushId", MNWSDK.getInstance().getPushId());
        data.put("mergeUserId", MNWSDK.getInstance().getUToken().getUserId());
        data.put("mergeChannelId", "2");
        data.put("deviceId", PhoneInfoUtil.getIMEI(MNWSDK.getInstance().getApplication()));
        data.put("version", PhoneInfoUtil.getVersionName(MNWSDK.getInstance().getContext()));
        data.put("country", Locale.getDefault().getCountry());
        data.put("language", Locale.getDefault().getLanguage());
        data.put("os", "android");
        data.put("model", PhoneInfoUtil.getPhoneModel());
        data.put("osVersion", Build.VERSION.RELEASE);
        data.put("timestamp", eventTime);

    }

    /**
     * Stores the flag before touching Holder, so the constructor, which runs on the first call,
     * already sees that call's flag.
     */
    public static PushTaskClient getInstance(boolean pushTestEnv) {
        testEnv = pushTestEnv;
        return Holder.INSTANCE;
    }

    /**
     * Call order is build, sign, send: the body map must be complete when fillHeaders signs it.
     */
    public void doReport(String roleId, String roleName, final ISmartCallback<PushResponse> callback) {
        if (null == service) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        wrapReportParams(data, getPushToken(), roleId, roleName, String.valueOf(System.currentTimeMillis()));
        Map<String, String> headers = fillHeaders(data);
        service.reportPushData(headers, toRequestBody(data)).enqueue(new Callback<PushResponse>() {
            @Override
            public void onResponse(Call<PushResponse> call, Response<PushResponse> response) {
                if (callback != null) {
                    // A 2xx response passes its body, which may be null. Any other status becomes
                    // a RuntimeException carrying the code and message.
                    if (response.isSuccessful()) {
                        PushResponse body = response.body();
                        callback.onSucceed(body);
                    } else {
                       callback.onFailed(new RuntimeException("code:" + response.code() + ", message:" + response.message()));
                    }
                }
            }

            @Override
            public void onFailure(Call<PushResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onFailed(t);
                }
            }
        });
    }

    /**
     * Sends the parameter map as a JSON request body.
     */
    @Override
    protected RequestBody toRequestBody(Map<String, Object> parameters) {
        return OkHttpService.service().newJsonRequestBody().setMap(parameters);
    }

    /**
     * Lazy holder: INSTANCE is created when Holder is first accessed, and JVM class initialization
     * makes that creation happen only once across threads.
     */
    private static class Holder {
        private static final PushTaskClient INSTANCE = new PushTaskClient();
    }

    /**
     * Updates both the memory copy and the stored preference, so later getPushToken calls need no
     * disk read.
     */
    public static void cachePushToken(String token) {
        pushToken = token;
        SimplePreference.putString(KEY_PUSH_TOKEN, token, MNWSDK.getInstance().getApplication());
    }

    /**
     * When the memory copy is empty, reloads from preferences, defaulting to an empty string. A
     * token that was never cached therefore triggers a reload on every call.
     */
    public static String getPushToken() {
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = SimplePreference.getString(KEY_PUSH_TOKEN, "", MNWSDK.getInstance().getApplication());
        }
        return pushToken;
    }

}
