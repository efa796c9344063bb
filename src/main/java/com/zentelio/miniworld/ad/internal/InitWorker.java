/*
 * Contract for the plugin class that AdServiceFactory.initImpl creates by reflection and starts
 * with the activity, the platform's config and the debug flag.
 */
package com.zentelio.miniworld.ad.internal;

import android.app.Activity;

import com.zentelio.miniworld.ad.AdConfig;

/**
 * The ad plugin: the class named by "pluginService" in mini_ad_config.json implements this and has
 * a no-arg constructor. In init it starts its ad SDK and registers its workers and handlers with
 * AdServiceFactory.
 */
public interface InitWorker {
    void init(Activity activity, AdConfig config, boolean debug);

    boolean hasInit();
}
