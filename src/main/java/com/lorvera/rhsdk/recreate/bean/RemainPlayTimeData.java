/*
 * Payload with the remaining play time; there is no setter, so only deserialization fills
 * remainTime, which defaults to 0.
 */
package com.lorvera.rhsdk.recreate.bean;

/**
 * 剩余游戏时长, in seconds
 */
public class RemainPlayTimeData {
    private int remainTime;

    public int getRemainTime() {
        return remainTime;
    }

    @Override
    public String toString() {
        return "RemainPlayTimeData{remainTime=" + remainTime + "}";
    }
}
