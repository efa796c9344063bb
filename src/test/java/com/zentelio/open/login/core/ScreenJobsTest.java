/*
 * Each test opens an overseas GameSession and runs init, then drives one screen job. It checks the
 * CallInfo answer, the dialog or fragment the job shows, or the browser activity it starts. Jobs
 * sent with activity.request answer later, so tests first tap or close the shown view and then
 * wait with game.await. Fragments and their views are found through the statically imported
 * Screens helpers.
 */
package com.zentelio.open.login.core;

import static com.zentelio.open.component.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.zentelio.example.GameSession;
import com.zentelio.open.component.dialog.AgreementWebViewDialog;
import com.zentelio.open.login.R;
import com.zentelio.open.login.module.CallInfo;
import com.zentelio.open.login.util.DataStoreSecurityUtil;
import com.zentelio.open.login.web.browser.BaseBrowserActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One-key login, the agreement page, the in-app browser and the aggregate login, through the example game. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * Fixed kMNWShanYanAuth parameters: a logo image path and one privacy entry with a name and a
     * url.
     */
    private static final String AUTH = "{\"logoImgPath\":\"logo.png\",\"privacyList\":[{\"name\":\"用户协议\",\"url\":\"https://www.publisher.example/a.html\"}]}";

    @Before
    public void setUp() {
        // Every test starts only after clearAll has run on the application context.
        DataStoreSecurityUtil.clearAll(RuntimeEnvironment.getApplication());
    }

    /** kMNWInitShanYan, then kMNWShanYanAuth; taps the one-key page's button with that tag. */
    private static CallInfo auth(GameSession game, String button) {
        // kMNWInitShanYan must answer 0 each time, including a second run in the same session.
        assertEquals(0, game.call("kMNWInitShanYan", "").getResponse().getCode());
        CallInfo auth = game.activity.request("kMNWShanYanAuth", AUTH);
        // The auth request is still pending here. 50 ms of idling lets the one-key page show
        // before it is taken as the latest dialog.
        GameSession.idle(50);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The button is found by tag under the content view. For an unknown tag, findViewWithTag
        // gives null and the click throws.
        page.findViewById(android.R.id.content).findViewWithTag(button).performClick();
        return auth;
    }

    @Test
    public void oneKeyPageLogsInThroughOwnLogin() throws Exception {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            CallInfo auth = auth(game, "shanyan_login");
            // Tapping shanyan_login must end within 10 s in code 0 with a non-empty unifiedToken.
            CallInfo answer = game.await(c -> c == auth && c.getResponse() != null, 10_000);
            assertEquals(0, answer.getResponse().getCode());
            assertFalse(new JSONObject(answer.getResponse().getResult()).getString("unifiedToken").isEmpty());
        }
    }

    @Test
    public void closingTheOneKeyPageAnswers501AndOtherWayOpensTheLoginDialog() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            CallInfo closed = auth(game, "shanyan_close");
            // Closing must answer code 5 with 501 in msg within 3 s.
            CallInfo answer = game.await(c -> c == closed && c.getResponse() != null, 3000);
            assertEquals(5, answer.getResponse().getCode());
            assertTrue(answer.getResponse().getMsg().contains("501"));

            // The other-way tap is not awaited. The check is on the fragment tagged login_dialog,
            // through Screens.dialog.
            auth(game, "shanyan_other");
            dialog(game.activity.getSupportFragmentManager(), "login_dialog");
        }
    }

    @Test
    public void privacyPageOpensOnTheGivenUrl() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String url = "https://www.publisher.example/privacy_policy.html";
            // kMNWLaunchPrivacy answers 0 at once, and the privacy_dialog fragment's wvAgreement
            // must have loaded the given url.
            assertEquals(0, game.call("kMNWLaunchPrivacy", "{\"privacyUrl\":\"" + url + "\"}").getResponse().getCode());
            AgreementWebViewDialog page = dialog(game.activity.getSupportFragmentManager(), "privacy_dialog");
            assertEquals(url, shadowOf((WebView) view(page).findViewById(R.id.wvAgreement)).getLastLoadedUrl());
        }
    }

    @Test
    public void browserOpensTheUrlInTheAskedOrientationAndAnswersWhenClosedOrFailing() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            String url = "https://www.publisher.example/news.html";
            // orientation 2 must open the browser in landscape. The started intent is read with no
            // idling after the request.
            CallInfo web = game.activity.request("kMNWLaunchWeb", "{\"url\":\"" + url + "\",\"orientation\":2}");
            Intent intent = shadowOf(game.activity).getNextStartedActivity();
            // setup takes the browser activity through create, start and resume with the intent
            // the game started.
            ActivityController<BaseBrowserActivity> browser = Robolectric.buildActivity(BaseBrowserActivity.class, intent).setup();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.get().getRequestedOrientation());
            WebView webView = browser.get().findViewById(R.id.wvBrowser);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            browser.get().findViewById(R.id.ivBrowserClose).performClick();
            // The request is awaited for code 0 only after the close tap and the activity's pause,
            // stop and destroy.
            browser.pause().stop().destroy();
            assertEquals(0, game.await(c -> c == web && c.getResponse() != null, 3000).getResponse().getCode());

            CallInfo failing = game.activity.request("kMNWLaunchWeb", "{\"url\":\"https://unreachable.example/\"}");
            browser = Robolectric.buildActivity(BaseBrowserActivity.class, shadowOf(game.activity).getNextStartedActivity()).setup();
            webView = browser.get().findViewById(R.id.wvBrowser);
            // -2 is WebViewClient.ERROR_HOST_LOOKUP. A load error reported to the browser's client
            // must answer the request with code 2.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://unreachable.example/");
            assertEquals(2, game.await(c -> c == failing && c.getResponse() != null, 3000).getResponse().getCode());
            // Params with no url answer 2 at once.
            assertEquals(2, game.call("kMNWLaunchWeb", "{}").getResponse().getCode());
        }
    }

    @Test
    public void aggregateLoginGoesToTheOverseasPluginWithTheMethodAsked() {
        try (GameSession game = GameSession.overseas()) {
            game.init();
            // An empty preferredLoginMethod answers 5 with 502 in msg. Tourists answers 0, and the
            // result carries unifiedToken.
            CallInfo none = game.call("kMNWAggregateLogin", "{\"preferredLoginMethod\":\"\"}");
            assertEquals(5, none.getResponse().getCode());
            assertTrue(none.getResponse().getMsg().contains("502"));
            CallInfo tourist = game.call("kMNWAggregateLogin", "{\"preferredLoginMethod\":\"Tourists\"}");
            assertEquals(0, tourist.getResponse().getCode());
            assertTrue(tourist.getResponse().getResult().contains("\"unifiedToken\""));
        }
    }
}
