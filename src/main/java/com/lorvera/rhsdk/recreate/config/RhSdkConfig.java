/*
 * Read-only init settings filled by deserialization: an environment flag, the ad id, the tenant
 * id, the login, pay and report keys, and the one-tap login switch.
 */
package com.lorvera.rhsdk.recreate.config;

/**
 * SDK 初始化配置, converted from the game's InitParam (same JSON names).
 */
public class RhSdkConfig {
    /**
     * The booleans and adId default to false and 0 when the JSON leaves them out; the strings stay
     * null.
     */
    private boolean isTest;
    private int adId;
    private String tenementId;
    private String loginKey;
    private String payKey;
    private String reportKey;
    private boolean isOneTapLogin;

    public boolean isTest() {
        return isTest;
    }

    public int getAdId() {
        return adId;
    }

    public String getTenementId() {
        return tenementId;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getPayKey() {
        return payKey;
    }

    public String getReportKey() {
        return reportKey;
    }

    public boolean isOneTapLogin() {
        return isOneTapLogin;
    }
}
