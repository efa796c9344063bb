/*
 * Wraps bind-info data as the text of a JSON object, and the only way to build it is parseData.
 */
package com.lorvera.rhsdk.verify;

import org.json.JSONObject;

/**
 * 账号绑定信息: the data object of a bind-info response, kept as given.
 */
public class AccountBindInfo {
    private String data;

    /**
     * An empty or non-object data throws, which MNWDataParser reports as a failure.
     */
    public static AccountBindInfo parseData(String data) throws Exception {
        AccountBindInfo info = new AccountBindInfo();
        // Parsing and then re-serializing checks that the text is an object and normalizes its
        // formatting, e.g. whitespace between fields is dropped.
        info.data = new JSONObject(data).toString();
        return info;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AccountBindInfo{data=" + data + "}";
    }
}
