// Stand-in for the TradPlus ads SDK: init that succeeds at once (not the vendor's code).
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TradPlusSdk {

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    private static TradPlusInitListener initListener;

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    /** Answers the init listener on the main thread, as the SDK does. */
    public static void initSdk(Context context, String appId) {
        // appId is ignored in this stub; the TradPlus SDK initializes with it.
        final TradPlusInitListener listener = initListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitSuccess);
        }
    }
}
