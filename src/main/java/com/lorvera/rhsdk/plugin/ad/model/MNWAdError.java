/*
 * Holds one ad failure as an immutable pair of numeric code and message, both set once in the
 * constructor; toString prints the two together for logs.
 */
package com.lorvera.rhsdk.plugin.ad.model;

/**
 * 广告错误
 */
public class MNWAdError {
    private final int code;
    private final String message;

    public MNWAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MNWAdError{code=" + code + ", message='" + message + "'}";
    }
}
