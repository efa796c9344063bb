/*
 * Keeps one TradPlus rewarded-video object for the app: loadReward stores the given TPReward and
 * starts its load, and isReady and showReward act on whichever one was stored last. The singleton
 * and the stored reward are volatile, and the instance is created lazily with double-checked
 * locking.
 */
package cn.belretra.client.ad.tp;

import android.app.Activity;

import com.tradplus.ads.open.reward.TPReward;

/**
 * TradPlus 激励视频的封装（单例）
 * 保存最近一次加载的 TPReward，isReady 与 showReward 都作用于它。
 */
public class VideoUtils {

    private static volatile VideoUtils instance;

    private volatile TPReward tpReward;

    private VideoUtils() {}

    public static VideoUtils getInstance() {
        if (instance == null) {
            synchronized (VideoUtils.class) {
                if (instance == null) {
                    instance = new VideoUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 加载激励视频
     */
    public void loadReward(TPReward tpReward) {
        this.tpReward = tpReward;
        tpReward.loadAd();
    }

    /**
     * 最近一次加载的激励视频是否可播放
     */
    public boolean isReady() {
        // Reads the field once, so the null check and isReady use the same object even if
        // loadReward replaces it meanwhile; the answer is false before any load.
        TPReward reward = tpReward;
        return reward != null && reward.isReady();
    }

    /**
     * 播放激励视频
     */
    public void showReward(Activity activity, String sceneId) {
        tpReward.showAd(activity, sceneId);
    }
}
