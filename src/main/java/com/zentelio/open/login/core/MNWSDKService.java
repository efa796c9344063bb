/*
 * Bridges requests that carry a @RequestFun key, each arriving as a CallInfo, to the MNWSDK, its
 * user, pay, share and ad plugins, the ShanYan one-tap login, the login dialogs and the user task
 * client, and answers every one of them through doWrapResponse, which hands the CallInfo to
 * MiniClientApi.onResult. A single shared instance holds the state: hasInit gates most account
 * requests through checkInit, and the CallInfo slots hold requests whose answer arrives later
 * through the SDK listener set up in init. That listener sends its result codes to
 * handleResultCallback, which answers the matching slot and usually clears it. kMNWInit must be
 * accepted before any request that calls checkInit. Logins that succeed all end in wrapFollow,
 * which runs the login follow step and stores the resulting UToken.
 */
package com.zentelio.open.login.core;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selrodor.sdk.SelroDor;
import com.zentelio.open.attribution.AdvertiseClientApi;
import com.zentelio.open.attribution.DataAdapterHelper;
import com.zentelio.open.client.api.MiniClientApi;
import com.zentelio.open.client.dto.InitParam;
import com.zentelio.open.client.dto.LoginPlatform;
import com.zentelio.open.client.dto.LoginUIParam;
import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.component.login.LoginDialog;
import com.zentelio.open.component.signout.SignOutDialog;
import com.zentelio.open.component.user.UserCenterDialog;
import com.zentelio.open.component.util.DialogShowHelper;
import com.zentelio.open.login.api.LoginHelper;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.module.RequestFun;
import com.zentelio.open.login.shanyan.ShanYanController;
import com.zentelio.open.login.util.DataStoreSecurityUtil;
import com.zentelio.open.login.util.JsonUtils;
import com.zentelio.open.login.util.MethodUtils;
import com.zentelio.open.login.web.browser.BaseBrowserActivity;
import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.ActivityCallbackAdapter;
import com.lorvera.rhsdk.CustomListener;
import com.lorvera.rhsdk.IMNWActivitySDKListener;
import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.MNWShareParams;
import com.lorvera.rhsdk.SDKTools;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.bean.BindOrNotVCodeBean;
import com.lorvera.rhsdk.bean.BindOrUnbindBean;
import com.lorvera.rhsdk.bean.IdentityInfo;
import com.lorvera.rhsdk.bean.ResetPWParams;
import com.lorvera.rhsdk.bean.VerCodeParams;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.plugin.MNWPay;
import com.lorvera.rhsdk.plugin.MNWUser;
import com.lorvera.rhsdk.plugin.ad.MNWAd;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdResult;
import com.lorvera.rhsdk.plugin.share.MNWShare;
import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.KycStateInfo;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;
import com.lorvera.rhsdk.recreate.bean.ThirdInfos;
import com.lorvera.rhsdk.recreate.config.RhSdkConfig;
import com.lorvera.rhsdk.recreate.user.MiniUserTaskClient;
import com.lorvera.rhsdk.recreate.util.AppErrorUtil;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;
import com.lorvera.shanyan.listener.JInitListener;
import com.mnw.oaid.IOAIDCallback;
import com.mnw.oaid.OaidParam;
import com.mnw.oaid.OaidSDK;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNWSDKService {

    /**
     * Becomes true as soon as kMNWInit is accepted, before the SDK reports success, so checkInit
     * passes while initialization is still running. It returns to false on the activity's
     * onDestroy, on an exception in init or initOAID, and when the init param is empty.
     */
    private final AtomicBoolean hasInit = new AtomicBoolean(false);
    /**
     * The init request answered with code 0 when the SDK reports result code 1. Nothing here
     * clears it, so every later code 1 answers the same request again. init also passes it to
     * UnityEventHelper.setCacheGON.
     */
    private CallInfo mInitInfo;
    /**
     * The login request waiting for an answer. login, aggregateLogin, loginWithMethod, thirdLogin,
     * a shown login dialog, a shown one-tap view and init all write it, so a newer login request
     * replaces an older one. onAuthResult and result codes 5, 64 and 65 read it, and of these only
     * code 5 clears it.
     */
    private CallInfo mLoginCallInfo;
    /**
     * Set by thirdBind. Result code 53 answers it with 0, code 52 passes the SDK code, and both
     * clear it.
     */
    private CallInfo mThirdBindCallInfo;
    /**
     * Set by unionPay just before the pay call. Result code 10 answers it with 0 and code 11 with
     * the SDK code, and both clear it. A second pay started before the first one finishes replaces
     * it, so only the newer request gets an answer.
     */
    private CallInfo mUnionPayCallInfo;
    /**
     * Set by share. Result code 23 answers it with 0 and code 24 with the SDK code, and both clear
     * it.
     */
    private CallInfo mShareCallInfo;
    /**
     * Set by miniLogout. It is answered either by result code 9 or by onLogout, which hands it to
     * LoginHelper.miniUserLogout. Both paths clear it, so the second one to fire finds nothing to
     * answer.
     */
    private CallInfo mLogoutCallInfo;
    /**
     * Handles the ad requests whenever isOverseasAuth is false. clearCache resets it when the
     * activity is destroyed.
     */
    private final MiniAdService adService = new MiniAdService();

    /**
     * The constructor is private, so getInstance is the only way to get the object.
     */
    private MNWSDKService() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches Holder, and class
     * initialization guarantees it is built once even when several threads call at the same
     * moment.
     */
    private static class Holder {
        private static final MNWSDKService INSTANCE = new MNWSDKService();
    }

    public static MNWSDKService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The activity is stored in MNWSDK before the request-level init runs, because later steps
     * such as onAuthResult, initRHSDK and wrapFollow read it back through getContext. The same
     * repeat guard then applies, so a second call still gets -2.
     */
    public void init(Activity activity, CallInfo callInfo) {
        MNWSDK.getInstance().setContext(activity);
        init(callInfo);
    }

    @RequestFun("kMNWAdInit")
    void initAd(CallInfo callInfo) {
        // Overseas builds use the MNWAd plugin directly. An empty param returns without any reply.
        // Otherwise the param is parsed as MNWAdParam and the plugin's callback answers: 0 on
        // success, or the plugin's code and message on failure. This method does not call
        // checkInit.
        if (MNWSDK.getInstance().isOverseasAuth()) {
            String param = callInfo.getRequest().getParam();
            if (TextUtils.isEmpty(param)) {
                return;
            }
            MNWAdParam mnwAdParam = JsonUtils.fromJson(param, MNWAdParam.class);
            MNWAd.getInstance().init(mnwAdParam, new IMNWEventResponse<Void>() {
                @Override
                public void onSucceed(Void result) {
                    doWrapResponse(callInfo, 0, "ad init success", "");
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });
        } else {
            // Domestic builds pass the whole request to MiniAdService, which answers it there.
            adService.initAdImpl(callInfo);
        }
    }

    @RequestFun("kMNWLoadAd")
    void loadRewardAd(CallInfo callInfo) {
        // Same shape as initAd. An empty param gives no reply, and the success reply carries only
        // the message, not the MNWAdResult.
        if (MNWSDK.getInstance().isOverseasAuth()) {
            String param = callInfo.getRequest().getParam();
            if (TextUtils.isEmpty(param)) {
                return;
            }
            MNWAdParam mnwAdParam = JsonUtils.fromJson(param, MNWAdParam.class);
            MNWAd.getInstance().loadAd(mnwAdParam, new IMNWEventResponse<MNWAdResult>() {
                @Override
                public void onSucceed(MNWAdResult result) {
                    doWrapResponse(callInfo, 0, "ad load success", "");
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });
        } else {
            adService.loadAd(callInfo);
        }
    }

    @RequestFun("kMNWShowRewardAd")
    void showRewardAd(CallInfo callInfo) {
        // Same shape as initAd, except that a successful show puts result.getAdState() into the
        // result field so the caller can read the ad's final state.
        if (MNWSDK.getInstance().isOverseasAuth()) {
            String param = callInfo.getRequest().getParam();
            if (TextUtils.isEmpty(param)) {
                return;
            }
            MNWAdParam mnwAdParam = JsonUtils.fromJson(param, MNWAdParam.class);
            MNWAd.getInstance().showAd(mnwAdParam, new IMNWEventResponse<MNWAdResult>() {
                @Override
                public void onSucceed(MNWAdResult result) {
                    doWrapResponse(callInfo, 0, "ad show success", result.getAdState());
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });
        } else {
            adService.showRewardAdImpl(callInfo);
        }
    }

    @RequestFun("kMNAdUpdatePersonalize")
    void updateUserPersonalize(CallInfo callInfo) {
        // Always handled by MiniAdService, whatever isOverseasAuth returns.
        adService.updateUserPersonalize(callInfo);
    }


    @RequestFun("kMNWInit")
    void init(CallInfo callInfo) {

        // compareAndSet lets exactly one caller through, even when two threads race. Every later
        // kMNWInit is answered with -2 until the activity's onDestroy, or a failed init, sets the
        // flag back to false.
        if (!hasInit.compareAndSet(false, true)) {
            doWrapResponse(callInfo, -2, "please don't call kMNWInit protocol repeat", "");
            return;
        }
        try {
            // On destroy, hasInit, the ad state and the SDK are all reset, so the next activity
            // has to send kMNWInit again before it can make any checkInit request.
            MNWSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

                @Override
                public void onDestroy() {
                    hasInit.set(false);
                    clearCache();
                    MNWSDK.getInstance().clear();
                }
            });
            // Grants the policy as true before the SDK is initialized.
            MNWSDK.getInstance().setPolicyGrantResult(true);
            // The listener is in place before doInit starts the SDK, so any callback the SDK makes
            // during or after init has somewhere to go.
            MNWSDK.getInstance().setSDKListener(new IMNWActivitySDKListener() {
                /**
                 * SDK常规结果回调
                 */
                @Override
                public void onResult(int code, String result) {
                    // Every generic result code goes to handleResultCallback, which picks the
                    // pending slot or event that code belongs to.
                    handleResultCallback(code, result);
                }

                /**
                 * SDK登录回调
                 *
                 * @param user 用户信息
                 */
                @Override
                public void onAuthResult(UToken user) {
                    Log.i(MiniClientApi.TAG, "onAuthResult|uToken:" + user);
                    // Answers whichever login request mLoginCallInfo holds at that moment, going
                    // through wrapFollow, and leaves the slot set.
                    wrapFollow(user, parseShowFloat(mLoginCallInfo), MNWSDK.getInstance().getContext(), mLoginCallInfo);
                }

                @Override
                public void onLoginResult(String result) {

                }

                @Override
                public void onRealNameResult(URealNameInfo realNameInfo) {

                }

                @Override
                public void onLogout() {
                    // The pending logout request goes to LoginHelper, and the slot is emptied so a
                    // later result code 9 has nothing to answer a second time.
                    LoginHelper.miniUserLogout(mLogoutCallInfo);
                    mLogoutCallInfo = null;
                }

                @Override
                public void onSwitchAccount(String result) {

                }

                /**
                 * SDK确定退出回调
                 */
                @Override
                public void onSureQuitResult() {
                    // Ends the whole process once the SDK confirms quitting.
                    System.exit(0);
                }

                /**
                 * SDK取消退出回调
                 */
                @Override
                public void onCancelQuitResult() {

                }

                /**
                 * SDK账号切换回调
                 */
                @Override
                public void onSwitchAccount() {

                }
            });

            // mInitInfo receives the request before doInit so result code 1 can find it.
            mInitInfo = callInfo;
            // The init request also fills the login slot, so until a login request replaces it,
            // onAuthResult and codes 5, 64 and 65 answer the init request.
            mLoginCallInfo = callInfo;
            doInit(callInfo);

        } catch (Throwable e) {
            // Any exception while setting up clears hasInit and answers the request with code 2,
            // so a repeat kMNWInit makes a second attempt.
            e.printStackTrace();
            hasInit.set(false);
            doWrapResponse(callInfo, 2, "init failed: " + e.getMessage(), "");
        } finally {
            // The finally block runs after both success and a caught failure. If the throw
            // happened before mInitInfo was assigned, it passes the previous init request, or null
            // on the first attempt.
            UnityEventHelper.setCacheGON(mInitInfo);
        }
    }

    /**
     * 判断海外还是国内版本初始化
     *
     * @param callInfo
     */
    private void doInit(CallInfo callInfo) {
        // Overseas builds go straight to initRHSDK. Domestic builds fetch the OAID first, and
        // initRHSDK then runs from the OAID callback.
        if (MNWSDK.getInstance().isOverseasAuth()) {
            //海外时直接初始化rh 海外SDK
            initRHSDK(callInfo);
        } else {
            //国内会先获取oaid
            initOAID(callInfo);
        }
    }

    /**
     * Maps each SDK result code to a reply. Codes tied to a slot answer that request only when the
     * slot is set, with 0 for success codes and the SDK code for failure codes. Codes 100, 85, 86,
     * 76, 77 and 78 answer an event CallInfo from UnityEventHelper instead and need no pending
     * request. Any other code is ignored.
     */
    private void handleResultCallback(int code, String result) {
        switch (code) {
            case 1:
                // Answered with 0 rather than 1, and mInitInfo stays set.
                if (mInitInfo != null) {
                    doWrapResponse(mInitInfo, 0, result, "");
                }
                break;
            case 5:
                // Passed through with code 5 and the SDK's result text, then the login slot is
                // cleared.
                if (mLoginCallInfo != null) {
                    doWrapResponse(mLoginCallInfo, code, result, "");
                    mLoginCallInfo = null;
                }
                break;
            case 9:
                // Answers the pending logout request with code 9 and clears the slot, so onLogout,
                // if it fires afterwards, passes null to LoginHelper.
                if (mLogoutCallInfo != null) {
                    doWrapResponse(mLogoutCallInfo, code, result, "");
                    mLogoutCallInfo = null;
                }
                break;
            case 10:
                Log.d(MiniClientApi.TAG, "result info:支付成功:" + result);
                if (mUnionPayCallInfo != null) {
                    doWrapResponse(mUnionPayCallInfo, 0, result, "");
                    mUnionPayCallInfo = null;
                    // The payment report goes out only after a pending pay request has been
                    // answered, using the params MNWUtils kept from the last pay. The normal order
                    // type separates it from the cheat order type that cheatReport sends.
                    AdvertiseClientApi.getInstance().reportPayment(MNWSDK.getInstance().getContext(), MNWUtils.getmPayParams(), DataAdapterHelper.ORDER_TYPE_NORMAL);
                }
                break;
            case 11:
                Log.e(MiniClientApi.TAG, "result info:支付失败:" + result);
                if (mUnionPayCallInfo != null) {
                    doWrapResponse(mUnionPayCallInfo, code, result, "");
                    mUnionPayCallInfo = null;
                }
                break;
            case 64:
                if (mLoginCallInfo != null) {
                    // Answers the login request with code 5 and a 501 JSON body saying one-tap
                    // login was cancelled. The slot stays set.
                    doWrapResponse(mLoginCallInfo, 5, MNWUtils.getResultJson(501, "OneTapLogin login authorization was cancelled by the user"), "");
                }
                break;
            case 65:
                // Code 65 drops back from one-tap to the dialog. The stored param is rewritten
                // with oneTapLogin false and loginWithUI runs again with the same request. For
                // example, a param holding oneTapLogin true comes back with false, so the second
                // pass skips handleOneTapLogin and shows LoginDialog. An empty param does nothing.
                if (mLoginCallInfo != null) {
                    String param = mLoginCallInfo.getRequest().getParam();
                    if (!TextUtils.isEmpty(param)) {
                        LoginUIParam loginUIParam = JsonUtils.fromJson(param, LoginUIParam.class);
                        loginUIParam.setOneTapLogin(false);
                        mLoginCallInfo.getRequest().setParam(loginUIParam.toParams());
                        loginWithUI(mLoginCallInfo);
                    }
                }
                break;
            case 53://绑定成功
                if (mThirdBindCallInfo != null) {
                    doWrapResponse(mThirdBindCallInfo, 0, result, "");
                    mThirdBindCallInfo = null;
                }
                break;
            case 52://绑定失败
                if (mThirdBindCallInfo != null) {
                    doWrapResponse(mThirdBindCallInfo, code, result, "");
                    mThirdBindCallInfo = null;
                }
                break;
            case 23: // 分享成功
                if (mShareCallInfo != null) {
                    doWrapResponse(mShareCallInfo, 0, result, "");
                    mShareCallInfo = null;
                }
                break;
            case 24: // 分享失败
                if (mShareCallInfo != null) {
                    doWrapResponse(mShareCallInfo, code, result, "");
                    mShareCallInfo = null;
                }
                break;
            case 100:
                // Codes 100, 85, 86 and 76 put the SDK text into the result field with code 0.
                doWrapResponse(UnityEventHelper.deriveAppLinkEvent(), 0, "", result);
                break;
            case 85:
                doWrapResponse(UnityEventHelper.deriveReceiveNotifyEvent(), 0, "", result);
                break;
            case 86:
                doWrapResponse(UnityEventHelper.deriveNotifyClickEvent(), 0, "", result);
                break;
            case 76: // 截图事件
                doWrapResponse(UnityEventHelper.deriveScreenShotInfo(), 0, "", result);
                break;
            case 77: // 截图失败
                // A failed screenshot puts the text into msg and keeps code 77 as the reply code.
                doWrapResponse(UnityEventHelper.deriveScreenShotInfo(), code, result, "");
                break;
            case 78: // 截图事件
                doWrapResponse(UnityEventHelper.deriveScreenShotEvent(), 0, "", "");
                break;
            default:
                break;
        }
    }

    /**
     * Initialization continues only inside onOaidResult. If fetchOaid throws, initRHSDK never runs:
     * the init request is answered with code 2 and a later kMNWInit can try again.
     */
    private void initOAID(CallInfo callInfo) {
        try {
            // The SDK is called with the Application, not the activity.
            OaidSDK.getInstance().fetchOaid(MNWSDK.getInstance().getApplication(), new IOAIDCallback() {
                /**
                 * 返回oaid结果
                 *
                 * @param oaidParam      oaid结果参数
                 * @param additionalMsg 返回附加信息
                 */
                @Override
                public void onOaidResult(OaidParam oaidParam, String additionalMsg) {
                    Log.d("Oaidsdk", "onOaidResult --> oaidParam:" + oaidParam.toString() + ", msg : " + additionalMsg);
                    // The OAID is stored in MNWSDK before initRHSDK, so the SDK init that follows
                    // can use it.
                    MNWSDK.getInstance().setMsaOaid(oaidParam.getOaid());
                    initRHSDK(callInfo);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            hasInit.set(false);
            doWrapResponse(callInfo, 2, "init failed: " + e.getMessage(), "");
        }
    }

    /**
     * Reached from doInit for overseas builds or from the OAID callback for domestic ones. The
     * parsing and setIsTest happen on the calling thread, and the SDK and attribution init are
     * posted to the main thread.
     */
    private void initRHSDK(CallInfo callInfo) {

        Log.d(MiniClientApi.TAG, "initRHSDK|callInfo:" + callInfo);

        // An empty param is answered with code 2 and the SDK is not initialized. The init flag
        // is cleared, so a later kMNWInit can try again.
        String param = callInfo.getRequest().getParam();
        if (TextUtils.isEmpty(param)) {
            hasInit.set(false);
            doWrapResponse(callInfo, 2, "your request params is empty, you must set init params", "");
            return;
        }

        // The same InitParam supplies isTest, the ad channel, the one-tap flag and, converted to
        // RhSdkConfig, the SDK config.
        InitParam initParam = JsonUtils.fromJson(param, InitParam.class);
        boolean isTest = initParam.isTest();
        int adChannel = initParam.getAdId();

        // The test flag is set before the main-thread post, so MiniUserTaskClient calls made
        // afterwards pick the same environment.
        MNWSDK.getInstance().setIsTest(isTest);

        MNWSDK.getInstance().runOnMainThread(() -> {
            // ShanYan is started only when the init param asks for one-tap login and the user
            // plugin is official. Its outcome is only logged and does not change the init reply.
            if (initParam.isOneTapLogin() && MNWUser.getInstance().isOfficial()) {
                ShanYanController.initShanYanSDK(MNWSDK.getInstance().getApplication(), new JInitListener() {
                    @Override
                    public void onInitSuccess() {
                        Log.d(MiniClientApi.TAG, "initShanYan success");
                    }

                    @Override
                    public void onInitFailure(int code, String msg) {
                        Log.w(MiniClientApi.TAG, "initShanYan failure");
                    }
                });
            }

            MNWSDK.getInstance().init(MNWSDK.getInstance().getContext(), JsonUtils.convert(initParam, RhSdkConfig.class));
            // An ad ID of 0 skips attribution init. Any other value, for example 3, initializes
            // AdvertiseClientApi with that channel.
            if (adChannel != 0) {
                AdvertiseClientApi.getInstance().init(MNWSDK.getInstance().getContext(), adChannel);
            }
        });
    }

    @RequestFun("kMNWGetVerifyCode")
    void getMobileVerifyCode(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String phoneAreaCode = jsonObject.getString("areaCode");
            int codeType = jsonObject.getInt("codeType");
            switch (codeType) {
                case 1:
                    String mobile = jsonObject.getString("mobile");
                    VerCodeParams verCodeParams = new VerCodeParams();
                    verCodeParams.setAccountNum(mobile);
                    verCodeParams.setPhoneAreaCode(phoneAreaCode);
                    verCodeParams.setVerCodeType(VerCodeParams.verCodeType.phone_getVerCode);
                    MNWSDK.getInstance().getVerificationCode(verCodeParams, new IMNWEventResponse<String>() {
                        @Override
                        public void onSucceed(String result) {
                            doWrapResponse(callInfo, 0, result, "");
                        }

                        @Override
                        public void onFailed(int code, String failMsg) {
                            doWrapResponse(callInfo, code, failMsg, "");
                        }
                    });
                    // 发送普通登录验证码
                    break;
                case 2:
                    // unifiedToken is optional here (optString gives an empty string), but mobile
                    // is required.
                    String bindUnifiedToken = jsonObject.optString("unifiedToken");
                    String bindPhone = jsonObject.getString("mobile");
                    BindOrNotVCodeBean bindOrNotVCodeBean = new BindOrNotVCodeBean();
                    bindOrNotVCodeBean.setUnifiedToken(bindUnifiedToken);
                    bindOrNotVCodeBean.setPhoneAreaCode(phoneAreaCode);
                    bindOrNotVCodeBean.setPhone(bindPhone);
                    bindOrNotVCodeBean.setBindOrNotVCodeType(BindOrNotVCodeBean.operateType.get_bind_phone_vcode);
                    MNWSDK.getInstance().getBindAccountVercode(bindOrNotVCodeBean, new IMNWEventResponse<String>() {
                        @Override
                        public void onSucceed(String result) {
                            doWrapResponse(callInfo, 0, result.toString(), "");
                        }

                        @Override
                        public void onFailed(int code, String failMsg) {
                            doWrapResponse(callInfo, code, failMsg, "");
                        }
                    });
                    break;
                case 3:
                    // 解绑手机

                    BindOrNotVCodeBean unbindVCodeBean = new BindOrNotVCodeBean();
                    String unifiedToken = jsonObject.optString("unifiedToken");
                    unbindVCodeBean.setUnifiedToken(unifiedToken);
                    unbindVCodeBean.setPhoneAreaCode(phoneAreaCode);
                    unbindVCodeBean.setBindOrNotVCodeType(BindOrNotVCodeBean.operateType.get_unbind_phone_vcode);
                    MNWSDK.getInstance().getBindAccountVercode(unbindVCodeBean, new IMNWEventResponse<String>() {
                        @Override
                        public void onSucceed(String result) {
                            doWrapResponse(callInfo, 0, result.toString(), "");
                        }

                        @Override
                        public void onFailed(int code, String failMsg) {
                            doWrapResponse(callInfo, code, failMsg, "");
                        }
                    });
                    break;
                case 4:
                    //重置密码获取验证码
                    String username = jsonObject.optString("username");
                    int loginStatus = jsonObject.optInt("loginStatus");
                    String resetUnifiedToken = jsonObject.optString("unifiedToken");

                    VerCodeParams resetVerCodeParams = new VerCodeParams();
                    // loginStatus defaults to 0 when absent, so the username is used. A value of 1
                    // sends the unifiedToken instead. Any other value sends neither, only the area
                    // code and the code type.
                    if (loginStatus == 0) {
                        resetVerCodeParams.setAccountNum(username);
                    } else if (loginStatus == 1) {
                        resetVerCodeParams.setUnifiedToken(resetUnifiedToken);
                    }
                    resetVerCodeParams.setPhoneAreaCode(phoneAreaCode);
                    resetVerCodeParams.setVerCodeType(VerCodeParams.verCodeType.resetPassword_getVerCode);
                    MNWSDK.getInstance().getVerificationCode(resetVerCodeParams, new IMNWEventResponse<String>() {
                        @Override
                        public void onSucceed(String result) {
                            doWrapResponse(callInfo, 0, result, "");
                        }

                        @Override
                        public void onFailed(int code, String failMsg) {
                            doWrapResponse(callInfo, code, failMsg, "");
                        }
                    });
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @RequestFun("kMNWMobileLogin")
    void mobileLogin(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String mobile = jsonObject.getString("mobile");
            String phoneAreaCode = jsonObject.getString("areaCode");
            String vCode = jsonObject.getString("verifyCode");
            JSONObject loginParams = new JSONObject();
            loginParams.put("loginType", "OWN_PHONE");
            loginParams.put("phone", mobile);
            loginParams.put("verifyCode", vCode);
            loginParams.put("phoneAreaCode", phoneAreaCode);

            MNWUser.getInstance().ownLogin(loginParams.toString(), new IMNWEventResponse<UToken>() {
                @Override
                public void onSucceed(UToken result) {
                    wrapFollow(result, parseShowFloat(callInfo), MNWSDK.getInstance().getContext(), callInfo);
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @RequestFun("kMNWAccountRegister")
    void accountRegister(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String account = jsonObject.getString("account");
            String pwd = jsonObject.getString("pwd");
            MNWSDK.getInstance().registerAccount(account, pwd, new IMNWEventResponse<UToken>() {
                @Override
                public void onSucceed(UToken result) {
                    wrapFollow(result, parseShowFloat(callInfo), MNWSDK.getInstance().getContext(), callInfo);
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWAccountLogin")
    void accountLogin(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String account = jsonObject.getString("account");
            String pwd = jsonObject.getString("pwd");
            JSONObject loginParams = new JSONObject();
            loginParams.put("loginType", "OWN_ACCOUNT");
            loginParams.put("accountNum", account);
            loginParams.put("passWord", pwd);
            MNWUser.getInstance().ownLogin(loginParams.toString(), new IMNWEventResponse<UToken>() {
                @Override
                public void onSucceed(UToken result) {
                    wrapFollow(result, parseShowFloat(callInfo), MNWSDK.getInstance().getContext(), callInfo);
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWBindOperate")
    void bindMobile(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String unifiedToken = jsonObject.getString("unifiedToken");
            String verifyCode = jsonObject.getString("verifyCode");
            int operateType = jsonObject.getInt("operateType");
            BindOrUnbindBean bindOrUnbindBean = new BindOrUnbindBean();
            bindOrUnbindBean.setBindOrUnbindType(operateType);
            bindOrUnbindBean.setUnifiedToken(unifiedToken);
            bindOrUnbindBean.setvCode(verifyCode);
            MNWSDK.getInstance().BindOrUnbindAccount(bindOrUnbindBean, new IMNWEventResponse<String>() {
                @Override
                public void onSucceed(String result) {
                    doWrapResponse(callInfo, 0, result, "");
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWResetPwd")
    void resetPwd(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String userId = jsonObject.getString("userId");
            String pwd = jsonObject.getString("pwd");
            String verifyCode = jsonObject.getString("verifyCode");
            ResetPWParams resetPWParams = new ResetPWParams();
            resetPWParams.setAccountNum(userId);
            resetPWParams.setNewPassword(pwd);
            resetPWParams.setVerifyCode(verifyCode);
            MNWSDK.getInstance().resetPassword(resetPWParams, new IMNWEventResponse<String>() {
                @Override
                public void onSucceed(String result) {
                    doWrapResponse(callInfo, 0, result, "");
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @RequestFun("kMNWLogin")
    void login(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        MNWSDK.getInstance().runOnMainThread(() -> {
            String param = callInfo.getRequest().getParam();
            LoginPlatform loginPlatform = JsonUtils.fromJson(param, LoginPlatform.class);
            if (loginPlatform == null) {
                doWrapResponse(callInfo, 5, MNWUtils.getResultJson(502, "This login method for " + param + " is not supported at present"), "");
                return;
            }
            mLoginCallInfo = callInfo;
            if (loginPlatform == LoginPlatform.Channel) {
                MNWUser.getInstance().login();
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (loginPlatform.pfStr().endsWith("_d")) {
                        jsonObject.put("ThirdLoginPlatform", loginPlatform.val());
                    } else {
                        jsonObject.put("loginType", loginPlatform.platformStr());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MNWUser.getInstance().login(jsonObject.toString());
            }
        });
    }

    @RequestFun("kMNWAggregateLogin")
    void aggregateLogin(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        MNWSDK.getInstance().runOnMainThread(() -> {
            if (MNWUser.getInstance().isOfficial()) {
                //官方或者MiniUI
                String param = MethodUtils.getParam(callInfo, "preferredLoginMethod", String.class, "");
                if (TextUtils.isEmpty(param) || "mini".equals(param)) {
                    loginWithUI(callInfo);
                } else {
                    loginWithMethod(callInfo);
                }
            } else if (MNWUser.getInstance().isOverseas()) {
                //海外直接调用渠道登录
                loginWithMethod(callInfo);
            } else {
                //其他的 直接调用MNWUser.getInstance().login();
                mLoginCallInfo = callInfo;
                MNWUser.getInstance().login();
            }
        });
    }

    @RequestFun("kMNWQueryTokenLogin")
    void tokenLogin(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        final Activity activity = MNWSDK.getInstance().getContext();
        String currentToken = DataStoreSecurityUtil.readData(activity, DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
        if (TextUtils.isEmpty(currentToken)) {
            doWrapResponse(callInfo, 1, "The user has not logged in yet", "");
            return;
        }
        final UToken uToken = JsonUtils.fromJson(currentToken, UToken.class);
        MNWSDK.getInstance().updateUToken(uToken);
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).silentLogin(uToken.getUnifiedToken(), new ISmartCallback<MiniResponse<Void>>() {
            @Override
            public void onSucceed(MiniResponse<Void> response) {
                if (response != null && response.isSuccess()) {
                    Log.i(MiniClientApi.TAG, "silentLogin --> onSucceed,response:" + response);
                    wrapFollow(uToken, false, activity, callInfo);
                } else {
                    // A null response counts as code 1 with "unknown error".
                    int code = response == null ? 1 : response.getRet();
                    String msg = response == null ? "unknown error" : response.getErrorMsg();
                    handleTokenLoginFailed(callInfo, code, msg);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                handleTokenLoginFailed(callInfo, 1, e.getMessage());
            }

        });
    }

    /**
     * The reply code is 1 whatever the failure code was. The incoming code is used only to pick
     * the message: TOKEN_INVALID swaps in a request to log in again. Before replying, it clears
     * the stored user info and logs out of the channel.
     */
    private void handleTokenLoginFailed(CallInfo callInfo, int code, String msg) {
        Log.w(MiniClientApi.TAG, "silentLogin --> onFailed,code:" + code + ",msg:" + msg);
        MiniLoginController.getInstance().clearUserInfo();
        MNWUser.getInstance().logout();// 调渠道退出接口
        if (code == AppErrorUtil.AppError.TOKEN_INVALID.getCode()) {
            msg = "The token has expired. Please log in again";
        }
        doWrapResponse(callInfo, 1, msg, "");
    }

    private void loginWithMethod(CallInfo callInfo) {
        // Called on the main thread from aggregateLogin. A missing preferredLoginMethod, or one
        // that parses to null or None, is answered with code 5 and a 502 body. Otherwise it builds
        // the same "_d" or loginType JSON as login, and the slot is filled only when an SDK login
        // actually starts.
        String param = MethodUtils.getParam(callInfo, "preferredLoginMethod", String.class, "");
        if (TextUtils.isEmpty(param)) {
            doWrapResponse(callInfo, 5, MNWUtils.getResultJson(502, "The request is missing the preferredLoginMethod parameter"), "");
            return;
        }
        LoginPlatform loginPlatform = JsonUtils.fromJson(param, LoginPlatform.class);
        if (loginPlatform == null || loginPlatform == LoginPlatform.None) {
            doWrapResponse(callInfo, 5, MNWUtils.getResultJson(502, "This login method for " + param + " is not supported at present"), "");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            if (loginPlatform.pfStr().endsWith("_d")) {
                jsonObject.put("ThirdLoginPlatform", loginPlatform.val());
            } else {
                jsonObject.put("loginType", loginPlatform.platformStr());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLoginCallInfo = callInfo;
        MNWUser.getInstance().login(jsonObject.toString());
    }

    @RequestFun("kMNWThirdPlatformLogin")
    void thirdLogin(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            MNWSDK.getInstance().runOnMainThread(() -> {
                try {
                    CallInfo.Request request = callInfo.getRequest();
                    mLoginCallInfo = callInfo;
                    MNWUser.getInstance().login(request.getParam());// 直接调用第三方登录界面
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWSendRoleData")
    void sendRoleData(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                String param = callInfo.getRequest().getParam();
                UserExtraData info = JsonUtils.fromJson(param, UserExtraData.class);
                Log.i(MiniClientApi.TAG, "sendRoleData|userExtraData:" + info.toString());
                MNWUser.getInstance().submitExtraData(info);
                AdvertiseClientApi.getInstance().reportRole(MNWSDK.getInstance().getContext(), info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @RequestFun("kMNWFetchChannel")
    void fetchChannelInfo(CallInfo callInfo) {
        try {
            int pkgChannel = MNWSDK.getInstance().getPkgChannel();

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("channel", pkgChannel);
            doWrapResponse(callInfo, 0, "", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWAdChannel")
    void getAdChannel(CallInfo callInfo) {
        try {
            String channel = SelroDor.getChannel(MNWSDK.getInstance().getApplication());
            if (TextUtils.isEmpty(channel)) {
                channel = "default";
            }
            JSONObject obj = new JSONObject();
            obj.put("channel", channel);
            doWrapResponse(callInfo, 0, "", obj.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取渠道化信息
     */
    @RequestFun("kMNWSelroDor")
    void getSelroDor(CallInfo callInfo) {
        try {
            // The report fields are serialized to JSON as the result. Any throw is answered with
            // -1.
            doWrapResponse(callInfo, 0, "", JsonUtils.toJson(SelroDor.getReportFields(MNWSDK.getInstance().getApplication())));
        } catch (Throwable e) {
            Log.e(MiniClientApi.TAG, "getSelroDor failed", e);
            doWrapResponse(callInfo, -1, "get channel pack failed", "");
        }
    }

    @RequestFun("kMNWFetchCPSName")
    void fetchCPSName(CallInfo callInfo) {
        try {
            // Reads the ClientChId manifest meta-data. If it is missing, put with a null value
            // leaves the key out, so the reply result is {}.
            String cpsName = SDKTools.getMetaData(MNWSDK.getInstance().getApplication(), "ClientChId");
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cpsName", cpsName);
            doWrapResponse(callInfo, 0, "", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实名认证：
     * {
     * userId:string,// userId
     * idName:string,// 真实姓名
     * idCard:string,// 证件号码
     * }
     */
    @RequestFun("kMNWRealNameAuth")
    void realNameAuth(CallInfo callInfo) {
        // userId, idName and idCard are all required. There is no init check. A success reply
        // carries the URealNameInfo JSON with an empty msg, and a failure carries the SDK code and
        // message.
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String userId = jsonObject.getString("userId");
            String idName = jsonObject.getString("idName");
            String idCard = jsonObject.getString("idCard");


            IdentityInfo identityInfo = new IdentityInfo();
            identityInfo.setUserId(userId);
            identityInfo.setIdName(idName);
            identityInfo.setIdCard(idCard);
            MNWSDK.getInstance().authenticateID(identityInfo, new IMNWEventResponse<URealNameInfo>() {
                @Override
                public void onSucceed(URealNameInfo realNameInfo) {
                    MNWLogger.getInstance().d("实名验证成功,realNameInfo:" + realNameInfo.toString());
                    doWrapResponse(callInfo, 0, "", JsonUtils.toJson(realNameInfo));
                }

                @Override
                public void onFailed(int code, String failMsg) {
                    MNWLogger.getInstance().e("实名验证失败,errorCode:" + code + ",errorMsg:" + failMsg);
                    doWrapResponse(callInfo, code, failMsg, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付，参数为MNWPayParams的json
     */
    @RequestFun("kMNWUnionPay")
    void unionPay(CallInfo callInfo) {
        // No init check and no direct reply. The slot is filled right before the pay call so that
        // result code 10 or 11 can answer it, and code 10 also triggers the normal payment report.
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String param = callInfo.getRequest().getParam();
                    MNWPayParams payParams = JsonUtils.fromJson(param, MNWPayParams.class);
                    Log.i(MiniClientApi.TAG, "unionPay|payParams:" + payParams.info());
                    mUnionPayCallInfo = callInfo;
                    MNWPay.getInstance().pay(payParams);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @RequestFun("kMNWCheatReport")
    void cheatReport(CallInfo callInfo) {
        // The param is parsed with the same MNWPayParams type that unionPay uses.
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                String param = callInfo.getRequest().getParam();
                MNWPayParams payParams = JsonUtils.fromJson(param, MNWPayParams.class);
                Log.i(MiniClientApi.TAG, "cheatReport|payParams:" + payParams.info());
                // Reported as a cheat order and with no reply.
                AdvertiseClientApi.getInstance().reportPayment(MNWSDK.getInstance().getContext(), payParams, DataAdapterHelper.ORDER_TYPE_CHEAT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 事件埋点上报
     *
     * @param callInfo
     */
    @RequestFun("kMNWEventReport")
    void eventReport(CallInfo callInfo) {
        // The three event fields are optional and default to empty strings. The user ID comes from
        // the SDK's current UToken, not from the request. No reply is sent.
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                String param = callInfo.getRequest().getParam();
                JSONObject jsonObject = new JSONObject(param);
                String eventJson = jsonObject.optString("eventJson");
                String eventId = jsonObject.optString("eventId");
                String eventAct = jsonObject.optString("eventAct");

                String userId = MNWSDK.getInstance().getUToken().getUserId();
                AdvertiseClientApi.getInstance().reportEvent(MNWSDK.getInstance().getContext(), userId, eventId, eventAct, eventJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @RequestFun("kMNWQuerySaleProducts")
    void queryProductDetails(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                String param = callInfo.getRequest().getParam();
                JSONObject jsonObject = new JSONObject(param);
                // platform defaults to 1 and productType to 0 when absent. A missing or empty
                // productIds array returns with no reply at all.
                int platformType = jsonObject.optInt("platform", 1);
                int productType = jsonObject.optInt("productType", 0);
                JSONArray productIds = jsonObject.optJSONArray("productIds");
                if (productIds == null || productIds.length() == 0) {
                    return;
                }
                String[] products = new String[productIds.length()];
                for (int i = 0; i < productIds.length(); i++) {
                    // getString also turns non-string entries into text, so an ID of 42 becomes
                    // "42".
                    products[i] = productIds.getString(i);
                }
                MNWUser.getInstance().querySaleProducts(products, platformType, productType,
                        new CustomListener() {
                            @Override
                            public void onSaleGoodsCallback(int code, String data, String json) {
                                // 79 为查询成功
                                if (code == 79) {
                                    code = 0;
                                }
                                // The listener's data goes into msg and its json into result. For
                                // example, code 79 with data "ok" is answered as code 0 with msg
                                // "ok".
                                doWrapResponse(callInfo, code, data, json);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @RequestFun("kMNWLaunchWeb")
    void launchWeb(CallInfo callInfo) {
        try {
            // url is required and orientation defaults to 0. Any exception, including a missing
            // url, is answered with code 2. The CallInfo is handed to the browser activity.
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String url = jsonObject.getString("url");
            int orientation = jsonObject.optInt("orientation");
            BaseBrowserActivity.launchWebBrowser(MNWSDK.getInstance().getContext(), url, orientation, callInfo);
        } catch (Exception e) {
            doWrapResponse(callInfo, 2, "show web error", "");
        }
    }

    @RequestFun("kMNWShare")
    void share(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The slot is filled before parsing and sharing so that result code 23 or 24
                    // answers this request.
                    mShareCallInfo = callInfo;
                    String param = callInfo.getRequest().getParam();
                    MNWShareParams shareParams = JsonUtils.fromJson(param, MNWShareParams.class);
                    MNWShare.getInstance().share(shareParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @RequestFun("kMNWVibrate")
    void vibrate(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                String param = callInfo.getRequest().getParam();
                JSONObject jsonObject = new JSONObject(param);
                // duration defaults to 0 when absent. Vibrator.vibrate(long) takes milliseconds,
                // so {"duration":200} vibrates for 200 ms. No reply is sent.
                int duration = jsonObject.optInt("duration");

                Vibrator vibrator = (Vibrator) MNWSDK.getInstance().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @RequestFun("kMNWInitShanYan")
    void initShanYan(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                ShanYanController.initShanYanSDK(MNWSDK.getInstance().getApplication(), new JInitListener() {
                    @Override
                    public void onInitSuccess() {
                        doWrapResponse(callInfo, 0, "initShanYan success", "");
                    }

                    @Override
                    public void onInitFailure(int code, String msg) {
                        doWrapResponse(callInfo, code, msg, "");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 统一UI登录
     * <p>
     * 有缓存的UToken且非强制登录时，调用silentLogin接口校验后走follow流程；
     * 否则已预取号时走闪验一键登录，再否则弹出UI登录框。
     *
     * @param callInfo
     */
    @RequestFun("kMNWUnifiedLogin")
    void loginWithUI(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            // Without a param there is no privacy list, so the reply is code 5 with a 502 body.
            if (TextUtils.isEmpty(param)) {
                doWrapResponse(callInfo, 5, MNWUtils.getResultJson(502, "your request params is empty, and you must set the privacyList"), "");
                return;
            }
            final LoginUIParam loginUIParam = JsonUtils.fromJson(param, LoginUIParam.class);
            Log.i(MiniClientApi.TAG, "unifiedLogin|loginUIParam:" + loginUIParam.toString());
            boolean forceLogin = loginUIParam.isForceLogin();
            final Activity activity = MNWSDK.getInstance().getContext();
            String currentToken = DataStoreSecurityUtil.readData(activity, DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
            // A fresh login happens when no UToken is stored or when forceLogin is true. Otherwise
            // the stored token is checked by silentLogin.
            if (TextUtils.isEmpty(currentToken) || forceLogin) {
                // One-tap is used only when it is requested and ShanYan has already pre-fetched
                // the number. The stored param is rewritten with oneTapLogin false first, so if
                // this request comes back to loginWithUI, through onSwitch or the cached-login
                // retry, it opens the dialog instead.
                if (loginUIParam.isOneTapLogin() && ShanYanController.isPreLogin()) {
                    loginUIParam.setOneTapLogin(false);
                    callInfo.getRequest().setParam(loginUIParam.toParams());
                    handleOneTapLogin(loginUIParam, callInfo);// 闪验授权页
                } else if (activity instanceof FragmentActivity) {// UI登录，限制FragmentActivity
                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    // Each login option comes from LoginUIParam, and the privacy list is turned
                    // into a JSONArray for the dialog.
                    LoginDialog loginDialog = LoginDialog.newInstance(loginUIParam.isDismissible(),
                            loginUIParam.isAccountLogin(), loginUIParam.isQqLogin(), loginUIParam.isWxLogin(),
                            loginUIParam.isTapLogin(), JsonUtils.toJsonArray(loginUIParam.getPrivacyList()));
                    loginDialog.setOnLoginSuccessListener(new LoginDialog.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(UToken uToken) {
                            // 持久化保存uToken
                            DataStoreSecurityUtil.writeData(activity.getApplicationContext(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA, JsonUtils.toJson(uToken));
                            wrapFollow(uToken, false, activity, callInfo);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling the dialog is answered with code 5 and a 501 JSON body.
                            doWrapResponse(callInfo, 5, MNWUtils.getResultJson(501, "MiniUI login was cancelled by the user"), "");
                        }
                    });
                    loginDialog.reallyShow(fm, "login_dialog", result -> {
                        // The slot is filled and the loading event fired only when the dialog was
                        // really shown. If it was not shown, the outcome is only logged and the
                        // caller gets no reply.
                        if (result == DialogShowHelper.Result.SHOWN) {
                            UnityEventHelper.deriveBpEvent(UnityEventHelper.BPConst.EVENT_LOADING);// 触发loading 框
                            mLoginCallInfo = callInfo;
                        } else {
                            Log.w(MiniClientApi.TAG, "LoginDialog was not shown, result:" + result);
                        }
                    });
                } else {
                    doWrapResponse(callInfo, 5, MNWUtils.getResultJson(502, "You must set your GameMainActivity extends androidx.appcompat.app.AppCompatActivity"), "");
                }
            } else {
                //走一下缓存登录
                final UToken uToken = JsonUtils.fromJson(currentToken, UToken.class);
                MNWSDK.getInstance().updateUToken(uToken);
                MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).silentLogin(uToken.getUnifiedToken(),
                        new ISmartCallback<MiniResponse<Void>>() {
                            @Override
                            public void onSucceed(MiniResponse<Void> response) {
                                if (response != null && response.isSuccess()) {
                                    Log.i(MiniClientApi.TAG, "loginWithUI|silentLogin --> onSucceed,response:" + response);
                                    wrapFollow(uToken, false, activity, callInfo);
                                } else {
                                    // A null response counts as code 1 with "unknown error", the
                                    // same as in tokenLogin.
                                    int code = response == null ? 1 : response.getRet();
                                    String msg = response == null ? "unknown error" : response.getErrorMsg();
                                    handleCachedLoginFailed(uToken, activity, callInfo, code, msg);
                                }
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                handleCachedLoginFailed(uToken, activity, callInfo, 1, e.getMessage());
                            }

                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only TOKEN_INVALID discards the session: it clears the user info and reruns loginWithUI on
     * the main thread after 500 ms with the same request. Any other failure, such as a network
     * error passed in as code 1, continues with the cached token through wrapFollow.
     */
    private void handleCachedLoginFailed(UToken uToken, Activity activity, CallInfo callInfo, int code, String msg) {
        Log.w(MiniClientApi.TAG, "loginWithUI|silentLogin --> onFailed,code:" + code + ",msg:" + msg);
        if (code == AppErrorUtil.AppError.TOKEN_INVALID.getCode()) {
            // 清除客户端缓存登录信息
            MiniLoginController.getInstance().clearUserInfo();
            MNWSDK.getInstance().runOnMainThread(() -> loginWithUI(callInfo), 500);
        } else {
            wrapFollow(uToken, false, activity, callInfo);
        }
    }

    private void handleOneTapLogin(LoginUIParam param, CallInfo callInfo) {
        // The slot is filled only when the auth view opens. When showAuthLoginView returns false,
        // the outcome is only logged and no reply is sent.
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                boolean result = ShanYanController.showAuthLoginView(param.getOneTapLogoImgPath(), JsonUtils.toJsonArray(param.getPrivacyList()));
                if (result) {
                    mLoginCallInfo = callInfo;
                } else {
                    Log.w(MiniClientApi.TAG, "闪验授权预取号失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Shared last step of every successful login, posted to the main thread. It reports the login
     * to attribution with the inverse of uToken.isLogin() as the third argument, then runs the
     * login follow. Success answers 0 with the UToken JSON and then stores that same JSON under
     * KEY_USER_DATA. Failure passes the follow's code through. Switch clears the user and reopens
     * loginWithUI with the same request. Cancel clears the user and answers code 5 with a 501
     * body.
     */
    private void wrapFollow(UToken uToken, boolean showFloat, Activity activity, CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            AdvertiseClientApi.getInstance().reportLogin(activity, uToken.getUserId(), !uToken.isLogin());
            MiniLoginController.getInstance().processLoginFollow(uToken, showFloat, activity, new MiniLoginController.OnLoginFollowListener() {
                @Override
                public void onSuccess(UToken uToken) {
                    // The UToken given to onSuccess is the one serialized, and it can differ from
                    // the token passed into wrapFollow.
                    String result = JsonUtils.toJson(uToken);
                    doWrapResponse(callInfo, 0, "", result);
                    DataStoreSecurityUtil.writeData(activity.getApplicationContext(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA, result);
                }

                @Override
                public void onFailure(int code, String msg) {
                    doWrapResponse(callInfo, code, msg, "");
                }

                @Override
                public void onSwitch() {
                    MiniLoginController.getInstance().clearUserInfo();
                    MNWSDK.getInstance().runOnMainThread(() -> loginWithUI(callInfo));
                }

                @Override
                public void onCancel() {
                    MiniLoginController.getInstance().clearUserInfo();
                    doWrapResponse(callInfo, 5, MNWUtils.getResultJson(501, "The user canceled real-name verification during the login process"), "");
                }
            });
        });
    }

    @RequestFun("kMNWMiniUserCenter")
    void miniUserCenter(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            // The stored token is read through the Application, whereas loginWithUI reads it
            // through the activity.
            String currentToken = DataStoreSecurityUtil.readData(MNWSDK.getInstance().getApplication(), DataStoreSecurityUtil.InnerConstant.KEY_USER_DATA);
            if (TextUtils.isEmpty(currentToken)) {
                doWrapResponse(callInfo, -4, "You must call KMNWUnifiedLogin first", "");
            } else {
                final UToken uToken = JsonUtils.fromJson(currentToken, UToken.class);
                MNWSDK.getInstance().updateUToken(uToken);
                Activity activity = MNWSDK.getInstance().getContext();
                if (activity instanceof FragmentActivity) {// UI登录，限制FragmentActivity
                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                    UserCenterDialog userCenterDialog = new UserCenterDialog();
                    userCenterDialog.setUserInfo(uToken);
                    userCenterDialog.reallyShow(fm, "user_center", result -> {
                        if (result == DialogShowHelper.Result.SHOWN) {
                            Log.i(MiniClientApi.TAG, "UserCenterDialog|reallyShow:");
                            doWrapResponse(callInfo, 0, "", "");
                        } else {
                            doWrapResponse(callInfo, -1, "UserCenterDialog was not shown: " + result, "");
                        }
                    });
                } else {
                    doWrapResponse(callInfo, -3, "You must set your GameMainActivity extends androidx.appcompat.app.AppCompatActivity", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWMiniLogout")
    void miniLogout(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        MNWSDK.getInstance().runOnMainThread(() -> {
            // The slot is filled before logging out so that result code 9 or onLogout can answer
            // this request.
            this.mLogoutCallInfo = callInfo;
            MNWUser.getInstance().logout();
        });
    }

    @RequestFun("kMiniGetRemainingTime")
    void getRemainPlayTime(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        // Uses the unifiedToken of the SDK's current UToken. Success returns the play-time data as
        // JSON. Any failure is answered with code 82: an unsuccessful response carries the whole
        // response JSON as the result, and a thrown error carries its message.
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).getRemainPlayTime(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                new ISmartCallback<MiniResponse<RemainPlayTimeData>>() {
                    @Override
                    public void onSucceed(MiniResponse<RemainPlayTimeData> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                doWrapResponse(callInfo, 0, "", JsonUtils.toJson(response.getData()));
                            } else {
                                doWrapResponse(callInfo, 82, response.getErrorMsg(), JsonUtils.toJson(response));
                            }
                        } else {
                            doWrapResponse(callInfo, 82, "获取剩余游戏时长失败", "数据出错");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        doWrapResponse(callInfo, 82, "获取剩余游戏时长出错", e.getMessage());
                    }

                });
    }

    @RequestFun("kMNWShanYanAuth")
    void showShanYanAuthView(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                String param = callInfo.getRequest().getParam();
                JSONObject jsonObject = new JSONObject(param);
                String logoImgPath = jsonObject.optString("logoImgPath");
                JSONArray privacyArray = jsonObject.optJSONArray("privacyList");
                boolean result = ShanYanController.showAuthLoginView(logoImgPath, privacyArray);
                if (result) {
                    mLoginCallInfo = callInfo;
                } else {
                    doWrapResponse(callInfo, 5, MNWUtils.getResultJson(502, "闪验授权预取号失败"), "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    @RequestFun("kMNWEvokeAppUpdate")
    void evokeAppUpdate(CallInfo callInfo) {
        MNWSDK.getInstance().runOnMainThread(() -> {
            try {
                String param = callInfo.getRequest().getParam();
                JSONObject jsonObject = new JSONObject(param);
                String updatePlatform = jsonObject.optString("updatePlatform");
                // Only cancellation answers the caller, with code 26. No other reply comes from
                // this method.
                MNWUser.getInstance().evokeAppUpdate(updatePlatform, new CustomListener() {

                    @Override
                    public void onUpdateCancel() {
                        doWrapResponse(callInfo, 26, "用户取消更新", "");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 帐号绑定第三方平台
     *
     * @param callInfo
     */
    @RequestFun("kMNWThirdBind")
    void thirdBind(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        try {
            //{"thirdPlatform" : "GOOGLE","unifiedToken" : "xxxxxx"}
            MNWSDK.getInstance().runOnMainThread(() -> {
                try {
                    String param = callInfo.getRequest().getParam();
                    JSONObject jsonObject = new JSONObject(param);
                    String thirdPlatform = jsonObject.optString("thirdPlatform", "GOOGLE");
                    String unifiedToken = jsonObject.optString("unifiedToken");
                    this.mThirdBindCallInfo = callInfo;
                    MNWUser.getInstance().thirdAccountBind(thirdPlatform, unifiedToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询第三方帐号
     *
     * @param callInfo
     */
    @RequestFun("kMNWQueryThirdBind")
    void queryThirdUserList(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        //{"unifiedToken":"xxxxxx"}
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String unifiedToken = jsonObject.optString("unifiedToken");
            if (!TextUtils.isEmpty(unifiedToken)) {
                MNWSDK.getInstance().getUToken().setUnifiedToken(unifiedToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).queryThirdUserList(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                new ISmartCallback<MiniResponse<ThirdInfos>>() {
                    @Override
                    public void onSucceed(MiniResponse<ThirdInfos> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                doWrapResponse(callInfo, 0, "query bind list success", JsonUtils.toJson(response.getData()));
                            } else {
                                doWrapResponse(callInfo, 84, response.getErrorMsg(), JsonUtils.toJson(response));
                            }
                        } else {
                            doWrapResponse(callInfo, 84, "query bind list error", "data error");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        doWrapResponse(callInfo, 84, "query bind list fail", e.getMessage());
                    }

                });
    }

    @RequestFun("kMNWSignOut")
    void signOut(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        if (!checkLoginState()) {
            return;
        }
        try {
            String param = callInfo.getRequest().getParam();
            if (TextUtils.isEmpty(param)) {
                doWrapResponse(callInfo, -3, "your request params is empty, you must set the signOutAgreementUrl and manualMailbox", "");
                return;
            }
            JSONObject jsonObject = new JSONObject(param);
            // Both fields are optional and default to empty strings when absent.
            String signOutAgreementUrl = jsonObject.optString("signOutAgreementUrl");
            String manualMailbox = jsonObject.optString("manualMailbox");
            Activity activity = MNWSDK.getInstance().getContext();
            if (activity instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                SignOutDialog signOutDialog = SignOutDialog.newInstance(signOutAgreementUrl, manualMailbox);
                signOutDialog.reallyShow(fm, "sign_out_dialog", result -> {
                    if (result == DialogShowHelper.Result.SHOWN) {
                        Log.i(MiniClientApi.TAG, "SignOutDialog|reallyShow:");
                    } else {
                        Log.w(MiniClientApi.TAG, "SignOutDialog was not shown, result:" + result);
                    }
                });
            } else {
                doWrapResponse(callInfo, -3, "You must set your GameMainActivity extends androidx.appcompat.app.AppCompatActivity", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWLaunchPrivacy")
    void launchPrivacy(CallInfo callInfo) {
        try {
            // No init check. privacyUrl defaults to an empty string. This dialog goes through
            // DialogShowHelper.showOnce instead of reallyShow. The reply is 0 when shown, -1 when
            // not, and -3 for an activity that is not a FragmentActivity.
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            String privacyUrl = jsonObject.optString("privacyUrl");
            Activity activity = MNWSDK.getInstance().getContext();
            if (activity instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();

                AgreementWebViewDialog agreementWebViewDialog = AgreementWebViewDialog.newInstance("", privacyUrl, true);
                DialogShowHelper.showOnce(agreementWebViewDialog, fm, "privacy_dialog", result -> {
                    if (result == DialogShowHelper.Result.SHOWN) {
                        Log.i(MiniClientApi.TAG, "launchPrivacy|reallyShow:");
                        doWrapResponse(callInfo, 0, "", "");
                    } else {
                        doWrapResponse(callInfo, -1, "AgreementWebViewDialog was not shown: " + result, "");
                    }
                });

            } else {
                doWrapResponse(callInfo, -3, "You must set your GameMainActivity extends androidx.appcompat.app.AppCompatActivity", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestFun("kMNWKycSendVCode")
    void kycSendVCode(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        // Both fields start empty, so a param that fails to parse still sends the request with
        // empty strings after printing the error.
        String phoneAreaCode = "", phone = "";
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            phoneAreaCode = jsonObject.optString("phoneAreaCode");
            phone = jsonObject.optString("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Failures keep the server's ret code. A null response or a thrown error is answered with
        // 101.
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).sendKycVCode(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                phoneAreaCode, phone, new ISmartCallback<MiniResponse<Void>>() {
                    @Override
                    public void onSucceed(MiniResponse<Void> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                doWrapResponse(callInfo, 0, "send VCode success", "");
                            } else {
                                doWrapResponse(callInfo, response.getRet(), response.getErrorMsg(), "");
                            }
                        } else {
                            doWrapResponse(callInfo, 101, "unknown error", "");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        doWrapResponse(callInfo, 101, e.getMessage(), "");
                    }

                });
    }

    @RequestFun("kMNWKycVerify")
    void kycVerify(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        // The request field "birthday" is read into birthDay. As in kycSendVCode, a bad param
        // leaves every field empty and the request is still sent.
        String name = "", birthDay = "", phone = "", verifyCode = "", phoneAreaCode = "";
        try {
            String param = callInfo.getRequest().getParam();
            JSONObject jsonObject = new JSONObject(param);
            name = jsonObject.optString("name");
            birthDay = jsonObject.optString("birthday");
            phoneAreaCode = jsonObject.optString("phoneAreaCode");
            phone = jsonObject.optString("phone");
            verifyCode = jsonObject.optString("verifyCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failures keep the server's ret code. A null response or a thrown error is answered with
        // 102.
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).verifyKyc(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                name, birthDay, phoneAreaCode, phone, verifyCode, new ISmartCallback<MiniResponse<Void>>() {
                    @Override
                    public void onSucceed(MiniResponse<Void> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                doWrapResponse(callInfo, 0, "verify success", "");
                            } else {
                                doWrapResponse(callInfo, response.getRet(), response.getErrorMsg(), "");
                            }
                        } else {
                            doWrapResponse(callInfo, 102, "unknown error", "");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        doWrapResponse(callInfo, 102, e.getMessage(), "");
                    }

                });
    }

    @RequestFun("kMNWKycQuery")
    void kycQuery(CallInfo callInfo) {
        if (!checkInit(callInfo)) {
            return;
        }
        // Success returns the KYC state as JSON. Failures keep the server's ret code, and a null
        // response or a thrown error is answered with 103.
        MiniUserTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).queryKycStatus(MNWSDK.getInstance().getUToken().getUnifiedToken(),
                new ISmartCallback<MiniResponse<KycStateInfo>>() {
                    @Override
                    public void onSucceed(MiniResponse<KycStateInfo> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                doWrapResponse(callInfo, 0, "", JsonUtils.toJson(response.getData()));
                            } else {
                                doWrapResponse(callInfo, response.getRet(), response.getErrorMsg(), "");
                            }
                        } else {
                            doWrapResponse(callInfo, 103, "unknown error", "");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        doWrapResponse(callInfo, 103, e.getMessage(), "");
                    }

                });
    }


    /**
     * Reuses the Response already on the CallInfo when there is one, so only code, msg and result
     * are overwritten, and creates a new one otherwise. For example, (callInfo, 0, "", "{...}")
     * sets those three fields and passes the CallInfo to MiniClientApi.onResult. Any exception,
     * for example from a null callInfo, is only printed.
     */
    public void doWrapResponse(CallInfo callInfo, int code, String msg, String result) {
        try {
            CallInfo.Response response = callInfo.getResponse();
            if (null == response) {
                response = new CallInfo.Response();
            }
            response.setCode(code);
            response.setMsg(msg);
            response.setResult(result);
            callInfo.setResponse(response);
            MiniClientApi.onResult(callInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When not initialized it answers the request itself with -1, so callers just return on false
     * without replying again.
     */
    private boolean checkInit(CallInfo callInfo) {
        if (!hasInit.get()) {
            doWrapResponse(callInfo, -1, "please call kMNWInit protocol first", "");
        }
        return hasInit.get();
    }

    /**
     * True only when the SDK's current UToken has a non-empty unifiedToken. It sends no reply.
     */
    private boolean checkLoginState() {
        String unifiedToken = MNWSDK.getInstance().getUToken().getUnifiedToken();
        return !TextUtils.isEmpty(unifiedToken);
    }

    private boolean parseShowFloat(CallInfo callInfo) {
        return false;
    }

    /**
     * Runs from the activity's onDestroy callback and resets only the ad service.
     */
    public void clearCache() {
        adService.reset();
    }
}
