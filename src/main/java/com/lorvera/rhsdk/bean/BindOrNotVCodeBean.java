/*
 * Holds the token, area code and phone number for requesting a verification code, plus an int that
 * says whether the code is for binding or unbinding.
 */
package com.lorvera.rhsdk.bean;

/**
 * 获取绑定/解绑手机验证码的请求参数
 */
public class BindOrNotVCodeBean {
    private String unifiedToken;
    private String phoneAreaCode;
    private String phone;
    /**
     * Meant to hold one of the operateType constants. The setter accepts any int, and the default
     * 0 matches neither.
     */
    private int bindOrNotVCodeType;

    /**
     * 验证码类型
     */
    public static class operateType {
        /**
         * Bind is 1 and unbind is 2. These are the same numbers as in
         * BindOrUnbindBean.operateType, though the two sets are declared separately.
         */
        public static final int get_bind_phone_vcode = 1;
        public static final int get_unbind_phone_vcode = 2;
    }

    public String getUnifiedToken() {
        return unifiedToken;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getBindOrNotVCodeType() {
        return bindOrNotVCodeType;
    }

    public void setBindOrNotVCodeType(int bindOrNotVCodeType) {
        this.bindOrNotVCodeType = bindOrNotVCodeType;
    }
}
