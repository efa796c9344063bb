/*
 * Adapts the SDK's IAd interface to AdManager, converting each param's integer platform code with
 * AdPlatform.getEnum before forwarding. Before loading or showing, it replaces the param's extras
 * with a fresh map of the current user id and a play id, and attaches a SoftReference to the SDK's
 * current context.
 */
package cn.belretra.client.ad;

import com.lorvera.rhsdk.IAd;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class AdPlugin implements IAd {


    @Override
    public void initAd(MNWAdParam mnwAdParam, MNWAdCallback mnwAdCallback) {
        AdManager.getInstance().initialize(MNWSDK.getInstance().getApplication(),
                AdPlatform.getEnum(mnwAdParam.getAdPlatform()), mnwAdParam.getAppId(), mnwAdCallback);
    }

    @Override
    public void loadAd(MNWAdParam mnwAdParam, MNWAdCallback mnwAdCallback) {
        // Loading stores the user id under "user_id" and the fixed play id "custom_data".
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", MNWSDK.getInstance().getUToken().getUserId());
        map.put("playId", "custom_data");
        mnwAdParam.setExtras(map);
        mnwAdParam.setReference(new SoftReference<>(MNWSDK.getInstance().getContext()));
        AdManager.getInstance().loadAd(AdPlatform.getEnum(mnwAdParam.getAdPlatform()),
                mnwAdParam,  mnwAdCallback);
    }

    @Override
    public boolean isAdReady(MNWAdParam mnwAdParam) {
        return AdManager.getInstance().isReady(AdPlatform.getEnum(mnwAdParam.getAdPlatform()));
    }

    @Override
    public void showAd(MNWAdParam mnwAdParam, MNWAdCallback mnwAdCallback) {

        // Showing stores the user id under "userId" and takes the play id from the param itself.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", MNWSDK.getInstance().getUToken().getUserId());
        map.put("playId", mnwAdParam.getPlayId());
        mnwAdParam.setExtras(map);
        mnwAdParam.setReference(new SoftReference<>(MNWSDK.getInstance().getContext()));
        AdManager.getInstance().showAd(AdPlatform.getEnum(mnwAdParam.getAdPlatform()),
                mnwAdParam, mnwAdCallback);
    }


    @Override
    public boolean isSupportMethod(String methodName) {
        // Every method name is reported as supported.
        return true;
    }
}
