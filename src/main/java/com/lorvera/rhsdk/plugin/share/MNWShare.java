/*
 * Singleton that looks up an IShare implementation through SpiLoader when init() is called, then
 * forwards each share request to it. If no implementation was found, share() reports code 24
 * through MNWSDK instead of sharing.
 */
package com.lorvera.rhsdk.plugin.share;

import android.util.Log;

import com.lorvera.rhsdk.IShare;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.MNWShareParams;
import com.lorvera.rhsdk.plugin.SpiLoader;

public class MNWShare {
    
    private static final String TAG = MNWShare.class.getSimpleName();
    
    private IShare sharePlugin;
    
    private MNWShare() {
        
    }
    
    /**
     * The class loader creates INSTANCE on the first getInstance call, which makes creation lazy
     * and thread-safe without explicit locking.
     */
    private static class Holder {
        private static final MNWShare INSTANCE = new MNWShare();
    }
    
    public static MNWShare getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        sharePlugin = SpiLoader.load(IShare.class);
        if (sharePlugin == null) {
            Log.w(TAG, "If you need social sharing capabilities, " +
                    "please integrate the sharing component.");
            return;
        }
        Log.i(TAG, "sharePlugin init success");
    }

    public void share(MNWShareParams params) {
        // params must not be null, because toString is called before the plugin check.
        Log.i(TAG, "share MNWShareParams:" + params.toString());
        
        if (sharePlugin != null) {
            sharePlugin.share(params);
        } else {
            MNWSDK.getInstance().onResult(24,
                    "sharePlugin init failed");
        }
    }
}
