// Stand-in for the domestic ad network plugin: its reward video worker, which loads at once and on a show plays,
// rewards and closes at once (not the vendor's code).
package com.mnw.adplugin;

import com.zentelio.miniworld.ad.internal.ExtraArg;
import com.zentelio.miniworld.ad.internal.PreloadVideoAdWorker;

class RewardVideoWorker extends PreloadVideoAdWorker {

    @Override
    protected void doRealVideoWork(ExtraArg adArg) {
        markAdLoadResult(true);
        loadAdSuccess();
    }

    @Override
    protected void showVideoWork(ExtraArg adArg) {
        if (!checkActivity(adArg)) {
            return;
        }
        if (!hasLoad()) {
            reportAdExpire();
            return;
        }
        markAdStartPlay();
        reportAdShow();
        reportADReward();
        adReward(true);
        adClose();
    }
}
