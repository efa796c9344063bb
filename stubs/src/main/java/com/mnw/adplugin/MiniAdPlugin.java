// Stand-in for the domestic ad network plugin named by assets/mini_ad_config.json ("pluginService"): inits at
// once, registers its reward worker and its handlers with AdServiceFactory, and logs what the handlers are given
// (not the vendor's code).
package com.mnw.adplugin;

import android.app.Activity;
import android.util.Log;

import com.zentelio.miniworld.ad.AdConfig;
import com.zentelio.miniworld.ad.AdServiceFactory;
import com.zentelio.miniworld.ad.internal.AdActionWorker;
import com.zentelio.miniworld.ad.internal.AdListener;
import com.zentelio.miniworld.ad.internal.AdUserSet;
import com.zentelio.miniworld.ad.internal.InitWorker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiniAdPlugin implements InitWorker, AdListener.AdUserSetHandler, AdListener.AdEventHandler {

    private static final String TAG = "MiniAdPlugin";

    /** What the handlers were given, one line each, for a person or a test to read. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private volatile boolean init;

    @Override
    public void init(Activity activity, AdConfig config, boolean debug) {
        RewardVideoWorker worker = new RewardVideoWorker();
        worker.setAppId(config.getAppId());
        AdServiceFactory factory = AdServiceFactory.getInstance();
        factory.registerWorker(config.getPlatformId(), AdActionWorker.IAdType.r_video, worker);
        factory.setAdUserSetHandler(this);
        factory.setAdEventHandler(this);
        init = true;
        Log.i(TAG, "init appId " + config.getAppId());
    }

    @Override
    public boolean hasInit() {
        return init;
    }

    @Override
    public void updateUserSet(AdUserSet adUserSet) {
        received("updateUserSet " + adUserSet.isUserPersonalize());
    }

    @Override
    public void showNativeAd(int platformId, int positionId, int width, int height, int marginLeft, int topMargin) {
        received("showNativeAd " + platformId + " " + positionId + " " + width + "x" + height + " " + marginLeft + "," + topMargin);
    }

    @Override
    public void removeNativeAd(int platformId, int positionId) {
        received("removeNativeAd " + platformId + " " + positionId);
    }

    private static void received(String line) {
        Log.i(TAG, line);
        RECEIVED.add(line);
    }
}
