/*
 * Wraps the one-click phone-number login. initShanYanSDK initialises the verification SDK and, on
 * success, immediately pre-fetches the number, stores the outcome in the static isPreLogin flag,
 * and only then reports to the caller's JInitListener. showAuthLoginView opens the authorisation
 * page only while that flag is true: it builds privacy links from a JSON array, applies the UI
 * config, and when it receives a token passes a JSON login payload to MNWSDK.OWNLogin. Progress is
 * reported through MNWUtils.reportShanYanEvent, MNWSDK.onResult codes and UConfigs.state, so
 * initialisation must succeed before showAuthLoginView does anything.
 */
package com.zentelio.open.login.shanyan;

import android.content.Context;
import android.util.Log;

import cn.jiguang.verifysdk.api.PrivacyBean;

import com.zentelio.open.client.api.MiniClientApi;
import com.zentelio.open.login.core.MNWSDKService;
import com.zentelio.open.login.core.UnityEventHelper;
import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.UConfigs;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.utils.MNWUtils;
import com.lorvera.rhsdk.verify.UToken;
import com.lorvera.shanyan.ShanYanOpenApi;
import com.lorvera.shanyan.listener.JInitListener;
import com.lorvera.shanyan.listener.JLoginAuthListener;
import com.lorvera.shanyan.listener.JPageEventListener;
import com.lorvera.shanyan.listener.JPreLoginListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 一键登陆封装
 */
public class ShanYanController {
    /**
     * Shared by all callers; starts false, is written only by the pre-fetch callbacks and is read
     * by showAuthLoginView.
     */
    private static boolean isPreLogin = false;

    /**
     * 初始化闪验sdk
     */
    public static void initShanYanSDK(final Context context, final JInitListener initListener) {
        ShanYanOpenApi.initJVerification(context, MNWSDK.getInstance().isIsTest(), new JInitListener() {
            @Override
            public void onInitSuccess() {
                Log.d(MiniClientApi.TAG, "闪验SDK初始化成功");
                // The caller's listener is not told about SDK init success here; onInitSuccess
                // reaches it only after the pre-fetch also succeeds.
                doPreLogin(context, initListener);
            }

            @Override
            public void onInitFailure(int errorCode, String errorMsg) {
                // On init failure no pre-fetch runs, so isPreLogin keeps whatever value it had
                // before.
                Log.e(MiniClientApi.TAG, "闪验SDK初始化失败,errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                if (initListener != null) {
                    initListener.onInitFailure(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 闪验预取号
     */
    private static void doPreLogin(final Context context, final JInitListener initListener) {
        Map<String, Object> reportMap = new HashMap<>();
        // The request event is sent before the pre-fetch starts, and a result event with resCode
        // "1" or "0" follows in the callback.
        reportMap.put("eventName", "aurora_get_phone_number_request");
        MNWUtils.reportShanYanEvent(reportMap);
        MNWLogger.getInstance().e("开始预取号...");
        ShanYanOpenApi.preVerifyLogin(context, new JPreLoginListener() {
            @Override
            public void onPreLoginSuccess() {
                MNWLogger.getInstance().e("预取号成功");
                // Set before the listener is notified, so a listener that calls showAuthLoginView
                // at once already sees true.
                setPreLogin(true);
                Map<String, Object> map = new HashMap<>();
                map.put("eventName", "aurora_get_phone_number_result");
                map.put("resCode", "1");
                MNWUtils.reportShanYanEvent(map);
                if (initListener != null) {
                    initListener.onInitSuccess();
                }
            }

            @Override
            public void onPreLoginFailure(int errorCode, String errorMsg) {
                try {
                    MNWLogger.getInstance().e("预取号失败,code:" + errorCode + ",msg:" + errorMsg);
                    setPreLogin(false);
                    Map<String, Object> reportMap = new HashMap<>();
                    reportMap.put("eventName", "aurora_get_phone_number_result");
                    reportMap.put("resCode", "0");
                    // The error JSON is URL-encoded as UTF-8 before reporting; any exception while
                    // building or sending the report is caught below.
                    reportMap.put("standby1", URLEncoder.encode(MNWUtils.getResultJson(errorCode, errorMsg), "UTF-8"));
                    MNWUtils.reportShanYanEvent(reportMap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the listener still gets onInitFailure even if reporting
                    // throws.
                    if (initListener != null) {
                        initListener.onInitFailure(errorCode, errorMsg);
                    }
                }
            }
        });
    }

    public static boolean isPreLogin() {
        return isPreLogin;
    }

    private static void setPreLogin(boolean preLogin) {
        isPreLogin = preLogin;
    }

    /**
     * 调用闪验，弹出一键登录对话框
     */
    public static boolean showAuthLoginView(String uiConfig, JSONArray urlArray) {
        // When the pre-fetch has not succeeded, nothing is shown and false is returned, so the
        // caller can use another login path.
        if (isPreLogin()) {
            // state is set to 5 on the request and on token success, and to 4 on either failure
            // path below.
            UConfigs.state = 5;
            Log.d(MiniClientApi.TAG, "调用闪验一键登录");
            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("eventName", "aurora_login_request");
            MNWUtils.reportShanYanEvent(reportMap);
            List<PrivacyBean> privacyBeans = wrapPrivacyList(urlArray);
            // One listener is passed to both setCustomUIConfig and loginAuth; only event 1 (page
            // closed) and event 9 (other login method) trigger results, and other codes are only
            // logged.
            JPageEventListener pageEventListener = (eventCode, data) -> {
                MNWLogger.getInstance().d("JPageEventListener --> event:" + eventCode);
                switch (eventCode) {
                    case 1:
                        // 关闭回调
                        MNWSDK.getInstance().onResult(64, "极光一键登录授权页关闭");
                        // Besides result code 64, the close is also sent as a wrapped response
                        // with code 0 and empty strings.
                        MNWSDKService.getInstance().doWrapResponse(UnityEventHelper.deriveShanYanCloseEvent(), 0, "", "");
                        break;
                    case 9:
                        MNWSDK.getInstance().onResult(65, "极光一键登录授权页:其他方式");
                        MNWSDKService.getInstance().doWrapResponse(UnityEventHelper.deriveShanYanOtherEvent(), 0, "", "");
                        break;
                }
            };
            // The UI config and privacy links are applied before loginAuth, so the page opens with
            // them.
            ShanYanOpenApi.setCustomUIConfig(MNWSDK.getInstance().getContext(), uiConfig, privacyBeans, true, pageEventListener);
            ShanYanOpenApi.loginAuth(MNWSDK.getInstance().getContext(), true, true, new JLoginAuthListener() {
                @Override
                public void onLoginSuccess(final String opToken, String operator) {
                    UConfigs.state = 5;
                    MNWLogger.getInstance().d("闪验登录成功");
                    // Produces
                    // {"loginType":"OWN_JG_SHAN_YAN","opToken":<token>,"operator":"JIGUANG"}; the
                    // operator argument received here is not put in the payload.
                    final String loginResult = encodeLoginResult(opToken);
                    // Code 4 is reported as soon as the token arrives, before the server login;
                    // code 5 follows only if that login fails.
                    MNWSDK.getInstance().onResult(4, "闪验授权成功");
                    MNWSDK.getInstance().OWNLogin(loginResult, new IMNWEventResponse<UToken>() {
                        @Override
                        public void onSucceed(UToken t) {
                            // On success the token goes to onAuthResult, and state is left at 5.
                            MNWSDK.getInstance().onAuthResult(t);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            UConfigs.state = 4;
                            MNWLogger.getInstance().e("自有登录失败,errorCode : " + code + ",errorMsg : " + msg);
                            MNWSDK.getInstance().onResult(5, "自有登录失败,errorCode:" + code + ",errorMsg:" + msg);
                        }
                    });
                }

                @Override
                public void onLoginFailure(int errorCode, String errorMsg) {
                    Log.e(MiniClientApi.TAG, "登录失败,errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                    UConfigs.state = 4;
                    MNWSDK.getInstance().onResult(5, "登录失败,errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                }
            }, pageEventListener);
        }
        // Nothing in this method changes the flag, so this matches the check at the top.
        return isPreLogin();
    }

    /**
     * A null array gives an empty list, and entries that are not objects are skipped; for example,
     * {"name":"A","url":"u"} becomes PrivacyBean("A","u","、"), and a missing name or url becomes
     * an empty string through optString.
     */
    private static List<PrivacyBean> wrapPrivacyList(JSONArray urlArray) {
        List<PrivacyBean> privacyBeans = new ArrayList<>();
        if (null != urlArray) {
            int length = urlArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = urlArray.optJSONObject(i);
                if (jsonObject != null) {
                    String name = jsonObject.optString("name");
                    String url = jsonObject.optString("url");
                    privacyBeans.add(new PrivacyBean(name, url, "、"));
                }
            }
        }
        return privacyBeans;
    }

    private static String encodeLoginResult(String token) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the returned string may lack the keys not yet put.
        try {
            jsonObject.put("loginType", "OWN_JG_SHAN_YAN");
            jsonObject.put("opToken", token);
            jsonObject.put("operator", "JIGUANG");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
