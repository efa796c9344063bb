/*
 * Callback through which MiniClientApi.onResult hands back each finished call.
 */
package com.zentelio.open.client.api;

import com.zentelio.open.login.module.CallInfo;

/**
 * 调用结果回调
 */
public interface MiniApiCallback {
    void onResponse(CallInfo callInfo);
}
