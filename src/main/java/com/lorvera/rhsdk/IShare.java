/*
 * OverseasShare implements it and reports through MNWSDK.onResult before share returns.
 */
package com.lorvera.rhsdk;

/**
 * 分享插件接口 (SPI); the result goes to MNWSDK.onResult (23 shared, 24 failed).
 */
public interface IShare {

    void share(MNWShareParams params);
}
