/*
 * Drives the ad and share jobs through GameSession on an overseas game and a domestic game. A
 * MiniProvider installed on AdServiceFactory records into toGame everything the ad service hands
 * back to the game. MiniAdPlugin.RECEIVED records what reached the plugin, and AdRoutes.plays
 * counts started and finished plays per user on the server. The share test registers share
 * activities with Robolectric's package manager and reads the intents the game started.
 */
package com.zentelio.open.login.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.mnw.adplugin.MiniAdPlugin;
import com.zentelio.backend.AdRoutes;
import com.zentelio.example.ExampleGameActivity;
import com.zentelio.example.GameSession;
import com.zentelio.miniworld.ad.AdServiceFactory;
import com.zentelio.miniworld.ad.internal.AdListener;
import com.zentelio.miniworld.ad.internal.AdNativeBridge;
import com.zentelio.open.login.module.CallInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad and share jobs through MiniClientApi, on the example game with the stand-ins and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdShareJobsTest {

    /**
     * The test swaps adPlatform 1 for 2 to get an unavailable platform, and unit-1 for an id that
     * is never loaded to get a show before load.
     */
    private static final String TRADPLUS_AD = "{\"appKey\":\"ad-app-key\",\"adPlatform\":1,\"appId\":\"tp-app\","
            + "\"adUnitId\":\"unit-1\",\"sceneId\":\"scene-1\",\"customData\":\"gold\"}";
    private static final String DOMESTIC_AD = "{\"appId\":\"mini-ad-app\",\"rewardAdId\":\"reward-1\"}";

    /** What reaches the game through the provider: Lua calls and the reward code. */
    private final List<String> toGame = new CopyOnWriteArrayList<>();

    private static int code(CallInfo answer) {
        return answer.getResponse().getCode();
    }

    private void provideGame() {
        // Both domestic tests install the provider after init and before any ad call, so every
        // callback from the service lands in toGame.
        AdServiceFactory.getInstance().setExtraProvider(new AdListener.MiniProvider() {
            @Override
            public void callLuaString(String luaCall) {
                toGame.add(luaCall);
            }

            @Override
            public void onWatchAD(int code) {
                toGame.add("onWatchAD " + code);
            }
        });
    }

    private static String login(GameSession game) throws Exception {
        // The login parameter is a bare JSON string. The userId from its result keys the server's
        // play counts.
        return new JSONObject(game.call("kMNWLogin", "\"Tourists\"").getResponse().getResult()).getString("userId");
    }

    @Test
    public void overseasRewardAdIsPlayedForTheLoggedInUser() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String userId = login(game);
            CallInfo empty = game.activity.request("kMNWAdInit", "");
            GameSession.idle(50);
            // An init with an empty parameter is still unanswered after 50 ms.
            assertNull(empty.getResponse());
            assertEquals(0, code(game.call("kMNWAdInit", TRADPLUS_AD)));
            assertEquals(0, code(game.call("kMNWLoadAd", TRADPLUS_AD)));
            CallInfo shown = game.call("kMNWShowRewardAd", TRADPLUS_AD);
            assertEquals(0, code(shown));
            // answered when shown ("1") and again when closed ("2")
            assertNotNull(game.await(c -> c == shown && "2".equals(c.getResponse().getResult()), 5000));
            // ANSWERS records every answer. The shown call appears twice: once with result 1 when
            // shown, and once with result 2 when closed.
            assertEquals(2, ExampleGameActivity.ANSWERS.stream().filter(c -> c == shown).count());
            // The finish report can reach the server after the close answer. The loop polls up to
            // 100 times 20 ms, about two seconds, until plays[1] is no longer 0.
            for (int i = 0; i < 100 && AdRoutes.plays(userId)[1] == 0; i++) {
                GameSession.idle(20);
            }
            assertArrayEquals("started, finished", new int[]{1, 1}, AdRoutes.plays(userId));
        }
    }

    @Test
    public void overseasAdErrorsAnswerTheirCodes() throws Exception {
        String unknownPlatform = TRADPLUS_AD.replace("\"adPlatform\":1", "\"adPlatform\":2");
        String notLoaded = TRADPLUS_AD.replace("unit-1", "unit-never-loaded");
        try (GameSession game = GameSession.overseas()) {
            game.init();
            CallInfo init = game.activity.request("kMNWAdInit", unknownPlatform);
            GameSession.idle(100);
            // An init for an unknown platform is never answered, even after 100 ms.
            assertNull("no provider to answer", init.getResponse());
            CallInfo noUser = game.call("kMNWShowRewardAd", notLoaded);
            // Before login, showing an ad answers 93 and puts the server's error body in msg.
            assertEquals(93, code(noUser));
            assertEquals("{\"code\":1001,\"msg\":\"unknown user\"}", noUser.getResponse().getMsg());

            login(game);
            assertResponse(-1, "Platform not available", game.call("kMNWLoadAd", unknownPlatform));
            assertResponse(-1, "Platform not available", game.call("kMNWShowRewardAd", unknownPlatform));
            assertResponse(-1, "Ad not loaded", game.call("kMNWShowRewardAd", notLoaded));
        }
    }

    private static void assertResponse(int code, String msg, CallInfo answer) {
        assertEquals(code, code(answer));
        assertEquals(msg, answer.getResponse().getMsg());
    }

    @Test
    public void domesticRewardAdLoadsShowsAndRewards() {
        try (GameSession game = GameSession.domestic()) {
            game.init();
            provideGame();
            // A failed init is answered and tried again by the next call; a call after success is answered at once.
            assertResponse(-1, "{\"errorCode\":-1,\"errorMsg\":\" parse request fair\"}", game.call("kMNWAdInit", "not json"));
            assertEquals(0, code(game.call("kMNWAdInit", DOMESTIC_AD)));
            assertEquals(0, code(game.call("kMNWAdInit", DOMESTIC_AD)));

            assertEquals(0, code(game.call("kMNWLoadAd", "")));
            CallInfo shown = game.call("kMNWShowRewardAd", "");
            assertEquals(0, code(shown));
            assertEquals("0", shown.getResponse().getResult());
            GameSession.idle(50);
            // the reward is called at once, the events are posted to the main thread
            assertEquals(List.of("onWatchAD 1001", "reportAdEvent(0,0,1,1);", "reportAdEvent(0,0,1,3);"), toGame);

            game.activity.request("kMNAdUpdatePersonalize", "{\"userPersonalize\":false}");
            GameSession.idle(50);
            // The personalize flag reaches the plugin as its last recorded entry.
            assertEquals("updateUserSet false", last(MiniAdPlugin.RECEIVED));
        }
    }

    @Test
    public void engineBridgeReachesThePluginAndEventsReachTheGame() {
        try (GameSession game = GameSession.domestic()) {
            game.init();
            provideGame();
            assertEquals(0, code(game.call("kMNWAdInit", DOMESTIC_AD)));
            // These are the engine's static entry points. The plugin records the third and fourth
            // arguments as 320x50 and the last two as 0,10.
            AdNativeBridge.showNativeAd(0, 2, 320, 50, 0, 10);
            GameSession.idle(20);
            assertEquals("showNativeAd 0 2 320x50 0,10", last(MiniAdPlugin.RECEIVED));
            AdNativeBridge.removeNativeAd(0, 2);
            GameSession.idle(20);
            assertEquals("removeNativeAd 0 2", last(MiniAdPlugin.RECEIVED));
            AdNativeBridge.showAdUnusualEvent(0, 2, 5);
            GameSession.idle(20);
            // The unusual event with code 5 reaches the game only as reportAdEvent(0,2,1,3).
            // Nothing else is added to toGame.
            assertEquals(List.of("reportAdEvent(0,2,1,3);"), toGame);
        }
    }

    @Test
    public void shareSendsTheTextToThePlatformsAppOrTheChooser() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // With checkActivities on, starting an intent that no activity resolves fails. A share
            // to an app that is not registered therefore answers 24.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            assertEquals("not installed", 24, code(game.call("kMNWShare", "{\"platform\":\"whatsapp\",\"content\":\"Come\"}")));
            String[][] apps = {{"whatsapp", "com.whatsapp"}, {"LINE", "jp.naver.line.android"},
                    {"facebook", "com.facebook.katana"}, {"telegram", "org.telegram.messenger"}};
            for (String[] app : apps) {
                ComponentName share = new ComponentName(app[1], app[1] + ".Share");
                // Each app gets an activity named after its package plus .Share, with a SEND,
                // text/plain, DEFAULT filter that the share intent resolves to.
                pm.addActivityIfNotPresent(share);
                IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
                filter.addDataType("text/plain");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                pm.addIntentFilterForActivity(share, filter);
                assertEquals(0, code(game.call("kMNWShare", "{\"platform\":\"" + app[0]
                        + "\",\"title\":\"Play\",\"content\":\"Come and play\",\"url\":\"https://game.example/s\"}")));
                Intent sent = shadowOf(game.activity).getNextStartedActivity();
                assertEquals(app[1], sent.getPackage());
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                // The text is the content and the url joined by a newline. The title does not
                // appear in EXTRA_TEXT.
                assertEquals("Come and play\nhttps://game.example/s", sent.getStringExtra(Intent.EXTRA_TEXT));
            }
            // A share with no fields also answers 24.
            assertEquals(24, code(game.call("kMNWShare", "{}")));

            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            // With the check off, an unlisted platform starts a chooser that wraps a SEND intent
            // carrying the content.
            assertEquals(0, code(game.call("kMNWShare", "{\"platform\":\"other\",\"content\":\"Come\"}")));
            Intent chooser = shadowOf(game.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            assertEquals("Come", inner.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    private static String last(List<String> list) {
        // An empty record fails here as an assertion instead of an index error.
        assertTrue(list.size() > 0);
        return list.get(list.size() - 1);
    }
}
