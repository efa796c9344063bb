/*
 * Generic backend envelope that Gson fills; the wire name tars_ret maps onto ret, and data holds
 * the typed payload.
 */
package com.lorvera.rhsdk.recreate.base;

import com.google.gson.annotations.SerializedName;

/**
 * Response envelope of the backend: tars_ret 0 is success, errorMsg says why not.
 */
public class MiniResponse<T> {
    /**
     * Defaults to -1, so an answer missing tars_ret is not treated as success.
     */
    @SerializedName("tars_ret")
    private int ret = -1;
    private String errorMsg;
    private T data;

    public boolean isSuccess() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MiniResponse{tars_ret=" + ret + ", errorMsg='" + errorMsg + "', data=" + data + "}";
    }
}
