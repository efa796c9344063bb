/*
 * Produces a per-install device id held in a lazily created singleton. When preferences hold no
 * id, init derives one on a network thread: the MD5 of the advertising id, or the MD5 of two
 * random UUIDs when that id is empty or all zeros. It then stores the result back in preferences.
 * getId returns whatever the volatile field holds, so it stays null until init has read the cache
 * or the background task has finished.
 */
package cn.belretra.overseas.core.ids;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zentelio.minicore.thread.ThreadServiceWrapper;
import com.zentelio.minicore.util.EncryptUtil;
import com.zentelio.minicore.util.cache.SimplePreference;

import java.util.UUID;

public class IDGenerator {
    private static final String TAG = IDGenerator.class.getSimpleName();
    private static final String KEY_OVERSEA_DEVICES_ID = "KEY_OVERSEA_DEVICES_ID";

    private IDGenerator() {
    }

    public static IDGenerator getInstance() {
        return IDGenerator.Holder.INSTANCE;
    }

    /**
     * Volatile because the background task in init writes it while callers may read it through
     * getId on other threads.
     */
    private volatile String mDeviceId;

    /**
     * Loads the cached device id, or creates and caches one in the background.
     *
     * @param context context
     */
    public void init(Context context) {
        Log.i(TAG, "start init...");
        String cachedId = SimplePreference.getString(KEY_OVERSEA_DEVICES_ID, "", context);
        Log.i(TAG, "read cache deviceId：" + cachedId);
        if (TextUtils.isEmpty(cachedId)) {
            // The advertising id lookup runs on a network thread pool, so on a first run init
            // returns before mDeviceId is set.
            ThreadServiceWrapper.get().netThreads().execute(() -> {
                String adId = AdvertisingIdClient.getGoogleAdId(context);
                Log.i(TAG, "init adId：" + adId);
                if (TextUtils.isEmpty(adId) || adId.equals("00000000-0000-0000-0000-000000000000")) {
                    mDeviceId = EncryptUtil.md5(UUID.randomUUID().toString() + UUID.randomUUID().toString());
                    Log.i(TAG, "random deviceId：" + mDeviceId);
                } else {
                    // make adid 32 bits
                    mDeviceId = EncryptUtil.md5(adId);
                    Log.i(TAG, "adId variation deviceId：" + mDeviceId);
                }
                // Saving here makes later init calls take the cached branch and keep the same id
                // across launches.
                SimplePreference.putString(KEY_OVERSEA_DEVICES_ID, mDeviceId, context);
            });
        } else {
            mDeviceId = cachedId;
        }
    }

    public String getId() {
        if (TextUtils.isEmpty(mDeviceId)) {
            Log.w(TAG, "Please Be sure to call the init interface!");
        }
        return mDeviceId;
    }

    private static class Holder {
        private static final IDGenerator INSTANCE = new IDGenerator();
    }
}
