// Stand-in for the OAID device-id SDK: always calls back, with an empty id (not the vendor's code).
package com.mnw.oaid;

import android.content.Context;

public class OaidSDK {
    private static final OaidSDK INSTANCE = new OaidSDK();

    public static OaidSDK getInstance() {
        return INSTANCE;
    }

    public void fetchOaid(Context context, IOAIDCallback callback) {
        callback.onOaidResult(new OaidParam(""), "stand-in: no OAID on this device");
    }
}
