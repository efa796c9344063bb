/*
 * Generic envelope for ad server answers, filled by deserialization: a code, errorMsg and a typed
 * data payload.
 */
package com.lorvera.rhsdk.plugin.ad.service.model;

/**
 * Response envelope of the ad server: code 0 is success.
 */
public class AdBaseResponse<T> {
    /**
     * Starts at -1, so a body without a code field reads as failure in isSuccess.
     */
    private int code = -1;
    private String errorMsg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AdBaseResponse{code=" + code + ", errorMsg='" + errorMsg + "', data=" + data + "}";
    }
}
