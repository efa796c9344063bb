/*
 * Writes info lines for the ad module. The debug flag is a plain static that starts false, so
 * nothing is logged until setDebug(true) runs, as initImpl does.
 */
package com.zentelio.miniworld.ad;

import android.util.Log;

/**
 * Ad module log: joins its parts and logs them with one tag while debug is on.
 */
public class LogUtils {
    private static final String TAG = "MiniAd";
    private static boolean debug;

    public static void setDebug(boolean debug) {
        LogUtils.debug = debug;
    }

    public static void i(Object... parts) {
        if (!debug) {
            return;
        }
        // Parts are joined with no separator, so callers add their own spaces, as in "platform "
        // followed by the id.
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        Log.i(TAG, builder.toString());
    }
}
