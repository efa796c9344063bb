/*
 * Checks PreloadVideoAdWorker's pacing rules through a subclass that only counts calls to its load
 * and show hooks. Counts are read after runMain, since the hooks only take effect once the main
 * looper runs. Most time rules are driven by moving the requestTime and fairRequestTime fields
 * into the past instead of waiting. Only the one-second show gap uses a real sleep.
 */
package com.zentelio.miniworld.ad.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zentelio.miniworld.ad.AdConfig;
import com.zentelio.miniworld.ad.AdServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreloadVideoAdWorkerTest {

    /** A worker whose loads end only when the test says so. */
    static class Worker extends PreloadVideoAdWorker {
        int loads;
        int shows;

        @Override
        protected void doRealVideoWork(ExtraArg adArg) {
            loads++;
        }

        @Override
        protected void showVideoWork(ExtraArg adArg) {
            shows++;
        }
    }

    private final Worker worker = new Worker();
    private ExtraArg arg;

    @Before
    public void setUp() {
        // Registered before each test. Its hasInit always answers true and its init does nothing.
        AdServiceFactory.getInstance().registerService(InitWorker.class, new InitWorker() {
            @Override
            public void init(Activity activity, AdConfig config, boolean debug) {
            }

            @Override
            public boolean hasInit() {
                return true;
            }
        });
        arg = new ExtraArg(Robolectric.buildActivity(Activity.class).get(), 0, 0);
    }

    private static void runMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneLoadAtATimeAtMostEveryTwoSeconds() {
        assertFalse(worker.isReadyAd(arg));
        runMain();
        assertEquals(1, worker.loads);
        // Moving the last request 2001 ms into the past clears the two-second gap, so only the
        // load that is still running can hold the next one back.
        worker.requestTime -= 2001;
        worker.isReadyAd(arg);
        runMain();
        assertEquals("a load is still running", 1, worker.loads);
        worker.markAdLoadResult(true);
        assertTrue(worker.isReadyAd(arg));

        // Once play starts the ad is no longer ready, and a new load has to wait for the
        // two-second gap again.
        worker.markAdStartPlay();
        assertFalse(worker.isReadyAd(arg));
        runMain();
        assertEquals("within two seconds of the last request", 1, worker.loads);
        worker.requestTime -= 2001;
        worker.isReadyAd(arg);
        runMain();
        assertEquals(2, worker.loads);
    }

    @Test
    public void failedLoadsBackOffThreeSecondsMoreEachTimeThenTwoMinutes() {
        worker.markAdLoadResult(false);
        // Only one failure is marked before the loop, yet the expected wait grows by 3000 ms per
        // pass up to 15000 ms and then stays at 120000 ms.
        long[] waits = {3000, 6000, 9000, 12000, 15000, 120000, 120000};
        for (long wait : waits) {
            long now = System.currentTimeMillis();
            // Each pass clears the two-second gap, then places the last failure 500 ms short of
            // the wait (refused) and 1 ms past it (accepted). For example, on the first pass it
            // looks 2500 ms old, then 3001 ms old.
            worker.requestTime = now - 2001;
            worker.fairRequestTime = now - wait + 500;
            assertFalse("before " + wait, worker.isValidRequest());
            worker.fairRequestTime = now - wait - 1;
            assertTrue("after " + wait, worker.isValidRequest());
        }
        // A success ends the back-off, leaving only the two-second gap.
        worker.markAdLoadResult(true);
        worker.requestTime = System.currentTimeMillis() - 2001;
        assertTrue(worker.isValidRequest());
    }

    @Test
    public void showsAtLeastOneSecondApartAndNoneAfterRelease() throws InterruptedException {
        worker.showAd(arg);
        worker.showAd(arg);
        runMain();
        assertEquals(1, worker.shows);
        Thread.sleep(1001);
        worker.showAd(arg);
        assertFalse("the show above was accepted", worker.isValidShow());
        // Release comes before the main looper runs, so the show accepted after the sleep never
        // reaches showVideoWork.
        worker.release();
        runMain();
        assertEquals(1, worker.shows);
    }
}
