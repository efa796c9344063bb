/*
 * Event contract the ad plugin calls during init, load and show; MNWAd implements it and forwards
 * the events to the caller's listeners.
 */
package com.lorvera.rhsdk.plugin.ad.callback;

import com.lorvera.rhsdk.plugin.ad.model.MNWAdError;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdResult;

public interface MNWAdCallback {

    void onInitSuccess();

    void onLoaded(MNWAdResult result);

    void onLoadFailed(MNWAdError error);

    void onClicked(MNWAdResult result);

    void onShown(MNWAdResult result);

    void onReward(MNWAdResult result);

    void onClosed(MNWAdResult result);

    void onPlayStart(MNWAdResult result);

    void onPlayEnd(MNWAdResult result);

    void onPlayError(MNWAdError error);

}
