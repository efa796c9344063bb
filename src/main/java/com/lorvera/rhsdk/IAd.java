/*
 * Contract an ad plugin implements: initAd, loadAd and showAd each take an MNWAdCallback,
 * isAdReady answers at once, and isSupportMethod lets callers probe an optional method by name.
 */
package com.lorvera.rhsdk;

import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;

/**
 * 广告插件接口 (SPI)
 */
public interface IAd {

    void initAd(MNWAdParam param, MNWAdCallback callback);

    void loadAd(MNWAdParam param, MNWAdCallback callback);

    boolean isAdReady(MNWAdParam param);

    void showAd(MNWAdParam param, MNWAdCallback callback);

    boolean isSupportMethod(String methodName);
}
