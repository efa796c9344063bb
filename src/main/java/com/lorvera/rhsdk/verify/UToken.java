/*
 * Mutable login credential built from a login answer and also saved and read back as JSON, so its
 * field names form part of a stored format. Gson accepts either name of a mapped field when
 * reading but always writes the value name, so a saved token reads back into the same fields.
 */
package com.lorvera.rhsdk.verify;

import com.google.gson.annotations.SerializedName;

/**
 * 登录凭证. The server sends realAuthenticationType and identityStatus; the stored form
 * (USER_TOKEN) uses the field names, so Gson reads both.
 */
public class UToken {
    /**
     * Defaults to false, so a token parsed from an answer without suc reports failure.
     */
    private boolean suc;
    private String userId;
    private String unifiedToken;
    /**
     * 1 表示关闭实名校验
     */
    @SerializedName(value = "openRealNameAuth", alternate = {"realAuthenticationType"})
    private int openRealNameAuth;
    /**
     * 2 成年, 3 已实名未成年, -1/1 失败
     */
    @SerializedName(value = "realNameAuthStatus", alternate = {"identityStatus"})
    private int realNameAuthStatus;
    /**
     * Stays 0 when absent, the same value as an unknown age.
     */
    private int age;
    /**
     * true 登录, false 注册
     */
    private boolean isLogin;
    /**
     * busiExt, bodyResult and extension are opaque strings carried through unchanged; no method
     * here reads them.
     */
    private String busiExt;
    private String bodyResult;
    private String extension;

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnifiedToken() {
        return unifiedToken;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    public int getOpenRealNameAuth() {
        return openRealNameAuth;
    }

    public void setOpenRealNameAuth(int openRealNameAuth) {
        this.openRealNameAuth = openRealNameAuth;
    }

    public int getRealNameAuthStatus() {
        return realNameAuthStatus;
    }

    public void setRealNameAuthStatus(int realNameAuthStatus) {
        this.realNameAuthStatus = realNameAuthStatus;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        // Renaming the field isLogin would change the stored JSON key, and tokens saved earlier
        // would then read back as false.
        isLogin = login;
    }

    public String getBusiExt() {
        return busiExt;
    }

    public void setBusiExt(String busiExt) {
        this.busiExt = busiExt;
    }

    public String getBodyResult() {
        return bodyResult;
    }

    public void setBodyResult(String bodyResult) {
        this.bodyResult = bodyResult;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // toString leaves out bodyResult, so logging a token does not print it.
        return "UToken{suc=" + suc + ", userId='" + userId + "', unifiedToken='" + unifiedToken
                + "', openRealNameAuth=" + openRealNameAuth + ", realNameAuthStatus=" + realNameAuthStatus
                + ", age=" + age + ", isLogin=" + isLogin + ", busiExt='" + busiExt
                + "', extension='" + extension + "'}";
    }
}
