package cn.belretra.client.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;

/**
 * 单个广告平台提供者接口
 */
public interface IAdProvider {

    /**
     * 初始化。
     * @param context 应用上下文
     * @param key 平台appid
     * @param callback 初始化回调
     */
    void initialize(@NonNull Context context,
                    @NonNull String key,
                    @NonNull MNWAdCallback callback);

    /**
     * 加载广告。
     * @param param 广告参数
     * @param callback 加载回调
     */
    void loadAd(@NonNull MNWAdParam param,
                @NonNull MNWAdCallback callback);

    /**
     * 展示广告
     * @param param 广告参数
     * @param callback 播放回调
     */
    void showAd(@NonNull MNWAdParam param,
                @NonNull MNWAdCallback callback);

    /**
     * 广告是否已准备好。
     */
    boolean isReady();

    /**
     * 标识当前平台是否可用
     */
    boolean isPlatformAvailable();
}
