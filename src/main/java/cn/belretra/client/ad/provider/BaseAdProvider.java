/*
 * Provides the shared load-and-show flow for ad providers. Subclasses supply the platform calls in
 * loadInternal and showInternal. This class handles one-time SDK initialization, caches loaded
 * results per ad unit and refuses overlapping loads of the same unit. A load first returns a
 * cached result; otherwise it takes a per-unit flag, calls loadInternal, and on completion
 * releases the flag and caches a successful result. A show removes the cached result first, so
 * each loaded ad is shown at most once, then forwards the subclass's show events to the caller's
 * callback.
 */
package cn.belretra.client.ad.provider;

import android.content.Context;
import android.util.Log;

import cn.belretra.client.ad.IAdProvider;

import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdError;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdResult;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告服务提供商的抽象基类
 * 实现了IAdProvider接口，定义了广告加载和展示的基本流程,具体的广告平台实现需要继承该类并实现相应的抽象方法
 */
public abstract class BaseAdProvider implements IAdProvider {

    private static final String TAG = "BaseAdProvider";
    // 缓存已加载的广告，key为广告ID，value为广告对象
    /**
     * 使用ConcurrentHashMap，避免多线程写入的问题
     */
    protected final Map<String, Object> adCache = new ConcurrentHashMap<>();

    // 记录每个广告 key 的加载状态（true表示正在加载，加载结束后移除）
    protected final Map<String, AtomicBoolean> loadingFlags = new ConcurrentHashMap<>();
    // 标识是否已初始化
    private final AtomicBoolean initialized = new AtomicBoolean(false);


    /**
     * 初始化平台 SDK
     * @param context 上下文
     * @param appId App ID
     */
    @Override
    public void initialize(Context context, String appId, MNWAdCallback initCallback) {
        // compareAndSet lets only the first initialize call run doInitialize; later calls, even
        // with another appId or callback, do nothing, and a failed attempt is not retried because
        // the flag stays true.
        if (initialized.compareAndSet(false, true)) {
            try {
                // 调用子类实现的初始化方法
                doInitialize(context, appId,initCallback);
            } catch (Throwable t) {
                // The error is only logged and swallowed; no callback is invoked on this path.
                Log.w(TAG, "doInitialize failed", t);
            }
        }
    }

    /**
     * 子类实现 SDK 的初始化逻辑
     */
    protected void doInitialize(Context context, String appId,MNWAdCallback initCallback) {
        // 默认空实现，子类可选择 override
    }

    /**
     * 加载广告
     * @param adParam 广告加载参数
     * @param listener 加载结果回调
     */
    @Override
    public void loadAd(MNWAdParam adParam, MNWAdCallback listener) {
        // A null parameter or listener makes the call return without any callback.
        if (adParam == null || listener == null) return;
    // 用adUnitId作为广告位ID，唯一，用于缓存和加载状态管理
        String adUnitId = Objects.requireNonNull(adParam.getAdUnitId());
        // 首先检查缓存，是否已经加载过广告
        MNWAdResult cached = (MNWAdResult) adCache.get(adUnitId);
        // A cached result is reported as loaded at once without calling the subclass, and it stays
        // cached until showAd removes it.
        if (cached != null) {
            // 已有缓存，直接回调加载成功
            listener.onLoaded(cached);
            return;
        }

        // computeIfAbsent 确保同一 adUnitId 只创建一个 AtomicBoolean， compareAndSet 原子地检查并设置加载标志，确保同一 adUnitId 不会被重复加载
        if (!loadingFlags.computeIfAbsent(adUnitId, k -> new AtomicBoolean(false))
                .compareAndSet(false, true)) {
            // 已经在加载中，返回错误
            listener.onLoadFailed(new MNWAdError(-3, "Already loading"));
            // Code -3 tells a second caller that a load for the same unit is in flight; its
            // listener is not queued for the first load's result.
            return;
        }

        // loadInternal must eventually reach onSuccess or onFailure, or throw; otherwise the flag
        // for this unit stays true and every later load of it gets -3.
        try {
            loadInternal(adParam, new InternalLoadListener() {  // 内部回调
                @Override
                public void onSuccess(MNWAdResult adResult) {
                            // 加载结束，释放 loadingFlag
                                loadingFlags.remove(adUnitId);
                                // A null result counts as a failure with code -4 and is not
                                // cached.
                                if (adResult != null) {
                                    // The result is cached before onLoaded runs, so a loadAd
                                    // issued from inside onLoaded already gets the cached result.
                                    adCache.put(adUnitId, adResult); // 缓存广告
                                    listener.onLoaded(adResult);
                                } else {
                                    listener.onLoadFailed(new MNWAdError(-4, "Load returned null ad"));
                                }
                            }

                @Override
                public void onFailure(MNWAdError mnwAdError) {
                    // 加载结束，释放 loadingFlag
                        loadingFlags.remove(adUnitId);
                        // A missing error object is replaced by code -5, so the caller receives a
                        // non-null error on this path.
                        listener.onLoadFailed(mnwAdError != null ? mnwAdError : new MNWAdError(-5, "unknown"));
                        }
            });
        } catch (Throwable t) {
            // 异常时也要释放 loadingFlag
            loadingFlags.remove(adUnitId);
            // Exceptions thrown synchronously by loadInternal map to code -6 with the exception's
            // message, which may be null.
            listener.onLoadFailed(new MNWAdError(-6, t.getMessage()));
        }
    }


    /**
     * 展示广告
     * @param adParam 广告加载参数
     * @param listener 展示结果回调
     */
    @Override
    public void showAd(MNWAdParam adParam, MNWAdCallback listener) {

        String adUnitId = adParam.getAdUnitId();
        // The cached result is removed before showing, and it is removed whether or not the show
        // then succeeds; a second showAd for the same unit therefore reports -1 until another load
        // succeeds.
        if (adCache.remove(adUnitId) == null) {
            // 若未加载则直接返回错误
            listener.onPlayError(new MNWAdError(-1, "Ad not loaded"));
            return;
        } else {
            try {
                // Show events are forwarded one to one: onShown, onStart and onEnd become onShown,
                // onPlayStart and onPlayEnd, and onError becomes onPlayError.
                showInternal(adParam, new InternalShowListener() {
                    @Override
                    public void onShown(MNWAdResult adResult) {
                        listener.onShown(adResult);
                    }

                    @Override
                    public void onStart(MNWAdResult adResult) {
                        listener.onPlayStart(adResult);
                    }

                    @Override
                    public void onEnd(MNWAdResult adResult) {
                        listener.onPlayEnd(adResult);
                    }

                    @Override
                    public void onClicked(MNWAdResult adResult) {
                        listener.onClicked(adResult);
                    }

                    @Override
                    public void onClosed(MNWAdResult adResult) {
                        listener.onClosed(adResult);
                    }

                    @Override
                    public void onReward(MNWAdResult adResult) {
                        listener.onReward(adResult);
                    }

                    @Override
                    public void onError(MNWAdError mnwAdError) {
                        listener.onPlayError(mnwAdError);
                    }
                });
            } catch (Throwable e) {
                // An exception from showInternal is reported as -3 through onPlayError, the same
                // code loadAd passes to onLoadFailed for an overlapping load.
                listener.onPlayError(new MNWAdError(-3, e.getMessage()));
            }
        }
    }



    /**
     * 子类实现具体的加载逻辑
     */
    protected abstract void loadInternal(MNWAdParam adParam, InternalLoadListener listener);

    /**
     * 子类实现具体的展示逻辑
     *
     * @param listener 展示结果回调
     */
    protected abstract void showInternal(MNWAdParam adParam, InternalShowListener listener);

    /**
     * Subclasses report the end of a load through this; the implementation passed by loadAd
     * releases the unit's loading flag in either method.
     */
    protected interface InternalLoadListener {
        void onSuccess(MNWAdResult adResult);

        void onFailure(MNWAdError error);
    }

    protected interface InternalInitListener {
        void onSuccess(MNWAdResult adResult);
    }

    /**
     * Callbacks for the events of a single show, each forwarded by showAd to the matching
     * MNWAdCallback method.
     */
    protected interface InternalShowListener {
        void onShown(MNWAdResult adResult);

        void onStart(MNWAdResult adResult);

        void onEnd(MNWAdResult adResult);

        void onClicked(MNWAdResult adResult);

        void onClosed(MNWAdResult adResult);

        void onReward(MNWAdResult adResult);

        void onError(MNWAdError error);
    }
}
