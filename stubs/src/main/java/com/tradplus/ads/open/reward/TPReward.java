// Stand-in for the TradPlus ads SDK: a rewarded video that loads, shows and rewards at once,
// answering its listener on the main thread (not the vendor's code).
package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.Map;

public class TPReward {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RewardAdListener listener;
    private String sceneId;
    private Map<String, Object> customParams;
    private Map<String, Object> customShowData;
    private volatile boolean ready;

    /**
     * The context and unit id are dropped in this stub; the TradPlus SDK loads ads for that unit.
     */
    public TPReward(Context context, String unitId) {
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void entryAdScenario(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public void setCustomShowData(Map<String, Object> customShowData) {
        this.customShowData = customShowData;
    }

    public void loadAd() {
        // Marks ready at once with no network request, where the TradPlus SDK fetches an ad before
        // onAdLoaded.
        ready = true;
        final TPAdInfo info = newInfo(sceneId);
        MAIN.post(() -> {
            if (listener != null) listener.onAdLoaded(info);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Impression, video start and end, reward and close, one after another. */
    public void showAd(Activity activity, String sceneId) {
        final TPAdInfo info = newInfo(sceneId);
        final boolean loaded = ready;
        ready = false;
        MAIN.post(() -> {
            if (listener == null) return;
            if (!loaded) {
                listener.onAdVideoError(info, new TPAdError(-1, "ad not loaded"));
                return;
            }
            listener.onAdImpression(info);
            listener.onAdVideoStart(info);
            listener.onAdVideoEnd(info);
            listener.onAdReward(info);
            listener.onAdClosed(info);
        });
    }

    private TPAdInfo newInfo(String sceneId) {
        TPAdInfo info = new TPAdInfo();
        info.sceneId = sceneId;
        info.adSourceName = "TradPlus stand-in";
        return info;
    }
}
