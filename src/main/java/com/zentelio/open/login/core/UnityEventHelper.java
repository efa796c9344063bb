/*
 * Builds the CallInfo messages sent from native code back to the game layer: each carries a target
 * GameObject name, the fixed method onReceiveNativeNotice, and a request whose fun names the
 * event. The derive methods wrap one event name each; the BP methods build a BpEntity from common
 * device and account fields and deliver it at once through MNWSDKService.doWrapResponse with code
 * 0. The target name is shared static state that setCacheGON replaces from a request parameter.
 */
package com.zentelio.open.login.core;

import android.text.TextUtils;

import com.zentelio.open.login.module.BpEntity;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.util.JsonUtils;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.SDKTools;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;

import org.json.JSONObject;

public class UnityEventHelper {
    private static final String GAME_OBJECT_NAME = "LorveRaSdkBrigde";
    /**
     * Starts at the default name and is shared by every event built afterwards.
     */
    private static String cachedGameObjectName = GAME_OBJECT_NAME;
    private static final String METHOD_NAME = "onReceiveNativeNotice";



    /**
     * 从请求参数中缓存回调的 GameObject 名称
     * @param callInfo
     */
    public static void setCacheGON(CallInfo callInfo) {
        // An empty param keeps the current name; a JSON object without cbGameObjectName resets it
        // to the default, so {} restores it; malformed JSON is printed and ignored, leaving the
        // name unchanged.
        try {
            String param = callInfo.getRequest().getParam();
            if (!TextUtils.isEmpty(param)) {
                JSONObject jsonObject = new JSONObject(param);
                cachedGameObjectName = jsonObject.optString("cbGameObjectName", GAME_OBJECT_NAME);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Each constant is sent verbatim as the request fun of one event, picked by the matching
     * derive method below.
     */
    private final static String FUN_RH_Logout = "rhLogout";

    private final static String FUN_RH_ScreenShot = "rhScreenShot";
    private final static String FUN_RH_ScreenShotEvent = "rhScreenShotEvent";
    private final static String FUN_RH_ShanYanOtherEvent = "rhShanYanOtherEvent";
    private final static String FUN_RH_ShanYanCloseEvent = "rhShanYanCloseEvent";
    private final static String FUN_RH_AddictionKickEvent = "rhAddictionKickEvent";

    private final static String FUN_RH_RevertPolicyEvent = "rhRevertPolicyEvent";
    private final static String FUN_RH_ReceiveNotifyEvent = "rhReceiveNotifyEvent";
    private final static String FUN_RH_NotifyClickEvent = "rhNotifyClickEvent";
    private final static String FUN_RH_RealNameShowEvent = "rhRealNameShowEvent";
    private final static String FUN_RH_AppLinkEvent = "rhAppLinkEvent";




    /**
     * 创建合并数据
     * @return
     */
    private static CallInfo createUnionData() {
        // cachedGameObjectName is read when the event is built, so events created before
        // setCacheGON keep the old target.
        return CallInfo.Builder.create().setGameObjectName(cachedGameObjectName).setMethodName(METHOD_NAME).build();
    }

    /**
     * 登出事件
     * @return
     */
    public static CallInfo deriveChannelLogoutInfo() {
        return wrapCallbackEvent(FUN_RH_Logout);
    }

    /**
     * 截屏事件
     * @return
     */
    public static CallInfo deriveScreenShotInfo() {
        return wrapCallbackEvent(FUN_RH_ScreenShot);
    }

    /**
     * 截屏分享事件
     * @return
     */
    public static CallInfo deriveScreenShotEvent() {
        return wrapCallbackEvent(FUN_RH_ScreenShotEvent);
    }

    /**
     * 闪验其他方式登录事件
     * @return
     */
    public static CallInfo deriveShanYanOtherEvent() {
        return wrapCallbackEvent(FUN_RH_ShanYanOtherEvent);
    }

    /**
     * 闪验弹框关闭事件
     * @return
     */
    public static CallInfo deriveShanYanCloseEvent() {
        return wrapCallbackEvent(FUN_RH_ShanYanCloseEvent);
    }

    /**
     * 防沉迷踢出事件
     * @return
     */
    public static CallInfo deriveAddictionKickEvent() {
        return wrapCallbackEvent(FUN_RH_AddictionKickEvent);
    }

    /**
     * 撤回协议事件
     * @return
     */
    public static CallInfo deriveRevertPolicyEvent() {
        return wrapCallbackEvent(FUN_RH_RevertPolicyEvent);
    }

    /**
     * 收到推送事件
     * @return
     */
    public static CallInfo deriveReceiveNotifyEvent() {
        return wrapCallbackEvent(FUN_RH_ReceiveNotifyEvent);
    }

    /**
     * 推送点击事件
     * @return
     */
    public static CallInfo deriveNotifyClickEvent() {
        return wrapCallbackEvent(FUN_RH_NotifyClickEvent);
    }

    /**
     * 实名认证展示
     * @return
     */
    public static CallInfo deriveRealNameShowEvent() {
        return wrapCallbackEvent(FUN_RH_RealNameShowEvent);
    }


    /**
     * 应用链接事件
     * @return
     */
    public static CallInfo deriveAppLinkEvent() {
        return wrapCallbackEvent(FUN_RH_AppLinkEvent);
    }

    /**
     * 包装回调事件
     *
     * @param fn
     * @return
     */
    public static CallInfo wrapCallbackEvent(String fn) {
        // Every event goes through here: a fresh CallInfo from createUnionData, then a new Request
        // on which only fun is set.
        CallInfo callInfo = createUnionData();
        CallInfo.Request request = new CallInfo.Request();
        request.setFun(fn);

        callInfo.setRequest(request);
        return callInfo;
    }


    /** ******************** BP **************** */
    private static final String FUN_RH_BpEvent = "rhSdkBpEvent";

    /**
     * These are event names carried inside BpEntity, not fun names; all BP entities travel under
     * the single fun rhSdkBpEvent.
     */
    public static class BPConst {
        static final String EVENT_LOADING = "sdk_loading";
        static final String EVENT_LOGIN = "sdk_login";
        static final String EVENT_REALNAME_LOADING = "realname_loading";
        public static final String EVENT_REALNAME_SUCCESS = "realname_success";
        static final String EVENT_REGISTER = "sdk_register";

        public static final String EVENT_LOGIN_VERIFYCODE = "login_verificationcode";
        public static final String EVENT_GET_LOGIN_VERIFYCODE = "login_getverificationcode";
    }

    public static void deriveBpEvent(String event) {
        BpEntity bpEntity = BpEntity.Builder.create(event, wrapBp()).build();
        doDeliver(bpEntity);
    }

    /**
     * 添加首次获取和首次登录参数
     * @param name
     * @param isFirstGetAccount true 首次获取账号 ; false 非首次获取账号
     * @param isFirstLogin true 首次登录 ; false 非首次登录
     */
    public static void deriveGCBpEvent(String name, boolean isFirstGetAccount, boolean isFirstLogin) {
        // Only one flag is set per entity: when isFirstLogin is true, firstLogin(true) is set and
        // isFirstGetAccount is dropped; otherwise firstGet carries isFirstGetAccount. E.g. (name,
        // true, true) sends firstLogin only.
        if (isFirstLogin) {
            BpEntity bpEntity = BpEntity.Builder.create(name, wrapBp())
                .firstLogin(isFirstLogin)
                .build();
            doDeliver(bpEntity);
        }else {
            BpEntity bpEntity = BpEntity.Builder.create(name, wrapBp())
                .firstGet(isFirstGetAccount)
                .build();
            doDeliver(bpEntity);
        }
    }

    private static void doDeliver(BpEntity bpEntity) {
        // The entity travels as JSON in the data argument, with code 0 and an empty message.
        CallInfo bpInfo = wrapCallbackEvent(FUN_RH_BpEvent);
        MNWSDKService.getInstance().doWrapResponse(bpInfo, 0, "", JsonUtils.toJson(bpEntity));
    }

    private static BpEntity.CommonData wrapBp() {
        int channel = MNWSDK.getInstance().getPkgChannel();
        String chId = SDKTools.getMetaData(MNWSDK.getInstance().getApplication(), "ClientChId");
        // getUToken() is dereferenced, so MNWSDK must hold a token whenever any BP event is built.
        String uid = MNWSDK.getInstance().getUToken().getUserId();
        String miniSdkVersion = getMiniSdkVersion();
        String channelSdkVersion = getChannelSdkVersion();
        String imei = PhoneInfoUtil.getIMEI(MNWSDK.getInstance().getApplication());
        // The advertising id is always sent empty.
        String advertId = "";
        return BpEntity.CommonData.build(channel, chId, uid, miniSdkVersion, channelSdkVersion, imei, advertId);
    }

    /**
     * Fixed strings; both versions go into every BP entity through wrapBp.
     */
    private static String getMiniSdkVersion() {
        return "2.3.5";
    }

    private static String getChannelSdkVersion() {
        return "";
    }

}
