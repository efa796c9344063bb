// Stand-in for the Facebook Android SDK: plain, only what the SDK calls (not the vendor's code).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
