/*
 * Holds the operation type, token and verification code for binding or unbinding a phone.
 */
package com.lorvera.rhsdk.bean;

/**
 * 绑定/解绑手机的请求参数
 */
public class BindOrUnbindBean {
    /**
     * Defaults to 0 until set, which is neither bind_phone nor unbind_phone.
     */
    private int bindOrUnbindType;
    private String unifiedToken;
    private String vCode;

    /**
     * 操作类型
     */
    public static class operateType {
        public static final int bind_phone = 1;
        public static final int unbind_phone = 2;
    }

    public int getBindOrUnbindType() {
        return bindOrUnbindType;
    }

    public void setBindOrUnbindType(int bindOrUnbindType) {
        this.bindOrUnbindType = bindOrUnbindType;
    }

    public String getUnifiedToken() {
        return unifiedToken;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    /**
     * Carries the code received for the operation chosen by bindOrUnbindType.
     */
    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }
}
