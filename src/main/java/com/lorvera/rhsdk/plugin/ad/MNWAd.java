/*
 * Singleton facade that loads an IAd plugin through SpiLoader and relays the plugin's
 * MNWAdCallback events to the caller's IMNWEventResponse listeners. init must run first, because
 * it stores the app key and the plugin; while the plugin is null, loadAd and showAd fail and
 * isAdReady returns false. showAd first asks the server to start a play through
 * AdBusiness.adStart. Only when that call succeeds does it keep the returned play id, store the
 * show listener and hand the ad to the plugin. Later plugin events reach the stored listeners, and
 * onPlayEnd reports the finish to the server with the kept play id.
 */
package com.lorvera.rhsdk.plugin.ad;

import android.text.TextUtils;
import android.util.Log;

import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.IAd;
import com.lorvera.rhsdk.plugin.IMNWEventResponse;
import com.lorvera.rhsdk.plugin.SpiLoader;
import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdError;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdResult;
import com.lorvera.rhsdk.plugin.ad.service.AdBusiness;
import com.lorvera.rhsdk.plugin.ad.service.model.AdBaseResponse;
import com.lorvera.rhsdk.plugin.ad.service.model.AdStartResult;
import com.lorvera.rhsdk.utils.MNWUtils;

public class MNWAd implements MNWAdCallback {
    private static final String TAG = MNWAd.class.getSimpleName();

    private IAd adPlugin;
    private String appKey;
    private String playId;

    /**
     * Each listener is replaced by the next call that reaches the plugin; events that arrive while
     * a listener is null are only logged.
     */
    private IMNWEventResponse<Void> mInitCallback;
    private IMNWEventResponse<MNWAdResult> mLoadCallback;
    private IMNWEventResponse<MNWAdResult> mShowCallback;

    private MNWAd() {
    }

    @Override
    public void onInitSuccess() {
        Log.i(TAG, "onInitSuccess");
        if (mInitCallback != null) {
            mInitCallback.onSucceed(null);
        }
    }

    @Override
    public void onLoaded(MNWAdResult result) {
        Log.i(TAG, "ad load success");
        if (mLoadCallback != null) {
            mLoadCallback.onSucceed(result);
        }
    }

    @Override
    public void onLoadFailed(MNWAdError error) {
        Log.i(TAG, "ad load failure");
        if (mLoadCallback != null) {
            mLoadCallback.onFailed(error.getCode(), error.getMessage());
        }
    }

    @Override
    public void onClicked(MNWAdResult result) {
        Log.i(TAG, "ad onClicked");
    }

    @Override
    public void onShown(MNWAdResult result) {
        Log.i(TAG, "ad onShown");
        if (mShowCallback != null) {
            // Shown and closed both go to the same show listener through onSucceed, so adState
            // tells them apart: "1" here and "2" in onClosed.
            result.setAdState("1");
            mShowCallback.onSucceed(result);
        }
    }

    @Override
    public void onReward(MNWAdResult result) {
        Log.i(TAG, "ad onReward");
    }

    @Override
    public void onClosed(MNWAdResult result) {
        Log.i(TAG, "ad onClosed");
        if (mShowCallback != null) {
            result.setAdState("2");
            mShowCallback.onSucceed(result);
        }
    }

    @Override
    public void onPlayStart(MNWAdResult result) {
        Log.i(TAG, "ad onPlayStart");
    }

    @Override
    public void onPlayEnd(MNWAdResult result) {
        Log.i(TAG, "ad onPlayEnd");
        // Uses the playId kept from the most recent successful adStart, not a value carried on the
        // result, together with the result's scene id.
        AdBusiness.adEnd(result.getSceneId(), playId);
    }

    @Override
    public void onPlayError(MNWAdError error) {
        Log.i(TAG, "ad onPlayError:" + error.toString());
        if (mShowCallback != null) {
            mShowCallback.onFailed(error.getCode(), error.getMessage());
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, the first time getInstance touches Holder.
     */
    private static class Holder {
        private static final MNWAd INSTANCE = new MNWAd();
    }

    public static MNWAd getInstance() {
        return Holder.INSTANCE;
    }

    public void init(MNWAdParam param, IMNWEventResponse<Void> callback) {
        appKey = param.getAppKey();
        // The plugin is reloaded on every init; if it is null, the init listener is not stored and
        // later calls fail with their own codes.
        adPlugin = SpiLoader.load(IAd.class);
        if (adPlugin != null) {
            mInitCallback = callback;
            adPlugin.initAd(param, this);
        } else {
            callback.onFailed(89, "adPlugin load fail");
        }
    }

    public void loadAd(MNWAdParam param, IMNWEventResponse<MNWAdResult> callback) {
        if (adPlugin != null) {
            mLoadCallback = callback;
            adPlugin.loadAd(param, this);
        } else {
            callback.onFailed(91, "adPlugin load fail");
        }
    }

    public void showAd(final MNWAdParam adParam, final IMNWEventResponse<MNWAdResult> callback) {
        Log.i(TAG, "showAd adParam:" + adParam.toString());
        if (adPlugin != null) {
            // appKey is set only by init and also salts the signature of every server request, so
            // an empty key is refused before any network call.
            if (TextUtils.isEmpty(appKey)) {
                callback.onFailed(93, "please check the appKey in kMNWAdInit invoke fun");
            } else {
                AdBusiness.adStart(adParam.getSceneId(), adParam.getCustomData(), new ISmartCallback<AdBaseResponse<AdStartResult>>() {
                    @Override
                    public void onSucceed(AdBaseResponse<AdStartResult> result) {
                        Log.i(TAG, "miniAdStart|onSucceed:" + result);
                        if (result.isSuccess()) {
                            // The play id is kept on the singleton for onPlayEnd and copied into
                            // adParam so the plugin receives it; the show listener is stored only
                            // after the server accepts the start.
                            playId = result.getData().getPlay_id();
                            adParam.setPlayId(playId);
                            mShowCallback = callback;
                            adPlugin.showAd(adParam, MNWAd.this);
                        } else {
                            // Server-side rejection: the response code and error message are
                            // packed into the failure message, still under code 93.
                            callback.onFailed(93, MNWUtils.getResultJson(result.getCode(), result.getErrorMsg()));
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        Log.i(TAG, "miniAdStart|onFailed:" + throwable);
                        callback.onFailed(93, throwable.getMessage());
                    }
                });
            }
        } else {
            callback.onFailed(93, "adPlugin load fail");
        }
    }

    public boolean isAdReady(MNWAdParam param) {
        if (adPlugin != null) {
            return adPlugin.isAdReady(param);
        } else {
            return false;
        }
    }

    public String getAppKey() {
        return appKey;
    }

}
