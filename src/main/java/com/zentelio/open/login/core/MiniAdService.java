/*
 * Drives reward-video ads for callers that arrive as CallInfo requests, answering each through
 * MNWSDKService. initAdImpl reads the plugin service class name from the bundled
 * mini_ad_config.json asset and the app and reward-ad ids from the request, registers one
 * AdConfig, and initializes the ad factory. loadAd, showRewardAdImpl and updateUserPersonalize act
 * only after that has succeeded, as tracked by the shared init flag. Every ad call uses the same
 * fixed platformId and positionId pair. Failures are reported as a JSON string holding errorCode
 * and errorMsg.
 */
package com.zentelio.open.login.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zentelio.miniworld.ad.AdConfig;
import com.zentelio.miniworld.ad.AdServiceFactory;
import com.zentelio.miniworld.ad.internal.AdActionWorker;
import com.zentelio.miniworld.ad.internal.AdApi;
import com.zentelio.miniworld.ad.internal.AdNativeBridge;
import com.zentelio.miniworld.ad.internal.StreamUtls;
import com.zentelio.open.login.module.CallInfo;
import com.lorvera.rhsdk.MNWSDK;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class MiniAdService {

    /**
     * Becomes true on the first initAdImpl call and stays true once it succeeds; a failed init
     * clears it so that a later call tries again, as does reset().
     */
    private final AtomicBoolean init = new AtomicBoolean(false);
    /**
     * Both are 0 and serve as keys: platformId is given to the config and to initImpl, and
     * positionId names the channel set on it. loadAd and showRewardAdImpl pass the same pair used
     * at init.
     */
    final int platformId = 0;
    final int positionId = 0;

    private String appId;
    private String channelId;

    private static final int CODE_FAIL = -1;
    private static final int CODE_SUCCESS = 0;

    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_ERROR_MSG = "errorMsg";

    void initAdImpl(CallInfo callInfo) {
        // A call after a successful init is answered with success at once.
        if (init.compareAndSet(false, true)) {
            String pluginService = parseAdPluginService();
            // A missing asset, a parse failure or an absent "pluginService" key makes this empty
            // or null, so the flag is cleared and the caller gets a failure with code -1.
            if (TextUtils.isEmpty(pluginService)) {
                init.set(false);
                deliverResult(callInfo, CODE_FAIL, toJson(CODE_FAIL, "plugin service is null"), "");
                return;
            }
            try {
                // Missing "appId" or "rewardAdId" keys become empty strings via optString rather
                // than errors. Only unparsable JSON or a throw from the factory reaches the catch.
                JSONObject jsonObject = new JSONObject(callInfo.getRequest().getParam());
                this.appId = jsonObject.optString("appId");
                this.channelId = jsonObject.optString("rewardAdId");

                AdConfig adConfig = new AdConfig()
                        .setAppId(appId)
                        .setPlatformId(platformId)
                        .setServiceClassName(pluginService)
                        .setChannel(positionId, new AdConfig.ChannelId(channelId, AdActionWorker.IAdType.r_video));
                AdServiceFactory.getInstance().registerConfig(adConfig);

                AdServiceFactory.getInstance().initImpl(
                        getActivity(),
                        platformId,
                        parseDebug()
                );
                deliverResult(callInfo, CODE_SUCCESS, "", "");
            } catch (Exception e) {
                e.printStackTrace();
                init.set(false);
                deliverResult(callInfo, CODE_FAIL, toJson(CODE_FAIL, " parse request fair"), "");
            }
        } else {
            deliverResult(callInfo, CODE_SUCCESS, "", "");
        }

    }

    private boolean parseDebug() {
        boolean debug = false;
        try {
            ApplicationInfo applicationInfo = getActivity().getPackageManager()
                    .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = applicationInfo.metaData;
            // A manifest without meta-data leaves metaData null. The resulting exception is caught
            // and debug stays false, just as when the key is absent.
            if (data.containsKey("mini_ad_debug")) {
                debug = data.getBoolean("mini_ad_debug");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return debug;
    }

    private String parseAdPluginService() {
        try {
            JSONObject adConfigJsonData = StreamUtls.assetToJson(getActivity(), "mini_ad_config.json");
            return adConfigJsonData.optString("pluginService");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    void updateUserPersonalize(CallInfo callInfo) {
        // Before a successful init the request is ignored and no response is delivered. A missing
        // "userPersonalize" key defaults to true.
        if (init.get()) {
            try {
                JSONObject jsonData = new JSONObject(callInfo.getRequest().getParam());
                boolean isPersonalized = jsonData.optBoolean("userPersonalize", true);
                AdNativeBridge.updateUserPersonalize(isPersonalized);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void loadAd(CallInfo callInfo) {
        if (init.get()) {
            // Asks the factory whether the slot is ready and reports that as the load result. On
            // failure, the factory's code and message are wrapped by toJson.
            AdServiceFactory.getInstance().isReadyImpl(getActivity(), platformId, positionId, new AdApi.MiniAdLoadListener() {
                @Override
                public void loadAdSuccess() {
                    deliverResult(callInfo, CODE_SUCCESS, "", "");
                }

                @Override
                public void loadAdFair(int errorCode, String msg) {
                    deliverResult(callInfo, CODE_FAIL, toJson(errorCode, msg), "");
                }
            });
        } else {
            deliverResult(callInfo, CODE_FAIL, toJson(CODE_FAIL, "please first init"), "");
        }
    }

    void showRewardAdImpl(final CallInfo callInfo) {
        if (init.get()) {
            // The show is attempted only after the same readiness check passes.
            AdServiceFactory.getInstance().isReadyImpl(getActivity(), platformId, positionId, new AdApi.MiniAdLoadListener() {
                @Override
                public void loadAdSuccess() {
                    AdServiceFactory.getInstance().showAdImpl(getActivity(), platformId, positionId, new AdApi.MiniAdShowListener() {
                        // Holds the last value from adReward so adClose can report it. It starts
                        // false, so a close without any reward callback yields "-1".
                        private boolean reward;

                        @Override
                        public void adShowFailed(int errorCode, String msg) {
                            deliverResult(callInfo, CODE_FAIL, toJson(errorCode, msg), "");
                        }

                        @Override
                        public void adReward(boolean isReward) {
                            this.reward = isReward;
                        }

                        @Override
                        public void adClose() {
                            // Closing is reported as success either way. The outcome rides in
                            // compValue: "0" when rewarded and "-1" otherwise.
                            deliverResult(callInfo, CODE_SUCCESS, "", reward ? "0" : "-1");
                        }
                    });
                }

                @Override
                public void loadAdFair(int errorCode, String msg) {
                    deliverResult(callInfo, CODE_FAIL, toJson(errorCode, msg), "");
                }
            });
        } else {
            deliverResult(callInfo, CODE_FAIL, toJson(CODE_FAIL, "please first init"), "");
        }
    }

    /**
     * For example, toJson(-1, "please first init") gives {"errorCode":-1,"errorMsg":"please first
     * init"}.
     */
    private String toJson(int errorCode, String msg) {
        JSONObject fail = new JSONObject();
        try {
            fail.put(KEY_ERROR_CODE, errorCode);
            fail.put(KEY_ERROR_MSG, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fail.toString();
    }

    /**
     * All responses pass through here, so a subclass can redirect them by overriding it.
     */
    protected void deliverResult(CallInfo callInfo, int code, String msg, String compValue) {
        MNWSDKService.getInstance().doWrapResponse(callInfo, code, msg, compValue);
    }

    protected Activity getActivity() {
        return MNWSDK.getInstance().getContext();
    }

    /**
     * Clearing the flag makes the next initAdImpl parse and register the config again. Until then,
     * ad calls fail with "please first init".
     */
    public void reset() {
        init.set(false);
    }
}
