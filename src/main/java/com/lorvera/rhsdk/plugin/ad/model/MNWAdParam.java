/*
 * Carries the parameters of an ad init, load or show request as read from the game's JSON, plus
 * the host Activity held through a soft reference. Most fields have getters only, so
 * deserialization fills them. Only playId, extras and the Activity reference can be changed after
 * parsing. getActivity is the one place the reference is unwrapped.
 */
package com.lorvera.rhsdk.plugin.ad.model;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * 广告参数 (kMNWAdInit / kMNWLoadAd / kMNWShowRewardAd JSON). adPlatform: 1 TradPlus, 2 Max.
 */
public class MNWAdParam {
    private String appKey;
    private int adPlatform;
    private String appId;
    private String adUnitId;
    private String sceneId;
    private String customData;
    private String playId;
    private Map<String, Object> extras;
    /**
     * The host Activity, never serialized.
     */
    private transient SoftReference<Activity> reference;

    public String getAppKey() {
        return appKey;
    }

    public int getAdPlatform() {
        return adPlatform;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getCustomData() {
        return customData;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setReference(SoftReference<Activity> reference) {
        this.reference = reference;
    }

    /**
     * Null when no reference was set or it has been cleared.
     */
    public Activity getActivity() {
        // The Activity can be collected under memory pressure even after setReference, so callers
        // must handle null on every call.
        return reference == null ? null : reference.get();
    }

    @Override
    public String toString() {
        // toString leaves out appKey and the Activity reference.
        return "MNWAdParam{adPlatform=" + adPlatform + ", appId='" + appId + "', adUnitId='" + adUnitId
                + "', sceneId='" + sceneId + "', customData='" + customData + "', playId='" + playId
                + "', extras=" + extras + "}";
    }
}
