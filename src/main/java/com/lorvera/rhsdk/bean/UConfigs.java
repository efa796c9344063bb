/*
 * Process-wide mutable state kept in public static fields that any class can read and write
 * directly.
 */
package com.lorvera.rhsdk.bean;

/**
 * SDK 全局状态
 */
public class UConfigs {
    /**
     * 1 未初始化, 2 初始化中, 3 已初始化, 4 未登录/已登出, 5 登录中, 6 已登录
     */
    public static int state = 1;
    /**
     * 登录失败次数, 超过 3 次弹出异常提示
     */
    public static int loginErrorNum = 0;
    /**
     * 最近一次登录请求的时间戳
     */
    public static long reqLoginTS = 0;
    /**
     * Both flags start false, and nothing in this class changes them.
     */
    public static boolean isHWNewLogin = false;
    public static boolean isBindAccount = false;
}
