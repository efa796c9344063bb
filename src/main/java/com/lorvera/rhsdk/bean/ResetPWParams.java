/*
 * Holds the account number, new password and verification code for a password reset request.
 */
package com.lorvera.rhsdk.bean;

/**
 * 重置密码的请求参数
 */
public class ResetPWParams {
    private String accountNum;
    /**
     * Held as plain text. There is no toString override, so printing this object gives only the
     * default Object form.
     */
    private String newPassword;
    private String verifyCode;

    public String getAccountNum() {
        return accountNum;
    }

    public void setAccountNum(String accountNum) {
        this.accountNum = accountNum;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
