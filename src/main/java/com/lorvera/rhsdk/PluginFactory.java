/*
 * Maps a numeric plugin type to a class name read from the SDK parameters and builds that class by
 * reflection. initPlugin first calls isSupportPlugin, which resolves the name through
 * getPluginName and checks that the class exists. It then resolves the name again and invokes the
 * class's one-argument Activity constructor with MNWSDK's context. Every failure path logs and
 * returns null, so callers must null-check the result.
 */
package com.lorvera.rhsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvera.rhsdk.utils.MNWUtils;

/**
 * 插件工厂: the manifest meta-data names each plugin class; it is created by reflection with its
 * (Activity) constructor.
 */
public class PluginFactory {
    /**
     * 1: 用户插件
     */
    public static final String META_USER_PLUGIN = "MNW_USER_PLUGIN";
    /**
     * 2: 支付插件
     */
    public static final String META_PAY_PLUGIN = "MNW_PAY_PLUGIN";

    /**
     * Created lazily by the first getInstance call and kept for the rest of the process.
     */
    private static PluginFactory instance;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * 插件类名, or null when the configuration names none.
     */
    public String getPluginName(int type) {
        // Only types 1 and 2 map to a key. Any other number, such as 3, yields null without
        // reading the parameters.
        String key = type == 1 ? META_USER_PLUGIN : type == 2 ? META_PAY_PLUGIN : null;
        return key == null ? null : MNWSDK.getInstance().getSDKParams().getString(key);
    }

    /**
     * 是否配置了该类型插件且类存在
     */
    public boolean isSupportPlugin(int type) {
        String name = getPluginName(type);
        return !TextUtils.isEmpty(name) && MNWUtils.isClassExists(name);
    }

    /**
     * 创建插件; null when none is configured or it cannot be created.
     */
    public Object initPlugin(int type) {
        if (!isSupportPlugin(type)) {
            MNWLogger.getInstance().d("initPlugin|no plugin of type " + type);
            return null;
        }
        String name = getPluginName(type);
        try {
            Class<?> clazz = Class.forName(name);
            // Requires a declared constructor taking exactly Activity, otherwise
            // NoSuchMethodException is thrown. The context must also be an Activity at run time,
            // or newInstance throws IllegalArgumentException. The catch below turns both into
            // null.
            return clazz.getDeclaredConstructor(Activity.class).newInstance(MNWSDK.getInstance().getContext());
        } catch (Exception e) {
            MNWLogger.getInstance().e("initPlugin|" + name + " failed:" + e);
            return null;
        }
    }
}
