/*
 * Routes ad initialization, loading and showing to the IAdProvider that ProviderRegistry returns
 * for an AdPlatform. The three callback-driven calls are passed as lambdas to
 * AdTaskExecutor.execute, so the provider lookup and call happen there, while isReady answers in
 * the calling thread. Every operation requires a non-null provider whose isPlatformAvailable is
 * true; load and show failures reach the same MNWAdCallback with code -1 for an unavailable
 * platform and -2 when the provider throws.
 */
package cn.belretra.client.ad;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.belretra.client.ad.internal.AdTaskExecutor;
import cn.belretra.client.ad.internal.ProviderRegistry;

import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdError;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;

/**
 * 聚合广告管理类
 */
public class AdManager {

    private AdManager() {}

    /**
     * INSTANCE is built when Holder is first initialized, on the first getInstance call, so the
     * single shared AdManager is created lazily without explicit locking.
     */
    private static class Holder {
        private static final AdManager INSTANCE = new AdManager();
    }

    @NonNull
    public static AdManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * initialization
     */
    public void initialize(@NonNull Context context,
                           @NonNull AdPlatform platform,
                           @NonNull String appId,
                           @NonNull MNWAdCallback callback) {

        // Unlike load and show, an absent or unavailable provider here produces no callback, and a
        // Throwable from the provider is only logged under the AdManager tag.
        AdTaskExecutor.execute(() -> {
            // 获取选定平台对应的 Provider
            IAdProvider provider = ProviderRegistry.getProvider(platform);

            if (provider != null && provider.isPlatformAvailable()) {
                try {
                    provider.initialize(context, appId, callback);
                } catch (Throwable t) {
                    Log.w("AdManager", "init provider " + platform + " failed", t);
                }
            }
        });
    }

    public void loadAd(@NonNull AdPlatform platform, @NonNull MNWAdParam param, @NonNull MNWAdCallback callback) {

        AdTaskExecutor.execute(() -> {
            IAdProvider provider = ProviderRegistry.getProvider(platform);

            if (provider != null && provider.isPlatformAvailable()) {
                try {
                    provider.loadAd(param, callback);
                } catch (Throwable t) {
                    // The error carries the Throwable's message, which may be null.
                    callback.onLoadFailed(new MNWAdError(-2, t.getMessage()));
                }
            } else {
                callback.onLoadFailed(new MNWAdError(-1, "Platform not available"));
            }
        });
    }

    public void showAd(@NonNull AdPlatform platform, @NonNull MNWAdParam param, @NonNull MNWAdCallback callback) {

        AdTaskExecutor.execute(() -> {
            IAdProvider provider = ProviderRegistry.getProvider(platform);

            if (provider != null && provider.isPlatformAvailable()) {
                try {
                    provider.showAd(param, callback);
                } catch (Throwable t) {
                    callback.onPlayError(new MNWAdError(-2, t.getMessage()));
                }
            } else {
                callback.onPlayError(new MNWAdError(-1, "Platform not available"));
            }
        });
    }

    public boolean isReady(@NonNull AdPlatform platform) {
        IAdProvider provider = ProviderRegistry.getProvider(platform);
        // Short-circuits to false when the provider is absent or unavailable, never asking it
        // isReady.
        return provider != null && provider.isPlatformAvailable() && provider.isReady();
    }
}
