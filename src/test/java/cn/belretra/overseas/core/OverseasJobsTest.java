/*
 * Drives the overseas plugin end to end through GameSession: each test opens the example game,
 * inits it and sends requests by function name, reading the CallInfo answers that
 * ExampleGameActivity.ANSWERS keeps. The helpers turn an answer into its code, its userId
 * (asserting success and a non-empty unifiedToken) or the failure code nested in its message, and
 * events filters the kept answers by function. The tests cover sign-in per platform and its
 * failure codes, third-account binding, app update, logout, role data with push-token reporting,
 * push notifications and deep links. OverseasRoutes.forgetThirdAccounts runs first wherever a test
 * depends on which third accounts the backend already knows.
 */
package cn.belretra.overseas.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.credentials.CredentialManager;

import cn.belretra.overseas.core.deeplink.DeepLinkProxyActivity;
import cn.belretra.overseas.core.fcm.MiniFms;
import cn.belretra.overseas.core.fcm.notify.NotifyLinkActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lorvera.rhsdk.bean.UConfigs;
import com.zentelio.backend.OverseasRoutes;
import com.zentelio.example.ExampleGameActivity;
import com.zentelio.example.GameSession;
import com.zentelio.minicore.util.cache.SimplePreference;
import com.zentelio.open.login.module.CallInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The overseas plugin's jobs through MiniClientApi, on the example game with the stand-ins and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OverseasJobsTest {

    private static int code(CallInfo answer) {
        return answer.getResponse().getCode();
    }

    private static String userId(CallInfo answer) throws Exception {
        // The message is the assertion text, so a failed call shows its reason in the test output.
        assertEquals(answer.getResponse().getMsg(), 0, code(answer));
        JSONObject token = new JSONObject(answer.getResponse().getResult());
        assertFalse(token.getString("unifiedToken").isEmpty());
        return token.getString("userId");
    }

    /** The failure code inside a 5/52 answer's message ({"code":..,"msg":..}). */
    private static int failCode(CallInfo answer) throws Exception {
        // The message itself is parsed as JSON; a message that is not a JSON object throws
        // JSONException and fails the test.
        return new JSONObject(answer.getResponse().getMsg()).getInt("code");
    }

    private static List<CallInfo> events(String fun) {
        // Matches on the request's function only, so it returns every kept answer of that function
        // in the session, pushed events included, as an unmodifiable list.
        return ExampleGameActivity.ANSWERS.stream().filter(c -> fun.equals(c.getRequest().getFun())).toList();
    }

    @Test
    public void signInWithEachPlatform() throws Exception {
        // Cleared first so third accounts kept from earlier tests cannot make two platforms
        // resolve to one user and break the count of six distinct users.
        OverseasRoutes.forgetThirdAccounts();
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // This run's tourist device id (the generator may still hold an earlier test's).
            for (int i = 0; i < 500 && SimplePreference.getString("KEY_OVERSEA_DEVICES_ID", "", game.activity).isEmpty(); i++) {
                GameSession.idle(10);
            }
            // A set, so reaching size six proves each platform signed in as a different user; any
            // repeat would shrink it.
            Set<String> users = new HashSet<>();
            for (String platform : new String[]{"Google", "Facebook", "Zalo", "VKID", "Yandex", "Tourists"}) {
                users.add(userId(game.call("kMNWLogin", "\"" + platform + "\"")));
            }
            assertEquals(6, users.size());
            // A known third account finds its user again, by every entry.
            String google = userId(game.call("kMNWThirdPlatformLogin", "{\"loginType\":\"GOOGLE\"}"));
            assertTrue(users.contains(google));
            // The aggregate entry with a preferred method must reach the same user as the
            // third-platform entry.
            assertEquals(google, userId(game.call("kMNWAggregateLogin", "{\"preferredLoginMethod\":\"Google\"}")));
            CallInfo tourist = game.call("kMNWLogin", "\"Tourists\"");
            assertTrue(users.contains(userId(tourist)));
            // The repeated tourist login returns a user already in the set and reports isLogin as
            // true.
            assertTrue(new JSONObject(tourist.getResponse().getResult()).getBoolean("isLogin"));

            CallInfo unsupported = game.call("kMNWLogin", "\"Steam\"");
            assertEquals(5, code(unsupported));
            // An unsupported platform answers code 5 with 502 in its message, unlike the 501 of
            // the cancelled sign-in below.
            assertEquals(502, failCode(unsupported));
            // A platform the plugin has no sign-in for starts nothing, and the next login still runs.
            game.activity.request("kMNWLogin", "\"WX\"");
            // This login succeeding shows that the unanswered request just above left the plugin
            // able to sign in.
            userId(game.call("kMNWLogin", "\"Tourists\""));
            // Makes the next credential request cancel, so this sign-in ends with the cancel code
            // instead of a user.
            CredentialManager.cancelNextRequest();
            CallInfo cancelled = game.call("kMNWLogin", "\"Google\"");
            assertEquals(5, code(cancelled));
            assertEquals(501, failCode(cancelled));

            // While a login is still in progress (state 5), another one is not started.
            UConfigs.state = 5;
            // request returns the CallInfo at once; await returning null means no answer arrived
            // within 3000 ms.
            CallInfo during = game.activity.request("kMNWLogin", "\"Tourists\"");
            assertNull(game.await(c -> c == during && c.getResponse() != null, 3000));
        }
        // A later activity signs in with Yandex again after the first one released the plugin.
        try (GameSession game = GameSession.overseas()) {
            game.init();
            userId(game.call("kMNWLogin", "\"Yandex\""));
        }
    }

    @Test
    public void thirdBindAndQuery() throws Exception {
        OverseasRoutes.forgetThirdAccounts();
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // The tourist login creates the account that all three binds attach to.
            String tourist = userId(game.call("kMNWThirdPlatformLogin", "{\"loginType\":\"OVERSEAS_TOURISTS\"}"));
            for (String platform : new String[]{"GOOGLE", "FACEBOOK", "ZALO"}) {
                CallInfo bound = game.call("kMNWThirdBind", "{\"thirdPlatform\":\"" + platform + "\"}");
                assertEquals(platform + " " + bound.getResponse().getMsg(), 0, code(bound));
            }
            CallInfo list = game.call("kMNWQueryThirdBind", "{}");
            assertEquals(0, code(list));
            JSONArray infos = new JSONObject(list.getResponse().getResult()).getJSONArray("thirdInfos");
            Set<Integer> channels = new HashSet<>();
            for (int i = 0; i < infos.length(); i++) {
                // Every bound entry belongs to the tourist user, and the channel ids must be
                // exactly three distinct values, one per bound platform.
                assertEquals(tourist, infos.getJSONObject(i).getString("accountNum"));
                channels.add(infos.getJSONObject(i).getInt("thirdChannelId"));
            }
            assertEquals(Set.of(100, 101, 106), channels);
            // Once bound, signing in through a bound platform returns the tourist's user.
            assertEquals(tourist, userId(game.call("kMNWLogin", "\"Facebook\"")));

            // Another account cannot take a bound one.
            userId(game.call("kMNWLogin", "\"VKID\""));
            // Now signed in as a different user, binding the already bound platform fails with
            // code 52 and 1054 in its message.
            CallInfo refused = game.call("kMNWThirdBind", "{\"thirdPlatform\":\"GOOGLE\"}");
            assertEquals(52, code(refused));
            assertEquals(1054, failCode(refused));
        }
    }

    @Test
    public void appUpdateOpensTheStorePageOrCancels() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // Before any store activity is registered, the update call answers at once with code
            // 26.
            assertEquals(26, code(game.call("kMNWEvokeAppUpdate", "{\"updatePlatform\":\"GOOGLE\"}")));

            ComponentName store = new ComponentName("com.android.vending", "Store");
            IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
            market.addCategory(Intent.CATEGORY_DEFAULT);
            market.addDataScheme("market");
            // Registers an activity for market VIEW intents, so the update request now finds
            // something to open.
            shadowOf(game.activity.getPackageManager()).addActivityIfNotPresent(store);
            shadowOf(game.activity.getPackageManager()).addIntentFilterForActivity(store, market);
            CallInfo opened = game.activity.request("kMNWEvokeAppUpdate", "{\"updatePlatform\":\"GOOGLE\"}");
            GameSession.idle(100);
            // With a store to open, the request gets no answer, and the started activity's data is
            // the store details link for this package.
            assertNull(opened.getResponse());
            Intent started = shadowOf(game.activity).getNextStartedActivity();
            assertEquals("market://details?id=" + game.activity.getPackageName(), started.getDataString());
        }
    }

    @Test
    public void logoutThenSwitchAccount() throws Exception {
        OverseasRoutes.forgetThirdAccounts();
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String google = userId(game.call("kMNWLogin", "\"Google\""));
            CallInfo logout = game.call("kMNWMiniLogout", "");
            // The logout request takes an empty argument; its message is the assertion text.
            assertEquals(logout.getResponse().getMsg(), 0, code(logout));
            // Google's next sign-in shows the account chooser.
            assertTrue(game.activity.getSharedPreferences("google_auth_prefs", Context.MODE_PRIVATE)
                    .getBoolean("google_force_account_chooser", false));
            // A Facebook login after logout signs in as a user different from the Google one.
            assertNotEquals(google, userId(game.call("kMNWLogin", "\"Facebook\"")));
        }
    }

    @Test
    public void roleDataReportsThePushToken() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String user = userId(game.call("kMNWLogin", "\"Tourists\""));
            // The messaging service is created directly and given a new token, as the messaging
            // library does when it issues one.
            Robolectric.buildService(MiniFms.class).create().get().onNewToken("fcm-token-1");
            // Counted before the role data, so only reports made during this test are compared.
            int before = OverseasRoutes.PUSH_REPORTS.size();
            game.activity.request("kMNWSendRoleData", "{\"dataType\":2,\"roleID\":\"r1\",\"roleName\":\"Hero\"}");
            game.activity.request("kMNWSendRoleData", "{\"dataType\":3,\"roleID\":\"r1\",\"roleName\":\"Hero\"}");
            // Waits up to 200 steps of 10 ms for the first report, then 100 ms more so that a
            // second report, if sent, would show in the size check.
            for (int i = 0; i < 200 && OverseasRoutes.PUSH_REPORTS.size() == before; i++) {
                GameSession.idle(10);
            }
            GameSession.idle(100);
            // Role data of types 2 and 3 together produce exactly one push report.
            assertEquals(before + 1, OverseasRoutes.PUSH_REPORTS.size());
            JsonObject report = OverseasRoutes.PUSH_REPORTS.get(before);
            assertEquals("fcm-token-1", report.get("thirdUin").getAsString());
            assertEquals("r1", report.get("uin").getAsString());
            assertEquals("Hero", report.get("nickname").getAsString());
            // The report ties the token to the role, the signed-in user and tenement 1001.
            assertEquals(user, report.get("mergeUserId").getAsString());
            assertEquals("1001", report.get("tenementId").getAsString());
        }
    }

    @Test
    public void pushMessageShowsANotificationAndItsTapAnswersOnce() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            Robolectric.buildService(MiniFms.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender")
                    .setData(Map.of("title", "Gift", "body", "Open it", "msgId", "m1")).build());
            // The incoming message reaches the game as an rhReceiveNotifyEvent answer within 2000
            // ms.
            CallInfo received = game.await(c -> "rhReceiveNotifyEvent".equals(c.getRequest().getFun()), 2000);
            assertEquals("Gift", new JSONObject(received.getResponse().getResult()).getString("title"));
            // A newer message does not change what the older notification opens.
            Robolectric.buildService(MiniFms.class).create().get().onMessageReceived(new RemoteMessage.Builder("sender")
                    .setData(Map.of("title", "News", "body", "Read it", "msgId", "m2")).build());
            GameSession.idle(100);

            NotificationManager manager = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is looked up under the hash code of its msgId, so m1's is found
            // apart from m2's.
            Notification shown = shadowOf(manager).getNotification("m1".hashCode());
            assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
            // The intent saved in the notification's PendingIntent is started in
            // NotifyLinkActivity, as a tap would start it.
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            Robolectric.buildActivity(NotifyLinkActivity.class, tap).setup();
            GameSession.idle(100);
            List<CallInfo> clicks = events("rhNotifyClickEvent");
            // A single click event carrying m1 shows the tap answers once and opens the older
            // message, not the newer m2.
            assertEquals(1, clicks.size());
            assertEquals("m1", new JSONObject(clicks.get(0).getResponse().getResult()).getString("msgId"));
        }
    }

    @Test
    public void deepLinkReachesTheGameBeforeAndAfterInit() throws Exception {
        // The %20 decodes to a space, checked as A 1 below, and the last path segment becomes the
        // type.
        Uri link = Uri.parse("zentelio://open.login/gift/reward?code=A%201&n=2");
        Intent view = new Intent(Intent.ACTION_VIEW, link);
        // The manifest routes VIEW intents for this link to DeepLinkProxyActivity.
        assertEquals(DeepLinkProxyActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // Before init the link waits; a later start without a link does not drop it.
        Robolectric.buildActivity(DeepLinkProxyActivity.class, view).setup();
        // A start with no data must not replace the link that is still waiting.
        Robolectric.buildActivity(DeepLinkProxyActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // The link received before init reaches the game once init completes.
            CallInfo event = game.await(c -> "rhAppLinkEvent".equals(c.getRequest().getFun()), 2000);
            assertNotNull(event);
            JSONObject data = new JSONObject(event.getResponse().getResult());
            assertEquals("zentelio", data.getString("scheme"));
            assertEquals("open.login", data.getString("host"));
            assertEquals("reward", data.getString("type"));
            JSONObject params = new JSONObject(data.getString("params"));
            assertEquals("A 1", params.getString("code"));
            assertEquals("2", params.getString("n"));

            Robolectric.buildActivity(DeepLinkProxyActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("zentelio://open.login/shop?item=9"))).setup();
            GameSession.idle(100);
            // A link without a query reaches the game too, without params.
            Robolectric.buildActivity(DeepLinkProxyActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("zentelio://open.login/home"))).setup();
            GameSession.idle(100);
            List<CallInfo> links = events("rhAppLinkEvent");
            // Three events: the held link plus the two sent after init; the start without data
            // added none.
            assertEquals(3, links.size());
            assertEquals("shop", new JSONObject(links.get(1).getResponse().getResult()).getString("type"));
            JSONObject home = new JSONObject(links.get(2).getResponse().getResult());
            assertEquals("home", home.getString("type"));
            // With no query, the event carries no params key at all rather than an empty one.
            assertFalse(home.has("params"));
        }
    }
}
