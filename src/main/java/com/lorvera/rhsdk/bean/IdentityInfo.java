/*
 * Holds a user id, the name on an identity document and the document number for a real-name
 * verification request. Nothing is checked or masked.
 */
package com.lorvera.rhsdk.bean;

/**
 * 实名认证的请求参数
 */
public class IdentityInfo {
    private String userId;
    private String idName;
    /**
     * Stored and returned exactly as given, and getIdCard returns it in full.
     */
    private String idCard;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
