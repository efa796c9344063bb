/*
 * Holds the token and two verification codes for a phone change request: one to unbind the current
 * phone and one to bind the new one.
 */
package com.lorvera.rhsdk.bean;

/**
 * 换绑手机的请求参数
 */
public class ChangeBindBean {
    private String unifiedToken;
    private String unBindVCode;
    private String bindVCode;
    /**
     * This field is a String, while the nested operateType class defines change_bind_phone as the
     * int 3. Setting it from that constant means converting 3 to "3". The field and the class can
     * share the name because Java keeps fields and types in separate namespaces.
     */
    private String operateType;

    /**
     * 操作类型
     */
    public static class operateType {
        public static final int change_bind_phone = 3;
    }

    public String getUnifiedToken() {
        return unifiedToken;
    }

    public void setUnifiedToken(String unifiedToken) {
        this.unifiedToken = unifiedToken;
    }

    public String getUnBindVCode() {
        return unBindVCode;
    }

    public void setUnBindVCode(String unBindVCode) {
        this.unBindVCode = unBindVCode;
    }

    public String getBindVCode() {
        return bindVCode;
    }

    public void setBindVCode(String bindVCode) {
        this.bindVCode = bindVCode;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
