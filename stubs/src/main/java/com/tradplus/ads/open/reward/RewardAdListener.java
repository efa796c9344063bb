// Stand-in for the TradPlus ads SDK: rewarded video listener (not the vendor's code).
package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

public interface RewardAdListener {
    void onAdLoaded(TPAdInfo tpAdInfo);

    void onAdClicked(TPAdInfo tpAdInfo);

    void onAdImpression(TPAdInfo tpAdInfo);

    void onAdFailed(TPAdError error);

    void onAdClosed(TPAdInfo tpAdInfo);

    void onAdReward(TPAdInfo tpAdInfo);

    void onAdVideoStart(TPAdInfo tpAdInfo);

    void onAdVideoEnd(TPAdInfo tpAdInfo);

    void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError);
}
