/*
 * All ad calls go through one process-wide instance. The game registers an AdConfig per platform,
 * then initImpl builds the plugin class named in that config and lets the plugin register one
 * worker per ad type. isReadyImpl and showAdImpl look up the position's channel, wrap the
 * activity, slot, channel id and listener into a fresh ExtraArg, and hand it to the worker for
 * that platform and type. The registries are guarded by the instance lock, while the three
 * game-side handlers are plain fields outside it.
 */
package com.zentelio.miniworld.ad;

import android.app.Activity;

import com.zentelio.miniworld.ad.internal.AdActionWorker;
import com.zentelio.miniworld.ad.internal.AdApi;
import com.zentelio.miniworld.ad.internal.AdListener;
import com.zentelio.miniworld.ad.internal.ExtraArg;
import com.zentelio.miniworld.ad.internal.InitWorker;
import com.zentelio.miniworld.ad.internal.PreloadVideoAdWorker;
import com.zentelio.miniworld.ad.internal.ToastShowUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the ad module: keeps the config of each platform, starts the plugin the config names and
 * routes load and show calls to the worker the plugin registered for the position's ad type.
 */
public class AdServiceFactory {
    /** No config or no worker for the slot. */
    public static final int CODE_NO_WORKER = 112;

    private final Map<Integer, AdConfig> configs = new HashMap<>();
    /**
     * Keyed by platformId + "_" + the type's enum name, so platform 3 with r_video gives
     * "3_r_video"; registerWorker and getWorker must build the key the same way.
     */
    private final Map<String, AdListener.PreloadAdListener<ExtraArg, ExtraArg>> workers = new HashMap<>();
    /**
     * Holds one instance per interface class; initImpl files the created plugin here under
     * InitWorker.class.
     */
    private final Map<Class<?>, Object> services = new HashMap<>();

    private AdListener.AdUserSetHandler adUserSetHandler;
    private AdListener.MiniProvider extraProvider;
    private AdListener.AdEventHandler adEventHandler;

    private AdServiceFactory() {
    }

    /**
     * Holder idiom: the instance is created on the first call, and class initialization makes sure
     * that happens only once across threads.
     */
    public static AdServiceFactory getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void registerConfig(AdConfig config) {
        configs.put(config.getPlatformId(), config);
    }

    /**
     * Creates the plugin named by the platform's config and runs its init. A missing config or a
     * plugin that cannot be created throws.
     */
    public void initImpl(Activity activity, int platformId, boolean debug) {
        // Debug logging and the toast helper are set up before the config check, so they take
        // effect even when the call then throws.
        LogUtils.setDebug(debug);
        ToastShowUtil.init(activity.getApplication());
        AdConfig config = getConfig(platformId);
        if (config == null) {
            throw new IllegalStateException("no ad config for platform " + platformId);
        }
        InitWorker initWorker;
        try {
            // Needs a public no-arg constructor. A wrong name, a missing constructor or a class
            // that doesn't implement InitWorker all end in the catch below.
            initWorker = (InitWorker) Class.forName(config.getServiceClassName()).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create ad plugin " + config.getServiceClassName(), e);
        }
        // Registered before init runs, so code reached from inside the plugin's init can already
        // fetch it with getService.
        registerService(InitWorker.class, initWorker);
        LogUtils.i("initImpl ", config.getServiceClassName(), " platform ", platformId);
        // Workers exist only once the plugin calls registerWorker; until then, load and show
        // report CODE_NO_WORKER.
        initWorker.init(activity, config, debug);
    }

    public void isReadyImpl(Activity activity, int platformId, int positionId, AdApi.MiniAdLoadListener loadListener) {
        ExtraArg arg = wrapArg(activity, platformId, positionId);
        AdListener.PreloadAdListener<ExtraArg, ExtraArg> worker = getWorker(platformId, positionId);
        // A platform with no config, a position with no channel, and a type with no worker all
        // give the same failure. With no listener, the call just returns.
        if (arg == null || worker == null) {
            if (loadListener != null) {
                loadListener.loadAdFair(CODE_NO_WORKER, "no ad worker for " + platformId + "/" + positionId);
            }
            return;
        }
        // The worker reports the result through arg.loadListener.
        arg.loadListener = loadListener;
        worker.isReadyAd(arg);
    }

    public void showAdImpl(Activity activity, int platformId, int positionId, AdApi.MiniAdShowListener showListener) {
        ExtraArg arg = wrapArg(activity, platformId, positionId);
        AdListener.PreloadAdListener<ExtraArg, ExtraArg> worker = getWorker(platformId, positionId);
        if (arg == null || worker == null) {
            if (showListener != null) {
                showListener.adShowFailed(CODE_NO_WORKER, "no ad worker for " + platformId + "/" + positionId);
            }
            return;
        }
        arg.showListener = showListener;
        worker.showAd(arg);
    }

    /**
     * Returns null when the slot has no channel; otherwise the channel string reaches the worker
     * under key_channel_id.
     */
    private ExtraArg wrapArg(Activity activity, int platformId, int positionId) {
        AdConfig config = getConfig(platformId);
        AdConfig.ChannelId channel = config == null ? null : config.getChannel(positionId);
        if (channel == null) {
            return null;
        }
        return new ExtraArg(activity, platformId, positionId)
                .putExtra(PreloadVideoAdWorker.key_channel_id, channel.getChannelId());
    }

    /**
     * Two lookups: position to channel, then the channel's ad type to the worker registered for
     * this platform.
     */
    private synchronized AdListener.PreloadAdListener<ExtraArg, ExtraArg> getWorker(int platformId, int positionId) {
        AdConfig config = configs.get(platformId);
        AdConfig.ChannelId channel = config == null ? null : config.getChannel(positionId);
        return channel == null ? null : workers.get(platformId + "_" + channel.getType());
    }

    public synchronized AdConfig getConfig(int platformId) {
        return configs.get(platformId);
    }

    /**
     * Called by the plugin: the worker serving one ad type of a platform.
     */
    public synchronized void registerWorker(int platformId, AdActionWorker.IAdType type, AdListener.PreloadAdListener<ExtraArg, ExtraArg> worker) {
        workers.put(platformId + "_" + type, worker);
    }

    public synchronized <T> void registerService(Class<T> clazz, T service) {
        services.put(clazz, service);
    }

    /**
     * Returns null if nothing was registered, since Class.cast passes null through.
     */
    public synchronized <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }

    public AdListener.AdUserSetHandler getAdUserSetHandler() {
        return adUserSetHandler;
    }

    public void setAdUserSetHandler(AdListener.AdUserSetHandler adUserSetHandler) {
        this.adUserSetHandler = adUserSetHandler;
    }

    public AdListener.MiniProvider getExtraProvider() {
        return extraProvider;
    }

    public void setExtraProvider(AdListener.MiniProvider extraProvider) {
        this.extraProvider = extraProvider;
    }

    public AdListener.AdEventHandler getAdEventHandler() {
        return adEventHandler;
    }

    public void setAdEventHandler(AdListener.AdEventHandler adEventHandler) {
        this.adEventHandler = adEventHandler;
    }

    private static class Holder {
        private static final AdServiceFactory INSTANCE = new AdServiceFactory();
    }
}
