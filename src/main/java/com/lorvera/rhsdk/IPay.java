/*
 * OverseasPay implements it: pay returns at once, and the result code arrives later through
 * MNWSDK.onResult.
 */
package com.lorvera.rhsdk;

/**
 * 支付插件接口 (PluginFactory type 2); the result goes to MNWSDK.onResult (10 paid, 11 failed).
 */
public interface IPay {

    void pay(MNWPayParams params);
}
