/*
 * Payload holding the anti-addiction verdict; deserialization sets the field, which stays 0 when
 * the answer omits it.
 */
package com.lorvera.rhsdk.recreate.bean;

/**
 * 防沉迷结果: 1 可以游戏, 2 不可游戏
 */
public class AntiAddictionData {
    private int antiAddictionResult;

    public int getAntiAddictionResult() {
        return antiAddictionResult;
    }

    @Override
    public String toString() {
        return "AntiAddictionData{antiAddictionResult=" + antiAddictionResult + "}";
    }
}
