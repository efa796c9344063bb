/*
 * Wraps the attribution plugin MiniAttributionApi behind one shared instance, forwarding login,
 * role, payment and custom-event reports to it. init must run first: it calls the plugin only when
 * MethodUtils.isClassExists finds the plugin class, and then sets hasInit. Every report method
 * reads hasInit and does nothing when it is false, so reports made before a successful init, or in
 * a build without the plugin, are dropped rather than failing. Role and payment data are converted
 * by DataAdapterHelper before being handed on.
 */
package com.zentelio.open.attribution;

import android.app.Activity;
import android.util.Log;

import com.mini.attribution.MiniAttributionApi;
import com.zentelio.open.client.api.MiniClientApi;
import com.zentelio.open.login.util.MethodUtils;
import com.miniw.sdk.bean.OrderInfoBean;
import com.miniw.sdk.bean.RoleInfoBean;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.UserExtraData;
import com.lorvera.rhsdk.utils.phone.PhoneInfoUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @description: 统计归因api
 **/
public class AdvertiseClientApi {

    private AdvertiseClientApi() {
    }

    /**
     * Returns the single instance held by Holder, which is created when Holder is first loaded.
     */
    public static AdvertiseClientApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Class name that init looks up; the plugin is called only if this class is found.
     */
    private static final String PLUGIN_NAME = "com.mini.attribution.MiniAttributionApi";
    /**
     * Set only after sdkInit returns; each report method reads it as its gate.
     */
    private final AtomicBoolean hasInit = new AtomicBoolean(false);

    /**
     * 初始化 统计归因
     */
    public void init(Activity activity, int adId) {
        if (!hasInit.get()) {
            // If the class is missing, hasInit stays false, so a later init call checks again.
            if (MethodUtils.isClassExists(PLUGIN_NAME)) {
                MiniAttributionApi.sdkInit(activity, adId, MNWSDK.getInstance().isIsTest(), PhoneInfoUtil.getIMEI(activity));
                hasInit.set(true);
                Log.i(MiniClientApi.TAG, "AdvertiseClientApi init success");
            }
        }
    }

    /**
     * 统计归因-登录上报
     *
     * @param userId  用户id
     * @param isReg   是否新用户
     */
    public void reportLogin(Activity activity, String userId, boolean isReg) {
        if (hasInit.get()) {
            // isReg maps to the plugin's login type: true gives 1, false gives 2.
            MiniAttributionApi.sdkLogin(activity, userId, isReg ? 1 : 2);
            Log.i(MiniClientApi.TAG, "AdvertiseClientApi reportLogin success|userid: " + userId);
        }
    }

    /**
     * 统计归因-角色上报
     */
    public void reportRole(Activity activity, UserExtraData extraData) {
        if (hasInit.get()) {
            RoleInfoBean roleInfoBean = DataAdapterHelper.adapterRoleData(extraData);
            MiniAttributionApi.sdkReportRole(activity, roleInfoBean);
            Log.i(MiniClientApi.TAG, "AdvertiseClientApi reportRole success|RoleInfoBean: " + roleInfoBean);
        }
    }

    /**
     * 归因-支付信息上报
     *
     * @param params 支付参数，转换为OrderInfoBean订单信息后上报
     */
    public void reportPayment(Activity activity, MNWPayParams params, String orderType) {
        if (hasInit.get()) {
            OrderInfoBean orderInfoBean = DataAdapterHelper.adapterPaymentData(params, orderType);
            MiniAttributionApi.showSwitchPayment(activity, orderInfoBean);
            Log.i(MiniClientApi.TAG, "AdvertiseClientApi reportPayment success|OrderInfoBean: " + orderInfoBean);
        }
    }

    /**
     * 归因-自定义事件上报
     *
     * @param eventId   事件id
     * @param eventName 事件名称
     * @param tag       标签
     * @param eventInfo 自定义事件信息，可存放jsonstring
     */
    public void reportEvent(Activity activity, String eventId, String eventName, String tag, String eventInfo) {
        if (hasInit.get()) {
            MiniAttributionApi.customEvent(activity, eventId, eventName, tag, eventInfo);
            Log.i(MiniClientApi.TAG, "AdvertiseClientApi reportEvent success|eventJson: " + eventInfo);
        }
    }

    private static class Holder {
        private static final AdvertiseClientApi INSTANCE = new AdvertiseClientApi();
    }
}
