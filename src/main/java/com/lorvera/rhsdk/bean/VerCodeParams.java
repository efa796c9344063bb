/*
 * Holds the account, area code, token, a verify-way int, and an enum telling what a requested
 * verification code is for.
 */
package com.lorvera.rhsdk.bean;

/**
 * 获取验证码的请求参数
 */
public class VerCodeParams {
    private String accountNum;
    private String phoneAreaCode;
    private String unifiedToken;
    /**
     * No constants are defined for this int here, and it defaults to 0.
     */
    private int verifyWay;
    /**
     * Stays null until set. Code that switches on it must handle null first, since a switch on a
     * null enum throws NullPointerException.
     */
    private verCodeType verCodeType;

    /**
     * 验证码用途
     */
    public enum verCodeType {
        /**
         * The two purposes are a phone verification code and a password-reset code.
         */
        phone_getVerCode,
        resetPassword_getVerCode
    }

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public String getUnifiedToken() {
        return unifiedToken;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    public int getVerifyWay() {
        return verifyWay;
    }

    public void setVerifyWay(int verifyWay) {
        this.verifyWay = verifyWay;
    }

    public verCodeType getVerCodeType() {
        return verCodeType;
    }

    public void setVerCodeType(verCodeType verCodeType) {
        this.verCodeType = verCodeType;
    }
}
