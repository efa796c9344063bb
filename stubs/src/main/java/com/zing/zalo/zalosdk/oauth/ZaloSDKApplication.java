// Stand-in for the Zalo SDK (OAuth): plain, only what the SDK calls (not the vendor's code).
package com.zing.zalo.zalosdk.oauth;

import android.app.Application;

public final class ZaloSDKApplication {
    private ZaloSDKApplication() {
    }

    /** Nothing to set up in the stand-in. */
    public static void wrap(Application application) {
    }
}
