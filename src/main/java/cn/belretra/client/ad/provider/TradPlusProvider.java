/*
 * Implements the provider for TradPlus rewarded video, with the provider itself registered as the
 * SDK's reward listener. It keeps one TPReward for the current ad unit and recreates it when a
 * load asks for a different unit. The pending load listener is answered once, by onAdLoaded or
 * onAdFailed. Show events go to the listener set by the latest showInternal. Loading and showing
 * go through the VideoUtils instance obtained in doInitialize, so initialize must run first;
 * otherwise loadInternal throws and the base class reports -6.
 */
package cn.belretra.client.ad.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.belretra.client.ad.tp.VideoUtils;

import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdError;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdResult;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

public class TradPlusProvider extends BaseAdProvider implements RewardAdListener {


    private static final String TAG = "TradPlusProvider";


    /**
     * Reward object for mAdUnitId; null until the first load.
     */
    private TPReward mTpReward;
    private VideoUtils videoUtils;

    /**
     * Listener of the load in progress; it is cleared when the SDK reports the outcome.
     */
    private InternalLoadListener mLoadListener;
    /**
     * Set by showInternal and never cleared here, so every later show event goes to the most
     * recent show's listener.
     */
    private InternalShowListener mShowListener;
    /**
     * Unit id of mTpReward; it is also stamped into each MNWAdResult built from SDK callbacks.
     */
    private String mAdUnitId;


    @Override
    protected void doInitialize(Context context, String appId, MNWAdCallback initCallback) {
        // 设置初始化完成监听器
        TradPlusSdk.setTradPlusInitListener(() -> {
            Log.d(TAG, "TradPlusSdk onInitSuccess");
            // 初始化回调
            initCallback.onInitSuccess();
        });
        // The init listener is registered before initSdk, so a completion reported during initSdk
        // still reaches initCallback; only success is forwarded.
        TradPlusSdk.initSdk(context, appId);

        // 获取 VideoUtils 实例
        videoUtils = VideoUtils.getInstance();
    }

    /**
     * Callback that the ad requested is loaded
     */

    @Override
    public void onAdLoaded(TPAdInfo tpAdInfo) {
        // 输出日志
        Log.i(TAG, "onAdLoaded: " + tpAdInfo.toString());
        // Null until the first loadInternal call, and cleared when it fires, so each load is
        // answered once.
        InternalLoadListener listener = mLoadListener;
        mLoadListener = null;
        if(listener!=null)
            listener.onSuccess(new MNWAdResult(mAdUnitId,tpAdInfo).setSceneId(tpAdInfo.sceneId));

    }



    /**
     * Callback when an ad has been clicked.
     */

    @Override
    public void onAdClicked(TPAdInfo tpAdInfo) {

        Log.i(TAG, "onAdClicked: 广告" + tpAdInfo.adSourceName + "被点击");
        // Click, impression, close, reward and video callbacks are forwarded only after
        // showInternal has set mShowListener; before that they are just logged.
        if(mShowListener!=null)
            mShowListener.onClicked(new MNWAdResult(mAdUnitId,tpAdInfo).setSceneId(tpAdInfo.sceneId));

    }

    /**
     * Callback when an ad impression is recorded.
     */

    @Override
    public void onAdImpression (TPAdInfo tpAdInfo) {

        // 输出日志
        Log.i(TAG, "onAdImpression: 广告" + tpAdInfo.adSourceName + "展示");
        if(mShowListener!=null)
            mShowListener.onShown(new MNWAdResult(mAdUnitId,tpAdInfo).setSceneId(tpAdInfo.sceneId));
    }

    /**
     * Callback for indicating that AD loading failures.
     * @param error
     */
    @Override
    public void onAdFailed(TPAdError error) {

        // 输出日志
        Log.i(TAG, "onAdFailed: " + error.getErrorCode() + ",MSG :" + error.getErrorMsg());
        // As in onAdLoaded, the listener is cleared before it is called, so a repeated SDK failure
        // cannot answer the same load twice.
        InternalLoadListener listener = mLoadListener;
        mLoadListener = null;
        if(listener!=null)
            listener.onFailure(new MNWAdError(error.getErrorCode(), error.getErrorMsg()));
    }

    /**
     * Callback that the ad is closed.
     */

    @Override
    public void onAdClosed(TPAdInfo tpAdInfo) {

        Log.i(TAG, "onAdClosed: 广告" + tpAdInfo.adSourceName + "被关闭");
        if(mShowListener!=null)
            mShowListener.onClosed(new MNWAdResult(mAdUnitId,tpAdInfo).setSceneId(tpAdInfo.sceneId));
    }

    /**
     * 激励奖励的回调
     * tpAdInfo
     */
    @Override
    public void onAdReward(final TPAdInfo tpAdInfo) {

        Log.i(TAG, "onAdReward:"+tpAdInfo.toString());
        if(mShowListener!=null)
            mShowListener.onReward(new MNWAdResult(mAdUnitId,tpAdInfo).setSceneId(tpAdInfo.sceneId));
    }

    @Override
    public void onAdVideoStart(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdVideoStart:"+tpAdInfo.toString());
        if(mShowListener!=null)
            mShowListener.onStart(new MNWAdResult(mAdUnitId,tpAdInfo).setSceneId(tpAdInfo.sceneId));
    }

    @Override
    public void onAdVideoEnd(TPAdInfo tpAdInfo) {
        Log.i(TAG, "onAdVideoEnd:"+tpAdInfo.toString());
        if(mShowListener!=null)
            mShowListener.onEnd(new MNWAdResult(mAdUnitId,tpAdInfo).setSceneId(tpAdInfo.sceneId));

    }

    @Override
    public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
        Log.i(TAG, "onAdVideoError:" + tpAdInfo.toString()+", tpAdError" + tpAdError.getErrorCode() + tpAdError.getErrorCode() );
        if(mShowListener!=null)
            mShowListener.onError(new MNWAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg()));
    }

    @Override
    public boolean isPlatformAvailable() {
        try {
            // Probes for the SDK class by name; a ClassNotFoundException, meaning the SDK is
            // absent, yields false.
            Class.forName("com.tradplus.ads.open.reward.TPReward");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void loadInternal(MNWAdParam adParam, InternalLoadListener listener) {
        // adUnitId 作为 TradPlus 的 unitId
        String unitId = adParam.getAdUnitId();
        // The TPReward is reused only when the requested unit matches the current one;
        // TextUtils.equals also treats two null ids as equal.
        if (mTpReward == null || !TextUtils.equals(unitId, mAdUnitId)) {
            if (mTpReward != null) {
                // The earlier unit's reward stops reporting here, and its load, if still pending,
                // ends as failed so that its loading flag is released.
                mTpReward.setAdListener(null);
                if (mLoadListener != null) {
                    // That listener wraps the earlier unit's load, so only that unit's loading
                    // flag is released here.
                    mLoadListener.onFailure(new MNWAdError(-3, "Load replaced by ad unit " + unitId));
                }
            }
            mAdUnitId = unitId;
            // 广告位变化时重新创建 TPReward 并设置监听
            mTpReward = new TPReward(adParam.getActivity(), unitId);
            mTpReward.setAdListener(this);
        }
        // Only the latest listener receives onAdLoaded or onAdFailed; a pending load of an earlier
        // unit was answered above.
        this.mLoadListener = listener;
        // 将 listener 的回调在 onAdLoaded / onAdFailed 中触发
        mTpReward.entryAdScenario(adParam.getSceneId());
        // Scene and custom params are applied on every load, even when the TPReward is reused.
        mTpReward.setCustomParams(adParam.getExtras());
        // 启动 SDK 的加载流程
        videoUtils.loadReward(mTpReward);
    }

    @Override
    protected void showInternal(MNWAdParam param, InternalShowListener listener) {
          // Readiness comes from VideoUtils, not from mTpReward; when the ad is not ready,
          // mShowListener keeps its previous value.
          if(videoUtils.isReady()){
              // mShowListener is set before the show starts, so the impression and video callbacks
              // find it.
              mShowListener = listener;
              mTpReward.setCustomShowData(param.getExtras());
              videoUtils.showReward(param.getActivity(), param.getSceneId());
          }else{
              // 广告未准备好，触发播放错误回调
              Log.i(TAG, "ad is not ready");
              // The base class has already dropped the cached result, so after -7 the unit must be
              // loaded again before another show.
              listener.onError(new MNWAdError(-7, "ad is not ready"));
          }
    }

    @Override
    public boolean isReady() {
        // Reflects the state of VideoUtils, not the contents of adCache.
        return videoUtils.isReady();
    }
}
