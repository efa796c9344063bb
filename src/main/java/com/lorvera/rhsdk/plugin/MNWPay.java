/*
 * Forwards pay requests from the caller to a pay plugin created by PluginFactory. init must run
 * before pay. Until it has, or when no plugin is configured, pay reports failure through
 * MNWSDK.onResult with code 11 instead of calling a plugin.
 */
package com.lorvera.rhsdk.plugin;

import com.lorvera.rhsdk.IPay;
import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.PluginFactory;
import com.lorvera.rhsdk.recreate.util.AppErrorUtil;
import com.lorvera.rhsdk.utils.MNWUtils;

/**
 * 支付模块: forwards to the pay plugin (PluginFactory type 2). Results come back through
 * MNWSDK.onResult (10 paid, 11 failed).
 */
public class MNWPay {
    private static MNWPay instance = null;
    /**
     * Null until init runs, and it stays null if PluginFactory returns null.
     */
    private IPay payPlugin;

    private MNWPay() {
    }

    public static MNWPay getInstance() {
        if (instance == null) {
            instance = new MNWPay();
        }
        return instance;
    }

    /**
     * The cast throws ClassCastException if the configured class does not implement IPay.
     */
    public void init() {
        /*2: 支付插件类型*/
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
    }

    /**
     * 支付; the params are kept for MNWUtils.getmPayParams.
     */
    public void pay(MNWPayParams params) {
        MNWLogger.getInstance().t("pay方法被CP调用");
        // Stored before the plugin check, so the params are kept even when the pay fails for lack
        // of a plugin.
        MNWUtils.setmPayParams(params);
        if (payPlugin == null) {
            MNWSDK.getInstance().onResult(11, AppErrorUtil.AppError.PLUGIN_LACK.getMessage());
            return;
        }
        payPlugin.pay(params);
    }

    /**
     * 预下单扩展信息, sent as "extension" when the server order is created.
     */
    public String getPrepareOrder(MNWPayParams params) {
        String extension = params.getExtension();
        // A null extension becomes an empty string, so callers never receive null.
        return extension == null ? "" : extension;
    }
}
