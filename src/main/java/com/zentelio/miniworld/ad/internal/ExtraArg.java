/*
 * Built fresh by AdServiceFactory for each call, so its listeners and extras belong to one load or
 * show and are never shared between calls.
 */
package com.zentelio.miniworld.ad.internal;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Argument of a load or show: the slot, its listeners and extras such as
 * {@link PreloadVideoAdWorker#key_channel_id}.
 */
public class ExtraArg extends BaseAdArg {
    public final int platformId;
    public final int positionId;
    /**
     * Set after construction: loadListener by isReadyImpl, showListener by showAdImpl; the other
     * one stays null.
     */
    public AdApi.MiniAdLoadListener loadListener;
    public AdApi.MiniAdShowListener showListener;
    private final Map<String, String> extras = new HashMap<>();

    public ExtraArg(Activity activity, int platformId, int positionId) {
        super(activity);
        this.platformId = platformId;
        this.positionId = positionId;
    }

    public ExtraArg putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    /**
     * Returns null for a key that was never put.
     */
    public String getExtra(String key) {
        return extras.get(key);
    }
}
