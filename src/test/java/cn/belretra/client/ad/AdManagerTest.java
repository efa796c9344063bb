/*
 * Robolectric tests of the ad layer: the provider registry, AdManager's error codes, and how
 * TradPlusProvider handles a load that replaces another. Every MNWAdCallback call is recorded as
 * text in a queue, so a test states the expected callbacks in order and next waits for each one in
 * turn. Main-looper work runs only when a test calls idle, so callbacks posted to the main thread
 * arrive only at those points.
 */
package cn.belretra.client.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.lorvera.rhsdk.plugin.ad.callback.MNWAdCallback;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdError;
import com.lorvera.rhsdk.plugin.ad.model.MNWAdParam;

import cn.belretra.client.ad.internal.ProviderRegistry;
import cn.belretra.client.ad.provider.TradPlusProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** Each callback as "method code message" (errors) or "method". */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /**
     * A dynamic proxy implements every callback method at once; when the first argument is an
     * MNWAdError, its code and message are added to the recorded method name.
     */
    private final MNWAdCallback callback = (MNWAdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{MNWAdCallback.class}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    // toString, equals and hashCode are sent to the test object instead of being
                    // recorded, so they never appear as events.
                    return method.invoke(this, args);
                }
                Object arg = args == null ? null : args[0];
                events.add(method.getName() + (arg instanceof MNWAdError
                        ? " " + ((MNWAdError) arg).getCode() + " " + ((MNWAdError) arg).getMessage() : ""));
                return null;
            });

    private static MNWAdParam param(String json) {
        return new Gson().fromJson(json, MNWAdParam.class);
    }

    private String next() throws InterruptedException {
        // Waits up to 5 seconds and returns null on timeout, which then fails the assertion that
        // compares it.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void registryMakesTheTradPlusProviderOnceAndNoneForOtherPlatforms() {
        assertTrue(ProviderRegistry.getProvider(AdPlatform.TradPlus) instanceof TradPlusProvider);
        // Two lookups return the same instance, so the registry keeps the provider it made.
        assertSame(ProviderRegistry.getProvider(AdPlatform.TradPlus), ProviderRegistry.getProvider(AdPlatform.TradPlus));
        assertNull(ProviderRegistry.getProvider(AdPlatform.Max));
        // The platform from getEnum(7) has no provider either.
        assertNull(ProviderRegistry.getProvider(AdPlatform.getEnum(7)));
    }

    @Test
    public void managerReportsMissingPlatformsAndProviderFaults() throws InterruptedException {
        AdManager manager = AdManager.getInstance();
        assertFalse(manager.isReady(AdPlatform.Max));
        manager.loadAd(AdPlatform.Max, param("{}"), callback);
        // Code -1 covers both an unavailable platform and, further down, a show before any load.
        assertEquals("onLoadFailed -1 Platform not available", next());
        manager.showAd(AdPlatform.Unknown, param("{}"), callback);
        assertEquals("onPlayError -1 Platform not available", next());
        // the provider throws on a param without an ad unit: -2
        manager.loadAd(AdPlatform.TradPlus, param("{}"), callback);
        // Only the code is fixed; the text after -2 comes from the provider's exception.
        assertTrue(next().startsWith("onLoadFailed -2 "));
        manager.showAd(AdPlatform.TradPlus, param("{\"adUnitId\":\"never-loaded\"}"), callback);
        assertEquals("onPlayError -1 Ad not loaded", next());
    }

    @Test
    public void aLoadOfAnotherUnitEndsThePendingLoadWhichCanLoadAgain() throws InterruptedException {
        TradPlusProvider provider = new TradPlusProvider();
        provider.initialize(RuntimeEnvironment.getApplication(), "tp-app", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onInitSuccess", next());
        provider.loadAd(param("{\"adUnitId\":\"unit-a\"}"), callback);
        provider.loadAd(param("{\"adUnitId\":\"unit-b\"}"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The replaced unit-a load fails with -3, naming the unit that replaced it, before unit-b
        // reports that it loaded.
        assertEquals("onLoadFailed -3 Load replaced by ad unit unit-b", next());
        assertEquals("onLoaded", next());
        // Nothing else was recorded, so the replaced load does not report again later.
        assertNull(events.poll());
        // Loading unit-a again after it was replaced succeeds, so a replaced unit is not blocked
        // from loading.
        provider.loadAd(param("{\"adUnitId\":\"unit-a\"}"), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onLoaded", next());
    }
}
