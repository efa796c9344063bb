/*
 * Base argument of every worker call, carrying the Activity an ad SDK needs; ExtraArg adds the
 * slot.
 */
package com.zentelio.miniworld.ad.internal;

import android.app.Activity;

/**
 * Argument of an ad worker call.
 */
public class BaseAdArg {
    private final Activity activity;

    public BaseAdArg(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
