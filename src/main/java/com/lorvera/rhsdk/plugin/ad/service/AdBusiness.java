/*
 * Static bridge from the ad flow to the server. It reads the user id, channel and test flag from
 * MNWSDK and forwards the request to the AdTaskClient for that environment.
 */
package com.lorvera.rhsdk.plugin.ad.service;

import android.util.Log;

import com.zentelio.smarttask.base.ISmartCallback;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.ad.service.model.AdBaseResponse;
import com.lorvera.rhsdk.plugin.ad.service.model.AdFinishResult;
import com.lorvera.rhsdk.plugin.ad.service.model.AdStartResult;

public class AdBusiness {
    private static final String TAG = AdBusiness.class.getSimpleName();


    /**
     * MNWAd passes the ad scene id as positionId and reads play_id from the successful response.
     */
    public static void adStart(String positionId, String customData, ISmartCallback<AdBaseResponse<AdStartResult>> callback) {
        String userId = MNWSDK.getInstance().getUToken().getUserId();
        String channelId = String.valueOf(MNWSDK.getInstance().getPkgChannel());
        AdTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).adStart(userId, channelId, positionId, customData ,callback);
    }

    public static void adEnd(String positionId, String playId){
        String userId = MNWSDK.getInstance().getUToken().getUserId();
        // The finish report has no path back to the caller: success and failure are only logged.
        AdTaskClient.getInstance(MNWSDK.getInstance().isIsTest()).adFinish(userId, positionId, playId, new ISmartCallback<AdBaseResponse<AdFinishResult>>() {
            @Override
            public void onSucceed(AdBaseResponse<AdFinishResult> result) {
                Log.i(TAG, "onSucceed:" + result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.i(TAG, "onFailed:" + throwable);
            }
        });
    }
}
