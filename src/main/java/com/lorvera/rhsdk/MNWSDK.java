/*
 * The central singleton the rest of the SDK reads from and reports through. The host Activity
 * arrives through setContext or init, and either loads the manifest meta-data into SDKParams. init
 * then stores the RhSdkConfig, starts WorkManager and ReliableTracker, and initialises the share,
 * pay and user plugins. Account operations build a parameter map, post it with
 * MiniAccountTaskClient, and hand the body to an MNWDataParser method. Results fan out through
 * onResult and the other listener methods, and are dropped while no listener is set. clear resets
 * the per-Activity and per-user state so a new Activity can init again.
 */
package com.lorvera.rhsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.bean.ChangeBindBean;
import com.lorvera.rhsdk.bean.CheckVCodeBean;
import com.lorvera.rhsdk.bean.IdentityInfo;
import com.lorvera.rhsdk.bean.ResetPWParams;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.bean.VerCodeParams;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.plugin.MNWPay;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.plugin.share.MNWShare;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AccountInfo;
import com.lorvera.rhsdk.recreate.config.RhSdkConfig;
import com.lorvera.rhsdk.recreate.user.MiniAccountTaskClient;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.zentelio.smarttask.base.ISmartCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import cn.belretra.client.tracker.ReliableTracker;
import cn.belretra.overseas.core.OverseasSDK;
import cn.belretra.overseas.core.billing.core.BillingManager;
import cn.belretra.overseas.core.deeplink.DeepLinkProcessor;
import kotlin.Unit;

/**
 * SDK 核心: context, configuration, plugins, the current user and the result fan-out to the
 * listener set by the game layer. The settings come from the manifest meta-data (SDKParams).
 */
public class MNWSDK {
    /**
     * isTest chooses between the two hosts in getHostURL, and wrapServerUrl appends "/json/" to
     * the chosen one.
     */
    private static final String HOST_URL = "https://api.example";
    private static final String HOST_URL_TEST = "https://api-test.example";
    /**
     * The class name the type-1 plugin must have for isOverseasAuth to be true.
     */
    private static final String OVERSEAS_USER = "cn.belretra.overseas.core.OverseasUser";
    /**
     * meta-data: 包渠道号, 推送签名 key, 推送 id, 各支付方式的渠道号 (MNW_CHANNEL_ + WEIXIN_PAY/ALI_PAY/GOOGLE)
     */
    public static final String META_PKG_CHANNEL = "MNW_PKG_CHANNEL";
    public static final String META_PUSH_KEY = "MNW_PUSH_KEY";
    public static final String META_PUSH_ID = "MNW_PUSH_ID";
    public static final String META_PAY_CHANNEL_PREFIX = "MNW_CHANNEL_";

    /**
     * Not volatile; getInstance is synchronized, so every access takes the class lock.
     */
    private static MNWSDK instance;

    /**
     * Bound to the main looper at construction; runOnMainThread posts here, and clear removes
     * every pending post, delayed ones included.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The host Activity, null after clear; OverseasShare and deep-link dispatch read it.
     */
    private Activity context;
    private Application application;
    /**
     * Starts empty, so meta-data lookups find nothing until setContext has loaded them.
     */
    private SDKParams sdkParams = new SDKParams();
    private RhSdkConfig config;
    private IMNWActivitySDKListener listener;
    private ActivityCallbackAdapter activityCallback;
    /**
     * Read by getHostURL, by initTracker for debug mode, and by the account and user clients when
     * they are fetched.
     */
    private boolean isTest;
    private boolean policyGrantResult;
    /**
     * Never null: setMsaOaid turns null into "".
     */
    private String msaOaid = "";
    /**
     * Replaced, never nulled: clear and updateUToken(null) both install a fresh empty UToken.
     */
    private UToken uToken = new UToken();
    private AccountInfo accountInfo;

    private MNWSDK() {
    }

    public static synchronized MNWSDK getInstance() {
        if (instance == null) {
            instance = new MNWSDK();
        }
        return instance;
    }

    // ==================== context / lifecycle ====================

    /**
     * The host Activity; the manifest meta-data is (re)loaded into SDKParams here.
     */
    public void setContext(Activity activity) {
        this.context = activity;
        // A null Activity clears context but keeps the previous application and sdkParams.
        if (activity != null) {
            this.application = activity.getApplication();
            // Reloaded on every non-null call, so each new host Activity re-reads the manifest
            // meta-data.
            this.sdkParams = SDKTools.getMetaDataParams(activity);
        }
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * 初始化: tracker, share, pay and user plugins. The user plugin answers result 1 itself
     * (OverseasSDK.initSDK); without one the SDK answers it here.
     */
    public void init(Activity activity, RhSdkConfig rhSdkConfig) {
        // The same Activity set again skips setContext, so meta-data is not re-read; a null
        // activity keeps whatever context was set before.
        if (activity != null && activity != context) {
            setContext(activity);
        }
        // Stored before initTracker, which reads tenementId and reportKey from it.
        this.config = rhSdkConfig;
        initTracker();
        MNWShare.getInstance().init();
        MNWPay.getInstance().init();
        // Checked before MNWUser.init runs; when a type-1 plugin exists the SDK stays silent here
        // and leaves result 1 to it.
        boolean pluginAnswers = PluginFactory.getInstance().isSupportPlugin(1);
        MNWUser.getInstance().init();
        if (!pluginAnswers) {
            // The state is set before onResult, so a listener reading UConfigs.state during the
            // callback sees the new value.
            UConfigs.state = 3;
            onResult(1, "init success");
        }
    }

    private void initTracker() {
        // Library manifests are not merged here, so the SDK initialises WorkManager (it runs TrackUploadWorker).
        if (!WorkManager.isInitialized()) {
            // WorkManager.initialize throws if called twice, hence the isInitialized guard; the
            // application context is used so no Activity is kept.
            WorkManager.initialize(application, new Configuration.Builder().build());
        }
        // getAppID gives 0 until a tenementId is configured, so the tracker would get "0"; a
        // config with tenementId "1001" gives "1001".
        final String tenementId = String.valueOf(getAppID());
        final String reportKey = config == null || config.getReportKey() == null ? "" : config.getReportKey();
        ReliableTracker.INSTANCE.init(application, builder -> {
            builder.tenementAndReportKey(tenementId, reportKey);
            // isTest is read now, so setIsTest has to come before init to reach the tracker.
            builder.debugMode(isTest);
            // The builder block is a Kotlin function returning Unit, so the Java lambda has to
            // return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * Called when the host Activity is destroyed: the SDK forgets it, its listeners and the user,
     * so that a new Activity can init again.
     */
    public void clear() {
        // Drops pending and delayed main-thread posts, so nothing queued for the old Activity runs
        // after it is gone.
        mainHandler.removeCallbacksAndMessages(null);
        // application, sdkParams, isTest, policyGrantResult and msaOaid survive clear; only
        // per-Activity and per-user state is reset, and the state goes back to 1.
        context = null;
        config = null;
        listener = null;
        activityCallback = null;
        uToken = new UToken();
        accountInfo = null;
        UConfigs.state = 1;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void setSDKListener(IMNWActivitySDKListener sdkListener) {
        this.listener = sdkListener;
    }

    public void setPolicyGrantResult(boolean grant) {
        this.policyGrantResult = grant;
    }

    public boolean isPolicyGrantResult() {
        return policyGrantResult;
    }

    /**
     * 宿主 Activity 生命周期: the host forwards them here.
     */
    public void onResume() {
        // In the overseas configuration BillingManager hears onResume first, and then the adapter
        // does.
        if (isOverseasAuth()) {
            BillingManager.getInstance().onResume();
        }
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overseas result handling runs before the adapter, and both see every result; other
        // configurations skip it.
        if (isOverseasAuth()) {
            OverseasSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        // Deep links are dispatched only in the overseas configuration, only while a host Activity
        // is set, and only for a non-null intent.
        if (isOverseasAuth() && context != null && intent != null) {
            DeepLinkProcessor.INSTANCE.dispatch(context, intent);
        }
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        // Only the adapter is told; clear is not called here, so per-Activity state stays until
        // something calls it.
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline and finishes before this returns; from any
        // other thread it is queued behind earlier posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread; clear cancels it if it has not run yet.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    // ==================== environment / config ====================

    public void setIsTest(boolean test) {
        this.isTest = test;
    }

    public boolean isIsTest() {
        return isTest;
    }

    /**
     * 海外版本: the configured user plugin is the overseas one. Read before any plugin exists.
     */
    public boolean isOverseasAuth() {
        String userPlugin = PluginFactory.getInstance().getPluginName(1);
        // The configured name must equal OVERSEAS_USER and that class must also be loadable; a
        // name alone is not enough.
        return OVERSEAS_USER.equals(userPlugin) && MNWUtils.isClassExists(userPlugin);
    }

    /**
     * 租户 id (tenementId of the init config); 0 before init.
     */
    public int getAppID() {
        // A missing config or an empty tenementId gives 0; "1001" gives 1001.
        if (config == null || TextUtils.isEmpty(config.getTenementId())) {
            return 0;
        }
        return Integer.parseInt(config.getTenementId());
    }

    /**
     * 请求签名 key (loginKey)
     */
    public String getAppKey() {
        // A missing config or key gives "", never null; getPayKey follows the same rule.
        return config == null || config.getLoginKey() == null ? "" : config.getLoginKey();
    }

    /**
     * 支付签名 key (payKey)
     */
    public String getPayKey() {
        return config == null || config.getPayKey() == null ? "" : config.getPayKey();
    }

    public String getPushKey() {
        // A null lookup becomes "", so callers never see null; getPushId works the same way.
        String key = sdkParams.getString(META_PUSH_KEY);
        return key == null ? "" : key;
    }

    public String getPushId() {
        String id = sdkParams.getString(META_PUSH_ID);
        return id == null ? "" : id;
    }

    public String getHostURL() {
        return isTest ? HOST_URL_TEST : HOST_URL;
    }

    /**
     * Base URL of the backend clients (paths baseV2/..., realV2/..., authV2/..., order/...).
     */
    public String wrapServerUrl() {
        return getHostURL() + "/json/";
    }

    /**
     * 业务扩展参数: the busiExt the server gave with the current token ("" without one).
     */
    public String getExtensionParams() {
        // Gives "" when the token carries no busiExt, including the empty token left by clear.
        return uToken.getBusiExt() == null ? "" : uToken.getBusiExt();
    }

    public String getMsaOaid() {
        return msaOaid;
    }

    public void setMsaOaid(String oaid) {
        this.msaOaid = oaid == null ? "" : oaid;
    }

    /**
     * 包渠道号 (meta-data MNW_PKG_CHANNEL, 0 without it)
     */
    public int getPkgChannel() {
        return sdkParams.getInt(META_PKG_CHANNEL);
    }

    /**
     * 当前三方渠道 id of the user plugin
     */
    public int getCurrChannel() {
        return MNWUser.getInstance().getThirdChannelId();
    }

    /**
     * 支付方式对应的渠道 id (meta-data MNW_CHANNEL_<payName>), else the current channel.
     */
    public int getCurrChannel(String payName) {
        String channel = sdkParams.getString(META_PAY_CHANNEL_PREFIX + payName);
        // A per-pay-method channel in the meta-data wins, e.g. MNW_CHANNEL_GOOGLE set to "7" gives
        // 7 for payName GOOGLE; without that key the user plugin's channel is used.
        return TextUtils.isEmpty(channel) ? getCurrChannel() : Integer.parseInt(channel);
    }

    public boolean isUserSupport(String methodName) {
        return MNWUser.getInstance().isUserSupport(methodName);
    }

    // ==================== user ====================

    /**
     * 当前用户凭证; an empty token when nobody is logged in, never null.
     */
    public UToken getUToken() {
        return uToken;
    }

    public void setAuthResult(UToken token) {
        updateUToken(token);
    }

    public void updateUToken(UToken token) {
        // null becomes a fresh empty UToken, which keeps getUToken non-null.
        this.uToken = token == null ? new UToken() : token;
    }

    public void setAccountInfo(AccountInfo info) {
        this.accountInfo = info;
    }

    /**
     * 三方授权信息 (JSON text with "category") of the cached account info, "" without one.
     */
    public String getThirdUserId() {
        return accountInfo == null || accountInfo.getThirdUserId() == null ? "" : accountInfo.getThirdUserId();
    }

    // ==================== result fan-out ====================

    public void onResult(int code, String msg) {
        // Logged even when no listener is set, so results still show in the log.
        MNWLogger.getInstance().d("onResult|code:" + code + ", msg:" + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onAuthResult(UToken token) {
        if (listener != null) {
            listener.onAuthResult(token);
        }
    }

    /**
     * 三方登录结果 (GOOGLE, FACEBOOK): the third token JSON is exchanged with the server for a
     * UToken, then onAuthResult; a failure answers result 5.
     */
    public void onLoginResult(String loginResult, String platform) {
        if (listener != null) {
            // The raw third-party result reaches the listener first, before the server exchange
            // starts.
            listener.onLoginResult(loginResult);
        }
        Map<String, Object> params = new HashMap<>();
        // The whole third-party login JSON is sent as the single ticket field.
        params.put("ticket", loginResult);
        postAccount(MiniAccountTaskClient.PATH_THIRD_LOGIN, params, body ->
                MNWDataParser.parseLoginResponse(platform, body, new IMNWEventResponse<UToken>() {
                    @Override
                    public void onSucceed(UToken result) {
                        // The state is set before the listener is called: 6 on success, 4 on
                        // failure.
                        UConfigs.state = 6;
                        onAuthResult(result);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        UConfigs.state = 4;
                        // The server or parse code is wrapped inside the result JSON; the listener
                        // sees the outer code 5.
                        onResult(5, MNWUtils.getResultJson(code, msg));
                    }
                }));
    }

    /**
     * 三方账号绑定到当前账号: result 53 bound, 52 failed.
     */
    public void onThirdAccountBind(String ticket) {
        // Uses the unified token of the current uToken, so the bind targets whoever is logged in
        // now.
        MiniUserTaskClient.getInstance(isTest).thirdBind(uToken.getUnifiedToken(), ticket, new ISmartCallback<MiniResponse<Void>>() {
            @Override
            public void onSucceed(MiniResponse<Void> response) {
                if (response != null && response.isSuccess()) {
                    onResult(53, "bind success");
                } else {
                    // A null response is reported as ret -1 with a fixed message; otherwise the
                    // server's ret and error text go into the 52 result.
                    onResult(52, MNWUtils.getResultJson(response == null ? -1 : response.getRet(),
                            response == null ? "response body is null" : response.getErrorMsg()));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Transport failures also use ret -1; the message is null when the throwable is
                // null or carries none.
                onResult(52, MNWUtils.getResultJson(-1, e == null ? null : e.getMessage()));
            }
        });
    }

    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onSwitchAccount() {
        if (listener != null) {
            listener.onSwitchAccount();
        }
    }

    public void onSureQuitResult() {
        if (listener != null) {
            listener.onSureQuitResult();
        }
    }

    // ==================== own account ====================

    /**
     * 官方登录: customData holds loginType (OWN_PHONE, OWN_ACCOUNT, OWN_JG_SHAN_YAN, OWN_MIAO_YAN,
     * OWN_QUICK_REG_ACCOUNT) and its fields; all of it is sent.
     */
    public void OWNLogin(String customData, IMNWEventResponse<UToken> listener) {
        String loginType;
        Map<String, Object> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(customData);
            // optString gives "" when loginType is absent, and that "" is passed to the parser as
            // the type.
            loginType = json.optString("loginType");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt keeps each value's JSON type; unlike the put helper, this copy does not
                // filter values.
                params.put(key, json.opt(key));
            }
        } catch (Exception e) {
            // Malformed JSON goes to the given listener with code 39 rather than through onResult,
            // and nothing is sent.
            listener.onFailed(39, e.getMessage());
            return;
        }
        // Copied into a final local so the lambda can capture it.
        final String type = loginType;
        postAccount(MiniAccountTaskClient.PATH_LOGIN, params, body -> MNWDataParser.parseLoginResponse(type, body, listener));
    }

    public void registerAccount(String accountNum, String pwd, IMNWEventResponse<UToken> listener) {
        Map<String, Object> params = new HashMap<>();
        // put skips nulls, so a null field is left out of the body instead of being sent empty.
        put(params, "accountNum", accountNum);
        put(params, "passWord", pwd);
        postAccount(MiniAccountTaskClient.PATH_REGISTER, params, body -> MNWDataParser.parseRegisterResponse(body, listener));
    }

    public void getVerificationCode(VerCodeParams verCodeParams, IMNWEventResponse<String> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "accountNum", verCodeParams.getAccountNum());
        put(params, "phoneAreaCode", verCodeParams.getPhoneAreaCode());
        put(params, "unifiedToken", verCodeParams.getUnifiedToken());
        put(params, "verifyWay", verCodeParams.getVerifyWay());
        // The enum is sent by its name(); a null type leaves the field out.
        put(params, "verCodeType", verCodeParams.getVerCodeType() == null ? null : verCodeParams.getVerCodeType().name());
        // 31 is passed to parseCommonResult here and in getBindAccountVercode; checkVerifyCode
        // passes 32.
        postAccount(MiniAccountTaskClient.PATH_SEND_VCODE, params, body -> MNWDataParser.parseCommonResult(body, 31, listener));
    }

    public void getBindAccountVercode(BindOrNotVCodeBean bean, IMNWEventResponse<String> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "unifiedToken", bean.getUnifiedToken());
        put(params, "phoneAreaCode", bean.getPhoneAreaCode());
        put(params, "phone", bean.getPhone());
        put(params, "bindOrNotVCodeType", bean.getBindOrNotVCodeType());
        postAccount(MiniAccountTaskClient.PATH_SEND_BIND_VCODE, params, body -> MNWDataParser.parseCommonResult(body, 31, listener));
    }

    public void checkVerifyCode(CheckVCodeBean bean, IMNWEventResponse<String> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "accountNum", bean.getAccountNum());
        put(params, "unifiedToken", bean.getUnifiedToken());
        put(params, "verifyCode", bean.getVerifyCode());
        put(params, "checkType", bean.getCheckType());
        postAccount(MiniAccountTaskClient.PATH_CHECK_VCODE, params, body -> MNWDataParser.parseCommonResult(body, 32, listener));
    }

    public void BindOrUnbindAccount(BindOrUnbindBean bean, IMNWEventResponse<String> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "bindOrUnbindType", bean.getBindOrUnbindType());
        put(params, "unifiedToken", bean.getUnifiedToken());
        put(params, "vCode", bean.getvCode());
        // Binding and changing a binding share parseAccountBindResponse, so both report the same
        // way.
        postAccount(MiniAccountTaskClient.PATH_BIND_OPERATE, params, body -> MNWDataParser.parseAccountBindResponse(body, listener));
    }

    public void changeBind(ChangeBindBean bean, IMNWEventResponse<String> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "unifiedToken", bean.getUnifiedToken());
        put(params, "unBindVCode", bean.getUnBindVCode());
        put(params, "bindVCode", bean.getBindVCode());
        put(params, "operateType", bean.getOperateType());
        postAccount(MiniAccountTaskClient.PATH_CHANGE_BIND, params, body -> MNWDataParser.parseAccountBindResponse(body, listener));
    }

    public void resetPassword(ResetPWParams resetPWParams, IMNWEventResponse<String> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "accountNum", resetPWParams.getAccountNum());
        put(params, "newPassword", resetPWParams.getNewPassword());
        put(params, "verifyCode", resetPWParams.getVerifyCode());
        postAccount(MiniAccountTaskClient.PATH_RESET_PWD, params, body -> MNWDataParser.parseRetrieveResponse(body, listener));
    }

    public void authenticateID(IdentityInfo identityInfo, IMNWEventResponse<URealNameInfo> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "userId", identityInfo.getUserId());
        put(params, "idName", identityInfo.getIdName());
        put(params, "idCard", identityInfo.getIdCard());
        postAccount(MiniAccountTaskClient.PATH_REAL_NAME, params, body -> MNWDataParser.parseAuthRealNameResponse(body, listener));
    }

    public void queryAccountInfoByToken(String unifiedToken, IMNWEventResponse<String> listener) {
        Map<String, Object> params = new HashMap<>();
        put(params, "unifiedToken", unifiedToken);
        postAccount(MiniAccountTaskClient.PATH_ACCOUNT_INFO, params, body -> MNWDataParser.parseAccountInfo(body, listener));
    }

    /**
     * Null values stay out of the body, so the signature covers exactly what is sent.
     */
    private static void put(Map<String, Object> params, String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * A single method, so each account call can pass a lambda naming its own MNWDataParser method.
     */
    private interface BodyParser {
        void parse(String body);
    }

    /**
     * The body goes to the parser; a failed request gives the parser its message, which it
     * reports with its own failure code.
     */
    private void postAccount(String path, Map<String, Object> params, BodyParser parser) {
        // The client is fetched with the current isTest on every call, so setIsTest affects later
        // requests.
        MiniAccountTaskClient.getInstance(isTest).post(path, params, new ISmartCallback<String>() {
            @Override
            public void onSucceed(String body) {
                parser.parse(body);
            }

            @Override
            public void onFailed(Throwable e) {
                // A null throwable gives ""; a throwable with a null message gives the text
                // "null", as String.valueOf renders it.
                parser.parse(e == null ? "" : String.valueOf(e.getMessage()));
            }
        });
    }
}
