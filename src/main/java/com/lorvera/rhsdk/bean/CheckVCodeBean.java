/*
 * Holds an account number, token, entered verification code and check type for a code-verification
 * request, all as plain strings with no validation.
 */
package com.lorvera.rhsdk.bean;

/**
 * 校验验证码的请求参数
 */
public class CheckVCodeBean {
    private String accountNum;
    private String unifiedToken;
    private String verifyCode;
    /**
     * Free text with no constants defined here, unlike the int types in the bind beans. It stays
     * null until set.
     */
    private String checkType;

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public String getUnifiedToken() {
        return unifiedToken;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }
}
