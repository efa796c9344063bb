/*
 * Sets up one run of the example game inside Robolectric. It starts a local BackendServer once per
 * sandbox, points the mnw.server property at it, and for the domestic configuration strips the
 * user and pay plugin entries from the app's meta-data. It then clears ANSWERS and launches
 * ExampleGameActivity through its full setup. Requests go through the activity. await polls
 * ANSWERS while advancing both the main looper clock and real time in 10 ms steps, so work posted
 * to the looper and background threads both progress. close drives the activity to destroyed and
 * clears ANSWERS again.
 */
package com.zentelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.zentelio.backend.BackendServer;
import com.zentelio.device.AndroidKeyStoreStandIn;
import com.zentelio.open.login.module.CallInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.Predicate;

/**
 * Runs the example game under Robolectric against the backend stand-in: the SDK configured as the host app
 * configures it (manifest meta-data), requests performed through the game, answers awaited while the main looper runs.
 */
public final class GameSession implements AutoCloseable {

    private static BackendServer backend;

    public final ActivityController<ExampleGameActivity> controller;
    public final ExampleGameActivity activity;

    private GameSession(boolean overseas) {
        // Makes sure the server exists and mnw.server is set before the activity, and with it the
        // SDK, is created.
        backend();
        // The meta-data is edited before buildActivity so that everything the activity sets up
        // sees the reduced configuration.
        if (!overseas) {
            Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData;
            // Removing both keys leaves no user or pay plugin named in this package's meta-data.
            metaData.remove("MNW_USER_PLUGIN");
            metaData.remove("MNW_PAY_PLUGIN");
        }
        // Drops answers left by an earlier session before the new activity can add any.
        ExampleGameActivity.ANSWERS.clear();
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The backend stand-in of this Robolectric sandbox, on a free port; mnw.server points at it. The device's
     * key store stand-in is installed first.
     */
    public static synchronized BackendServer backend() {
        // The key store is installed on every call, but the server is created only once; port 0
        // lets the system choose a free port, and backend.url() then supplies its address.
        AndroidKeyStoreStandIn.install();
        if (backend == null) {
            try {
                backend = new BackendServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // this sandbox's server, or the one -Dexample.server names
        System.setProperty("mnw.server", System.getProperty("example.server", backend.url()));
        return backend;
    }

    /** The overseas configuration, as the manifest ships it. */
    public static GameSession overseas() {
        return new GameSession(true);
    }

    /** The domestic configuration: no overseas user plugin in the meta-data. */
    public static GameSession domestic() {
        return new GameSession(false);
    }

    /** Performs a request and waits for its answer. */
    public CallInfo call(String fun, String param) {
        CallInfo callInfo = activity.request(fun, param);
        // Waits ten seconds at most; the result is the same CallInfo once it has a response, or
        // null.
        return await(c -> c == callInfo && c.getResponse() != null, 10_000);
    }

    /** Performs kMNWInit with a test InitParam and waits for its answer. */
    public CallInfo init() {
        return call("kMNWInit", "{\"isTest\":true,\"adId\":1,\"tenementId\":\"1001\",\"loginKey\":\"login-key\","
                + "\"payKey\":\"pay-key\",\"reportKey\":\"report-key\",\"isOneTapLogin\":false}");
    }

    /** Runs the main looper (and its clock) until an answer matches, or null after the timeout. */
    public CallInfo await(Predicate<CallInfo> match, long timeoutMillis) {
        // Checks before idling, so an answer already present returns without advancing time; a
        // 10000 ms timeout allows up to 1001 checks, at waited 0, 10, ..., 10000.
        for (long waited = 0; waited <= timeoutMillis; waited += 10) {
            for (CallInfo answer : ExampleGameActivity.ANSWERS) {
                if (match.test(answer)) {
                    return answer;
                }
            }
            idle(10);
        }
        return null;
    }

    /** Lets real and looper time pass. */
    public static void idle(long millis) {
        // idleFor runs the looper tasks due within that span on the test thread; the real sleep
        // then lets worker threads, which the looper clock does not drive, make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it, so the caller can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        // Pause, stop and destroy reach MNWSDK.onPause and onDestroy and release OverseasSDK; the
        // short idle lets posted teardown work run before ANSWERS is cleared.
        controller.pause().stop().destroy();
        idle(10);
        ExampleGameActivity.ANSWERS.clear();
    }
}
