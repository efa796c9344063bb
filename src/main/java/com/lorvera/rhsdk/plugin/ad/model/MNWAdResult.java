/*
 * Value handed from the plugin to listeners for an ad: the id and the plugin-side ad object are
 * fixed at construction, while the scene id and state are set afterwards.
 */
package com.lorvera.rhsdk.plugin.ad.model;

public class MNWAdResult {

    private final String adId;
    private final Object nativeAdObject;
    private String sceneId;
    private String adState;

    public MNWAdResult(String adId, Object object) {
        this.adId = adId;
        this.nativeAdObject = object;
    }

    public String getSceneId() {
        return sceneId;
    }

    /**
     * Returns this, so the call can be chained after the constructor.
     */
    public MNWAdResult setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    public Object getNativeAdObject() {
        return nativeAdObject;
    }

    public String getAdState() {
        return adState;
    }

    /**
     * MNWAd sets "1" when the ad is shown and "2" when it is closed; otherwise the value stays
     * null unless something else sets it.
     */
    public void setAdState(String adState) {
        this.adState = adState;
    }

    @Override
    public String toString() {
        return "MNWAdResult{" +
                "adId='" + adId + '\'' +
                ", nativeAdObject=" + nativeAdObject +
                ", sceneId='" + sceneId + '\'' +
                ", adState='" + adState + '\'' +
                '}';
    }
}
