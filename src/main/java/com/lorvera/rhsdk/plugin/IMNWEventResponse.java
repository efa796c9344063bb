/*
 * Callback pair for an async request: either a typed result, or an int code with a message.
 */
package com.lorvera.rhsdk.plugin;

/**
 * 异步请求回调
 */
public interface IMNWEventResponse<T> {

    void onSucceed(T result);

    void onFailed(int code, String msg);
}
